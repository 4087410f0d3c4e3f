// Stand-in for Minecraft's net.minecraft.world.effect.MobEffect (the host is not served by any registry): only what the mod uses.
package net.minecraft.world.effect;

import net.minecraft.world.entity.LivingEntity;

/** A kind of status effect; effects that act every few ticks override the two tick methods. */
public class MobEffect {
    protected MobEffect(MobEffectCategory category, int color) {
    }

    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        return false;
    }

    /** Acts on the entity; false removes the effect. */
    public boolean applyEffectTick(LivingEntity entity, int amplifier) {
        return true;
    }
}
