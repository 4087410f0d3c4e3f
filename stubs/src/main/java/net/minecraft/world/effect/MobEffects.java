// Stand-in for Minecraft's net.minecraft.world.effect.MobEffects (the host is not served by any registry): only what the mod uses.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** The vanilla effects the mod applies. Weakness and blindness only last (no attributes or rendering here). */
public final class MobEffects {
    public static final Holder<MobEffect> WEAKNESS = Holder.direct(new MobEffect(MobEffectCategory.HARMFUL, 4738376));
    public static final Holder<MobEffect> BLINDNESS = Holder.direct(new MobEffect(MobEffectCategory.HARMFUL, 2039587));

    /** Adds food exhaustion every tick. */
    public static final Holder<MobEffect> HUNGER = Holder.direct(new MobEffect(MobEffectCategory.HARMFUL, 5797459) {
        @Override
        public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
            return true;
        }

        @Override
        public boolean applyEffectTick(LivingEntity entity, int amplifier) {
            if (entity instanceof Player player) {
                player.causeFoodExhaustion(0.005F * (amplifier + 1));
            }
            return true;
        }
    });

    /** One magic damage every 25 ticks (halved per level), never below one health. */
    public static final Holder<MobEffect> POISON = Holder.direct(new MobEffect(MobEffectCategory.HARMFUL, 8889187) {
        @Override
        public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
            int interval = 25 >> amplifier;
            return interval <= 0 || duration % interval == 0;
        }

        @Override
        public boolean applyEffectTick(LivingEntity entity, int amplifier) {
            if (entity.getHealth() > 1.0F) {
                entity.hurt(entity.damageSources().magic(), 1.0F);
            }
            return true;
        }
    });

    /** One wither damage every 40 ticks (halved per level). */
    public static final Holder<MobEffect> WITHER = Holder.direct(new MobEffect(MobEffectCategory.HARMFUL, 7561558) {
        @Override
        public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
            int interval = 40 >> amplifier;
            return interval <= 0 || duration % interval == 0;
        }

        @Override
        public boolean applyEffectTick(LivingEntity entity, int amplifier) {
            entity.hurt(entity.damageSources().wither(), 1.0F);
            return true;
        }
    });

    private MobEffects() {
    }
}
