// Stand-in for Minecraft's Level: only which side it runs on (f_46443_, isClientSide).
package net.minecraft.world.level;

public class Level {
    public final boolean f_46443_;

    public Level(boolean isClientSide) {
        this.f_46443_ = isClientSide;
    }
}
