// Stand-in for Minecraft's LivingEntity, the target of MixinLivingEntity: vanilla float health
// clamped to the max-health attribute (20 by default), damage, healing, its level and Forge's
// persistent data.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class LivingEntity {
    private final Level level;
    private final AttributeInstance maxHealth = new AttributeInstance(20.0);
    private CompoundTag persistentData = new CompoundTag();
    private float health = 20.0f;

    public LivingEntity(Level level) {
        this.level = level;
    }

    public void tick() {
    }

    public float getHealth() {
        return health;
    }

    public void m_21153_(float health) {
        this.health = Math.max(0.0f, Math.min(health, (float) maxHealth.getValue()));
    }

    public void actuallyHurt(DamageSource source, float amount) {
        m_21153_(getHealth() - amount);
    }

    public void heal(float amount) {
        float current = getHealth();
        if (current > 0.0f) m_21153_(current + amount);
    }

    public Level m_9236_() {
        return level;
    }

    public AttributeInstance m_21051_(Attribute attribute) {
        return attribute == Attributes.f_22276_ ? maxHealth : null;
    }

    public CompoundTag getPersistentData() {
        return persistentData;
    }

    /** Stands in for the game reading a saved entity back: its persistent data comes along. */
    public void load(CompoundTag savedPersistentData) {
        this.persistentData = savedPersistentData;
    }
}
