// Stand-in for Minecraft's net.minecraft.sounds.SoundEvent (the host is not served by any registry): only what the mod uses.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/** A sound id; a variable-range event is heard farther when played louder. */
public class SoundEvent {
    private static final float DEFAULT_RANGE = 16.0F;

    private final ResourceLocation location;

    private SoundEvent(ResourceLocation location) {
        this.location = location;
    }

    public static SoundEvent createVariableRangeEvent(ResourceLocation location) {
        return new SoundEvent(location);
    }

    public ResourceLocation getLocation() {
        return location;
    }

    /** How far (in blocks) the sound is heard at the given volume. */
    public float getRange(float volume) {
        return volume > 1.0F ? DEFAULT_RANGE * volume : DEFAULT_RANGE;
    }

    @Override
    public String toString() {
        return "SoundEvent[" + location + "]";
    }
}
