/*
 * Declares the mod's particle types in one NeoForge deferred register under the projectexplosive
 * namespace. Each of the twenty-one entries is a SimpleParticleType that carries no extra data, so
 * spawning one needs only the type, a position and a velocity, as BlastCrumble does with the smoke
 * type. The holders are static handles that other code reads through get(). They resolve only
 * after the register has been attached to the mod event bus and the particle registry event has
 * run, so they have nothing to return before then.
 */
package com.project.explosive.particle;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModParticles {
    /**
     * Each entry's id combines the namespace given here with its register() name, so "smoke"
     * becomes projectexplosive:smoke. Changing either the namespace or a name changes the id the
     * type is registered under.
     */
    public static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES =
            DeferredRegister.create(BuiltInRegistries.PARTICLE_TYPE, "projectexplosive");

    /**
     * The register calls each supplier at registration time, not when the class loads, so each
     * holder's type is created once. The true argument is the particle type's limiter-override
     * flag, and every entry in this class passes that same value.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SMOKE_PARTICLE =
            PARTICLE_TYPES.register("smoke", () -> new SimpleParticleType(true));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> EXPLOSION_SMOKE_PARTICLE =
            PARTICLE_TYPES.register("explosion_smoke", () -> new SimpleParticleType(true));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SMOKE2_PARTICLE =
            PARTICLE_TYPES.register("smoke2", () -> new SimpleParticleType(true));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SMOKE2_DECREASING_PARTICLE =
            PARTICLE_TYPES.register("smoke2_decreasing", () -> new SimpleParticleType(true));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SMOKE3_PARTICLE =
            PARTICLE_TYPES.register("smoke3", () -> new SimpleParticleType(true));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SECONDARY_SHOCKWAVE_PARTICLE =
            PARTICLE_TYPES.register("secondary_shockwave", () -> new SimpleParticleType(true));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> WATER_SPLASH_PARTICLE =
            PARTICLE_TYPES.register("water_splash", () -> new SimpleParticleType(true));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> MUSHROOM_CLOUD_STEM_PARTICLE =
            PARTICLE_TYPES.register("mushroom_cloud_stem", () -> new SimpleParticleType(true));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> MUSHROOM_CLOUD_CAP_PARTICLE =
            PARTICLE_TYPES.register("mushroom_cloud_cap", () -> new SimpleParticleType(true));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SMOKE_BIG_PARTICLE =
            PARTICLE_TYPES.register("smoke_big", () -> new SimpleParticleType(true));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SMOKE_BIG_SHORT_PARTICLE =
            PARTICLE_TYPES.register("smoke_big_short", () -> new SimpleParticleType(true));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SMOKE3_BIG_PARTICLE =
            PARTICLE_TYPES.register("smoke3_big", () -> new SimpleParticleType(true));
    /**
     * Like the other entries, this holder only binds to its type after registration, so get() must
     * not be called during static initialisation of other classes.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SPARK_PARTICLE =
            PARTICLE_TYPES.register("spark", () -> new SimpleParticleType(true));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> EMBER_PARTICLE =
            PARTICLE_TYPES.register("ember", () -> new SimpleParticleType(true));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> DUST_PARTICLE =
            PARTICLE_TYPES.register("dust", () -> new SimpleParticleType(true));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> FIRE_SMOKE_PARTICLE =
            PARTICLE_TYPES.register("fire_smoke", () -> new SimpleParticleType(true));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SMALL_FIRE_PARTICLE =
            PARTICLE_TYPES.register("small_fire", () -> new SimpleParticleType(true));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> FIRE_FLAME_PARTICLE =
            PARTICLE_TYPES.register("fire_flame", () -> new SimpleParticleType(true));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> CRATER_SMOKE_PARTICLE =
            PARTICLE_TYPES.register("crater_smoke", () -> new SimpleParticleType(true));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> TRAIL_SMOKE_PARTICLE =
            PARTICLE_TYPES.register("trail_smoke", () -> new SimpleParticleType(true));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> WHITE_SHORT_PARTICLE =
            PARTICLE_TYPES.register("white_short", () -> new SimpleParticleType(true));
}
