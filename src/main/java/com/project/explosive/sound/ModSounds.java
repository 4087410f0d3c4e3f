/*
 * Registers the mod's single sound event, a variable-range event whose audible distance grows with
 * the volume it is played at, in the projectexplosive namespace.
 */
package com.project.explosive.sound;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Mod sound events.
 */
public class ModSounds {
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(BuiltInRegistries.SOUND_EVENT, "projectexplosive");

    /**
     * The location built here must equal the register name so the event's id matches its registry
     * entry.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> SHOCKWAVE_SOUND =
            SOUND_EVENTS.register("shockwave.sound",
                    () -> SoundEvent.createVariableRangeEvent(
                            ResourceLocation.fromNamespaceAndPath("projectexplosive", "shockwave.sound")));
}
