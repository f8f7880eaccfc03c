/*
 * Gives each non-player LivingEntity whose m_9236_() is a ServerLevel an exact, arbitrarily large
 * health alongside the vanilla float. On its first such tick the entity loads its saved health,
 * takes fixed defaults on the rmh$type branch, or rolls a value between the configured bounds.
 * After that, getHealth answers from this value. The actuallyHurt and heal hooks adjust it once
 * vanilla returns, store it in persistent data and pass it as a float to m_21153_.
 */
package com.privatro.mixin;

import com.privatro.config.PrivaTroConfig;
import com.privatro.util.AdaptiveNumber;
import com.privatro.util.AdaptiveRandomUtil;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = LivingEntity.class, priority = 1000)
public abstract class MixinLivingEntity {

    /**
     * This flag is never saved, so each new instance re-reads persistent data on its first server
     * tick. The other three hooks act only once it is set, so they do nothing on instances that
     * onTick skips.
     */
    @Unique
    private boolean rmh$initialized = false;

    @Unique
    private AdaptiveNumber rmh$exactHealth = AdaptiveNumber.of(0L);

    @Unique
    private AdaptiveNumber rmh$maxHealth = AdaptiveNumber.of(20L);

    @Inject(method = "tick", at = @At("HEAD"))
    private void rmh$onTick(CallbackInfo ci) {
        LivingEntity self = (LivingEntity) (Object) this;
        if (self instanceof Player || !(self.m_9236_() instanceof ServerLevel)) return;

        if (!rmh$initialized) {
            CompoundTag data = self.getPersistentData();
            // Saved data wins over the config, so changed bounds do not reroll mobs that are
            // already stored.
            if (data.m_128425_("rmh$healthData", 10)) {
                CompoundTag healthData = data.m_128469_("rmh$healthData");
                rmh$exactHealth = AdaptiveNumber.loadNbt(healthData.m_128469_("exact"));
                rmh$maxHealth = AdaptiveNumber.loadNbt(healthData.m_128469_("max"));
            } else if (data.m_128441_("rmh$type")) {
                // Entities tagged by an older format get default values: full vanilla health of 20,
                // as health 0 would kill the mob on every load
                rmh$exactHealth = AdaptiveNumber.of(20);
                rmh$maxHealth = AdaptiveNumber.of(20);
            } else {
                AdaptiveNumber min = PrivaTroConfig.getMinHealth();
                AdaptiveNumber max = PrivaTroConfig.getMaxHealth();
                // The bounds are swapped so they work in either order: min "2^16" with max "100"
                // draws from 100 to 65536.
                if (min.compareTo(max) > 0) {
                    AdaptiveNumber temp = min;
                    min = max;
                    max = temp;
                }
                // max is also the healing cap, and the starting value lies between min and max,
                // both included.
                rmh$maxHealth = max;
                rmh$exactHealth = AdaptiveRandomUtil.generateHealth(min, max);
                // The value is saved at once, so the next load reads it back instead of rolling
                // again.
                rmh$saveToNBT(self);
            }
            rmh$initialized = true;

            AttributeInstance maxHealthAttr = self.m_21051_(Attributes.f_22276_);
            if (maxHealthAttr != null) {
                maxHealthAttr.m_22100_(Float.MAX_VALUE);
            }
            // toFloat() saturates, so a health of 2^65536 reaches m_21153_ as Float.MAX_VALUE.
            self.m_21153_(rmh$exactHealth.toFloat());
        }
    }

    @Unique
    private void rmh$saveToNBT(LivingEntity self) {
        CompoundTag data = self.getPersistentData();
        CompoundTag healthData = new CompoundTag();
        healthData.m_128365_("exact", rmh$exactHealth.saveNbt());
        healthData.m_128365_("max", rmh$maxHealth.saveNbt());
        data.m_128365_("rmh$healthData", healthData);
    }

    /**
     * Until initialization the vanilla value stands; afterwards setReturnValue returns the exact
     * health as a float and cancels the rest of the method.
     */
    @Inject(method = "getHealth", at = @At("HEAD"), cancellable = true)
    private void rmh$getHealth(CallbackInfoReturnable<Float> cir) {
        LivingEntity self = (LivingEntity) (Object) this;
        if (self instanceof Player || self.m_9236_().f_46443_) return;
        if (rmh$initialized) {
            cir.setReturnValue(rmh$exactHealth.toFloat());
        }
    }

    /**
     * This runs when vanilla's actuallyHurt returns and then hands the new exact value to
     * m_21153_. Damage is clamped at 0 and truncated, so 7.9 takes 1000 down to 993, and hits
     * below 1 leave the exact health unchanged.
     */
    @Inject(method = "actuallyHurt", at = @At("RETURN"))
    private void rmh$actuallyHurt(DamageSource source, float damage, CallbackInfo ci) {
        LivingEntity self = (LivingEntity) (Object) this;
        if (self instanceof Player || !rmh$initialized) return;

        AdaptiveNumber dmg = AdaptiveNumber.of((long) Math.max(0.0f, damage));
        rmh$exactHealth = rmh$exactHealth.subtract(dmg);
        if (rmh$exactHealth.compareTo(AdaptiveNumber.of(0L)) <= 0) {
            rmh$exactHealth = AdaptiveNumber.of(0L);
        }
        rmh$saveToNBT(self);
        self.m_21153_(rmh$exactHealth.toFloat());
    }

    @Inject(method = "heal", at = @At("RETURN"))
    private void rmh$heal(float amount, CallbackInfo ci) {
        LivingEntity self = (LivingEntity) (Object) this;
        // As in vanilla, a mob at zero health, dying, is not healed.
        if (self instanceof Player || !rmh$initialized || rmh$exactHealth.compareTo(AdaptiveNumber.of(0L)) <= 0) return;

        // The amount is truncated like damage: 95 of a maximum 100 healed by 8.7 becomes 103, and
        // the cap below brings it to 100.
        AdaptiveNumber healAmount = AdaptiveNumber.of((long) Math.max(0.0f, amount));
        rmh$exactHealth = rmh$exactHealth.add(healAmount);
        if (rmh$exactHealth.compareTo(rmh$maxHealth) > 0) {
            rmh$exactHealth = rmh$maxHealth;
        }
        rmh$saveToNBT(self);
        self.m_21153_(rmh$exactHealth.toFloat());
    }
}
