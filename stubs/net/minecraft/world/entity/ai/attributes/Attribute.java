// Stand-in for Minecraft's Attribute: the type of Attributes.f_22276_.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
}
