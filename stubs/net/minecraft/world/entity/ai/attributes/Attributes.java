// Stand-in for Minecraft's Attributes registry: only f_22276_, MAX_HEALTH.
package net.minecraft.world.entity.ai.attributes;

public class Attributes {
    public static final Attribute f_22276_ = new Attribute();
}
