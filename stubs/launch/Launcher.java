// Stand-in for Forge's launcher: boots Mixin with privatro.mixins.json (Forge finds it through
// the MixinConfigs entry of the mod jar's manifest), then starts the example server on game
// classes that a transforming loader defines. Arguments: [config file]; commands come on stdin.
package launch;

import java.io.InputStream;
import java.io.PrintStream;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public class Launcher {
    // Mixin makes one transformer a JVM; it serves every game class loader made after it.
    private static IMixinTransformer transformer;

    public static void main(String[] args) throws Exception {
        run(args, System.in, System.out);
    }

    /** Each run loads the game afresh, so it starts with a newly constructed mod. */
    public static synchronized void run(String[] args, InputStream in, PrintStream out) throws Exception {
        if (transformer == null) {
            MixinBootstrap.init();
            Mixins.addConfiguration("privatro.mixins.json");
            LaunchService service = (LaunchService) MixinService.getService();
            service.gotoPhase(MixinEnvironment.Phase.DEFAULT);
            transformer = service.createTransformer();
        }
        ClassLoader game = new GameClassLoader(Launcher.class.getClassLoader(), transformer);
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        thread.setContextClassLoader(game);
        try {
            // Named by string alone: a class literal would load the untransformed copies here.
            Class.forName("example.ExampleServer", true, game)
                    .getMethod("run", String[].class, InputStream.class, PrintStream.class)
                    .invoke(null, args, in, out);
        } finally {
            thread.setContextClassLoader(previous);
        }
    }
}
