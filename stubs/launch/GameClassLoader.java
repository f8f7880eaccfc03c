// Stand-in for the transforming class loader of Forge's launcher: it defines the game's classes
// itself, each passed through Mixin's transformer, and leaves every other class to its parent.
package launch;

import java.io.IOException;
import java.util.List;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

class GameClassLoader extends ClassLoader {
    private static final List<String> GAME_PACKAGES = List.of("net.minecraft.", "net.minecraftforge.", "com.privatro.", "example.");

    private final IMixinTransformer transformer;

    GameClassLoader(ClassLoader parent, IMixinTransformer transformer) {
        super(parent);
        this.transformer = transformer;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (GAME_PACKAGES.stream().noneMatch(name::startsWith)) return super.loadClass(name, resolve);
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null) {
                byte[] bytes;
                try {
                    bytes = transformer.transformClassBytes(name, name, LaunchService.classBytes(name));
                } catch (IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
                loaded = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) resolveClass(loaded);
            return loaded;
        }
    }
}
