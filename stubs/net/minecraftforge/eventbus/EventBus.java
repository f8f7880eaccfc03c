// Stand-in for Forge's mod event bus: hands each posted config event to every listener. Config
// events are the only ones posted here, so listeners take them alone.
package net.minecraftforge.eventbus;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraftforge.fml.event.config.ModConfigEvent;

public class EventBus {
    private final List<Consumer<ModConfigEvent>> listeners = new ArrayList<>();

    public void addListener(Consumer<ModConfigEvent> listener) {
        listeners.add(listener);
    }

    public void post(ModConfigEvent event) {
        listeners.forEach(listener -> listener.accept(event));
    }
}
