// Stand-in for the Minecraft server in this example: it constructs the mod and loads its configs
// as Forge does, then acts on entities from commands typed one a line:
//   spawn | player | client      a mob on the server, a player there, a mob on a client-side level
//   old                          a mob on the server saved by an older version, with only rmh$type
//   hurt N AMOUNT | heal N AMOUNT
//   reload N                     entity N comes back as a new instance with its persistent data
//   config                       the config file is read again, as when it changes on disk
// For each command it prints a line for the entity: number, kind, getHealth(), and the exact and
// max health that its persistent data holds, or - where it has none.
package example;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.toml.TomlParser;
import com.privatro.PrivaTro;
import com.privatro.util.AdaptiveNumber;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public class ExampleServer {
    private final String configFile;
    private final PrintStream out;
    private final ServerLevel serverLevel = new ServerLevel();
    private final Level clientLevel = new Level(true);
    private final List<LivingEntity> entities = new ArrayList<>();

    private ExampleServer(String configFile, PrintStream out) {
        this.configFile = configFile;
        this.out = out;
    }

    public static void run(String[] args, InputStream in, PrintStream out) throws IOException {
        new PrivaTro();
        // Without a file on the command line each config is read from its own file name.
        ExampleServer server = new ExampleServer(args.length > 0 ? args[0] : null, out);
        server.loadConfigs();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            if (!line.isBlank()) server.execute(line.trim().split("\\s+"));
        }
    }

    /** A missing file leaves every value at its default. */
    private void loadConfigs() {
        for (ModConfig config : ModLoadingContext.get().getConfigs()) {
            if (config.getType() != ModConfig.Type.SERVER) continue;
            Path file = Path.of(configFile != null ? configFile : config.getFileName());
            config.getSpec().setConfig(new TomlParser().parse(file, FileNotFoundAction.READ_NOTHING));
            FMLJavaModLoadingContext.get().getModEventBus().post(new ModConfigEvent(config));
        }
    }

    private void execute(String[] words) {
        try {
            switch (words[0]) {
                case "spawn", "player", "client", "old" -> {
                    LivingEntity entity = words[0].equals("player") ? new Player(serverLevel)
                            : new LivingEntity(words[0].equals("client") ? clientLevel : serverLevel);
                    if (words[0].equals("old")) entity.getPersistentData().m_128344_("rmh$type", (byte) 1);
                    entities.add(entity);
                    entity.tick();
                    print(entities.size());
                }
                case "hurt", "heal" -> {
                    int number = Integer.parseInt(words[1]);
                    float amount = Float.parseFloat(words[2]);
                    if (words[0].equals("hurt")) {
                        entities.get(number - 1).actuallyHurt(new DamageSource(), amount);
                    } else {
                        entities.get(number - 1).heal(amount);
                    }
                    print(number);
                }
                case "reload" -> {
                    int number = Integer.parseInt(words[1]);
                    LivingEntity saved = entities.get(number - 1);
                    LivingEntity loaded = saved instanceof Player ? new Player(saved.m_9236_()) : new LivingEntity(saved.m_9236_());
                    loaded.load(saved.getPersistentData());
                    entities.set(number - 1, loaded);
                    loaded.tick();
                    print(number);
                }
                case "config" -> {
                    loadConfigs();
                    out.println("config reloaded");
                }
                default -> out.println("error: unknown command: " + words[0]);
            }
        } catch (NumberFormatException | IndexOutOfBoundsException e) {
            out.println("error: '" + String.join(" ", words) + "' wants an entity number from 1 to "
                    + entities.size() + (words[0].equals("reload") ? "" : " and an amount"));
        }
    }

    private void print(int number) {
        LivingEntity entity = entities.get(number - 1);
        String kind = entity instanceof Player ? "player" : entity.m_9236_().f_46443_ ? "client" : "mob";
        String exact = "-";
        String max = "-";
        // Read back as /data get entity would show the saved values.
        CompoundTag data = entity.getPersistentData();
        if (data.m_128425_("rmh$healthData", 10)) {
            CompoundTag healthData = data.m_128469_("rmh$healthData");
            exact = AdaptiveNumber.loadNbt(healthData.m_128469_("exact")).toDisplayString();
            max = AdaptiveNumber.loadNbt(healthData.m_128469_("max")).toDisplayString();
        }
        out.println("#" + number + " " + kind + " health=" + entity.getHealth() + " exact=" + exact + " max=" + max);
    }
}
