// Stand-in for Minecraft's net.minecraft.world.effect.MobEffectInstance (the host is not served by any registry): only what the mod uses.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

/** An active effect on a living entity: which effect, for how many more ticks and how strong. */
public class MobEffectInstance {
    private final Holder<MobEffect> effect;
    private int duration;
    private int amplifier;
    private boolean ambient;
    private boolean visible;

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) {
        this(effect, duration, amplifier, false, true);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
    }

    public Holder<MobEffect> getEffect() {
        return effect;
    }

    public int getDuration() {
        return duration;
    }

    public int getAmplifier() {
        return amplifier;
    }

    /**
     * Merges a new instance of the same effect: a stronger one replaces this, an equal one extends
     * the duration. Returns whether anything changed.
     */
    public boolean update(MobEffectInstance other) {
        boolean changed = false;
        if (other.amplifier > amplifier) {
            amplifier = other.amplifier;
            duration = other.duration;
            changed = true;
        } else if (other.amplifier == amplifier && other.duration > duration) {
            duration = other.duration;
            changed = true;
        }
        if (other.ambient != ambient && changed) {
            ambient = other.ambient;
        }
        if (other.visible != visible && changed) {
            visible = other.visible;
        }
        return changed;
    }

    /** Counts one tick down; false once the effect has run out. */
    public boolean tick() {
        if (duration > 0) {
            duration--;
        }
        return duration > 0;
    }

    @Override
    public String toString() {
        return "MobEffectInstance[" + effect.value() + " x " + (amplifier + 1) + ", duration=" + duration + "]";
    }
}
