// Stand-in for Minecraft's DamageSource: the mod only passes it along.
package net.minecraft.world.damagesource;

public class DamageSource {
}
