/*
 * Defines the mod's settings as a NeoForge config spec and mirrors them into public static fields
 * that other code reads directly. The static block builds the spec table by table, each push/pop
 * pair giving a TOML section such as visual_effects or performance. onLoad then copies every value
 * into the cache, clamps it to its declared range and, in Potato mode, lowers the
 * performance-heavy entries. persistFromCache goes the other way, writing a subset of the cache
 * back to the spec and saving the file. The cache holds Java defaults (false, 0, null) until a
 * config event first reaches onLoad.
 */
package com.project.explosive;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

@EventBusSubscriber(modid = ProjectExplosive.MODID, bus = EventBusSubscriber.Bus.MOD)
public class Config {
    /**
     * Static initialisers run in textual order, so this builder exists before the static block
     * below uses it; it is used only while that block runs, ending in build().
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /**
     * Stored in the TOML by constant name with NORMAL as the default; only POTATO triggers the
     * overrides in onLoad.
     */
    public enum QualityMode { POTATO, NORMAL }
    private static final ModConfigSpec.EnumValue<QualityMode> QUALITY_MODE;

    // Visual Effects
    private static final ModConfigSpec.BooleanValue ENABLE_SCREEN_SHAKE;
    private static final ModConfigSpec.BooleanValue ENABLE_FLASH_EFFECT;
    // Master toggle for the screen-space explosion post-processing
    // (chromatic + bloom + distortion). Forced off in Potato mode.
    private static final ModConfigSpec.BooleanValue ENABLE_EXPLOSION_SHADERS;
    // Distortion + chromatic aberration on the shockwave ring. When disabled,
    // the flash bloom + vignette remain but the screen warp is skipped.
    private static final ModConfigSpec.BooleanValue ENABLE_DISTORTION;
    private static final ModConfigSpec.DoubleValue EXPLOSION_SHADER_INTENSITY;
    // Radiation zones: green tint + vignette + grain. Forced off in Potato mode.
    private static final ModConfigSpec.BooleanValue ENABLE_RADIATION_SHADERS;
    private static final ModConfigSpec.DoubleValue RADIATION_SHADER_INTENSITY;
    private static final ModConfigSpec.DoubleValue FLASH_INTENSITY_MULTIPLIER;
    private static final ModConfigSpec.DoubleValue SCREEN_SHAKE_INTENSITY_MULTIPLIER;

    // Particle Settings
    private static final ModConfigSpec.IntValue MAX_PARTICLE_DISTANCE;
    private static final ModConfigSpec.DoubleValue PARTICLE_DENSITY_MULTIPLIER;
    private static final ModConfigSpec.BooleanValue ENABLE_LONG_DISTANCE_PARTICLES;

    // Particle type toggles
    private static final ModConfigSpec.BooleanValue ENABLE_SPARKS;
    private static final ModConfigSpec.BooleanValue ENABLE_DUST;
    private static final ModConfigSpec.BooleanValue ENABLE_EMBERS;

    // Explosion Mechanics
    private static final ModConfigSpec.DoubleValue SHOCKWAVE_SPEED_MULTIPLIER;
    private static final ModConfigSpec.DoubleValue EXPLOSION_DAMAGE_MULTIPLIER;
    private static final ModConfigSpec.IntValue CRATER_DEPTH_MULTIPLIER;
    private static final ModConfigSpec.BooleanValue ENABLE_TERRAIN_DEFORMATION;
    private static final ModConfigSpec.BooleanValue ENABLE_BLOCK_DESTRUCTION;

    // Fire System
    private static final ModConfigSpec.BooleanValue ENABLE_FIRE_PROPAGATION;
    private static final ModConfigSpec.BooleanValue ENABLE_FIRE_DAMAGE;

    // Audio Settings
    private static final ModConfigSpec.DoubleValue EXPLOSION_VOLUME_MULTIPLIER;
    private static final ModConfigSpec.BooleanValue ENABLE_DISTANCE_BASED_AUDIO;

    // Performance Settings — hard cap on concurrent bomb entities; new spawns
    // beyond this cap fail.
    private static final ModConfigSpec.IntValue MAX_ACTIVE_BOMBS;

    /**
     * Built once at the end of the static block, registered as the common config file, and the
     * target of every set() and save() in persistFromCache.
     */
    public static final ModConfigSpec SPEC;

    // Cached values
    public static QualityMode qualityMode;
    public static boolean enableScreenShake;
    public static boolean enableFlashEffect;
    public static boolean enableExplosionShaders;
    public static boolean enableDistortion;
    /**
     * Spec doubles are narrowed to float in onLoad, so persistFromCache writes back the
     * float-rounded value.
     */
    public static float explosionShaderIntensity;
    public static boolean enableRadiationShaders;
    public static float radiationShaderIntensity;
    public static float flashIntensityMultiplier;
    public static float screenShakeIntensityMultiplier;
    public static int maxParticleDistance;
    public static float particleDensityMultiplier;
    public static boolean enableLongDistanceParticles;
    public static boolean enableSparks;
    public static boolean enableDust;
    public static boolean enableEmbers;
    public static float shockwaveSpeedMultiplier;
    public static float explosionDamageMultiplier;
    public static int craterDepthMultiplier;
    public static boolean enableTerrainDeformation;
    public static boolean enableBlockDestruction;
    public static boolean enableFirePropagation;
    public static boolean enableFireDamage;
    public static float explosionVolumeMultiplier;
    public static boolean enableDistanceBasedAudio;
    public static int maxActiveBombs;

    static {
        // push opens the general table and every define until the matching pop lands inside it;
        // comment() attaches to the next define or push.
        BUILDER.comment("ProjectExplosive Configuration").push("general");
        QUALITY_MODE = BUILDER.comment("Quality mode for the mod. POTATO greatly reduces visual effects for better performance.")
                .defineEnum("qualityMode", QualityMode.NORMAL);
        BUILDER.pop();

        BUILDER.comment("Visual Effects Settings").push("visual_effects");
        ENABLE_SCREEN_SHAKE = BUILDER.comment("Enable screen shake effects during explosions")
                .define("enableScreenShake", true);
        ENABLE_FLASH_EFFECT = BUILDER.comment("Enable blinding screen flash for nuclear explosions only")
                .define("enableFlashEffect", true);
        ENABLE_EXPLOSION_SHADERS = BUILDER.comment("Screen-space explosion post-processing (master toggle: distortion + flash bloom + chromatic). Disabled in Potato mode.")
                .define("enableExplosionShaders", true);
        ENABLE_DISTORTION = BUILDER.comment("Distortion + chromatic aberration on the shockwave ring. Disable to keep the flash bloom + vignette but skip the screen warp.")
                .define("enableDistortion", true);
        EXPLOSION_SHADER_INTENSITY = BUILDER.comment("Strength of explosion screen shaders (0.0 to 2.0)")
                .defineInRange("explosionShaderIntensity", 1.0, 0.0, 2.0);
        ENABLE_RADIATION_SHADERS = BUILDER.comment("Screen shader in irradiated zones (green tint, vignette, grain). Disabled in Potato mode.")
                .define("enableRadiationShaders", true);
        RADIATION_SHADER_INTENSITY = BUILDER.comment("Strength of radiation zone screen shader (0.0 to 2.0)")
                .defineInRange("radiationShaderIntensity", 1.0, 0.0, 2.0);
        FLASH_INTENSITY_MULTIPLIER = BUILDER.comment("Multiplier for flash effect intensity (0.0 to 2.0)")
                .defineInRange("flashIntensityMultiplier", 1.0, 0.0, 2.0);
        SCREEN_SHAKE_INTENSITY_MULTIPLIER = BUILDER.comment("Multiplier for screen shake intensity (0.0 to 3.0)")
                .defineInRange("screenShakeIntensityMultiplier", 1.0, 0.0, 3.0);
        BUILDER.pop();

        BUILDER.comment("Particle Settings").push("particles");
        // Integer range 64 to 32768 with default 16384; Potato mode later caps the cached copy at
        // 128.
        MAX_PARTICLE_DISTANCE = BUILDER.comment("Maximum distance (in blocks) at which particles are rendered. Raise this to match a Distant Horizons / Voxy render distance so explosion effects stay visible over far LOD terrain. Default covers the mod's own max bomb-targeting range (10000).")
                .defineInRange("maxParticleDistance", 16384, 64, 32768);
        PARTICLE_DENSITY_MULTIPLIER = BUILDER.comment("Multiplier for particle density (0.1 to 2.0). Lower = fewer particles = better performance")
                .defineInRange("particleDensityMultiplier", 1.0, 0.1, 2.0);
        ENABLE_LONG_DISTANCE_PARTICLES = BUILDER.comment("Enable particles visible from long distances (may impact performance)")
                .define("enableLongDistanceParticles", true);
        ENABLE_SPARKS = BUILDER.comment("Enable spark particles")
                .define("enableSparks", true);
        ENABLE_DUST = BUILDER.comment("Enable dust particles")
                .define("enableDust", true);
        ENABLE_EMBERS = BUILDER.comment("Enable ember particles")
                .define("enableEmbers", true);
        BUILDER.pop();

        BUILDER.comment("Explosion Mechanics Settings").push("explosion");
        SHOCKWAVE_SPEED_MULTIPLIER = BUILDER.comment("Multiplier for shockwave expansion speed (0.5 to 3.0)")
                .defineInRange("shockwaveSpeedMultiplier", 1.0, 0.5, 3.0);
        EXPLOSION_DAMAGE_MULTIPLIER = BUILDER.comment("Multiplier for explosion damage to entities (0.0 to 5.0)")
                .defineInRange("explosionDamageMultiplier", 1.0, 0.0, 5.0);
        CRATER_DEPTH_MULTIPLIER = BUILDER.comment("Multiplier for crater depth (0 to 5)")
                .defineInRange("craterDepthMultiplier", 1, 0, 5);
        ENABLE_TERRAIN_DEFORMATION = BUILDER.comment("Enable terrain deformation effects (dead grass, trees, etc)")
                .define("enableTerrainDeformation", true);
        ENABLE_BLOCK_DESTRUCTION = BUILDER.comment("Enable block destruction from explosions")
                .define("enableBlockDestruction", true);
        // Both fire entries are defined inside the explosion table, so their TOML keys are
        // explosion.enableFirePropagation and explosion.enableFireDamage.
        ENABLE_FIRE_PROPAGATION = BUILDER.comment("Enable the custom fire propagation system")
                .define("enableFirePropagation", true);
        ENABLE_FIRE_DAMAGE = BUILDER.comment("Enable damage from custom fire to entities")
                .define("enableFireDamage", true);
        BUILDER.pop();

        BUILDER.comment("Audio Settings").push("audio");
        EXPLOSION_VOLUME_MULTIPLIER = BUILDER.comment("Multiplier for explosion sound volume (0.0 to 2.0)")
                .defineInRange("explosionVolumeMultiplier", 1.0, 0.0, 2.0);
        ENABLE_DISTANCE_BASED_AUDIO = BUILDER.comment("Enable realistic distance-based audio attenuation")
                .define("enableDistanceBasedAudio", true);
        BUILDER.pop();

        BUILDER.comment("Performance Settings").push("performance");
        // Range 1 to 256, default 32; the Potato overrides leave this entry unchanged.
        MAX_ACTIVE_BOMBS = BUILDER.comment("Maximum simultaneously-active bomb entities per server. New bombs beyond this cap fail to spawn (prevents server lag if a player floods the world with bombs).")
                .defineInRange("maxActiveBombs", 32, 1, 256);
        BUILDER.pop();

        // Must come after the last pop so every table is closed; SPEC is final, so this is the
        // only place it is assigned.
        SPEC = BUILDER.build();
    }

    @SubscribeEvent
    static void onLoad(final ModConfigEvent event) {
        qualityMode = QUALITY_MODE.get();
        enableScreenShake = ENABLE_SCREEN_SHAKE.get();
        enableFlashEffect = ENABLE_FLASH_EFFECT.get();
        enableExplosionShaders = ENABLE_EXPLOSION_SHADERS.get();
        enableDistortion = ENABLE_DISTORTION.get();
        explosionShaderIntensity = EXPLOSION_SHADER_INTENSITY.get().floatValue();
        enableRadiationShaders = ENABLE_RADIATION_SHADERS.get();
        radiationShaderIntensity = RADIATION_SHADER_INTENSITY.get().floatValue();
        flashIntensityMultiplier = FLASH_INTENSITY_MULTIPLIER.get().floatValue();
        screenShakeIntensityMultiplier = SCREEN_SHAKE_INTENSITY_MULTIPLIER.get().floatValue();
        maxParticleDistance = MAX_PARTICLE_DISTANCE.get();
        particleDensityMultiplier = PARTICLE_DENSITY_MULTIPLIER.get().floatValue();
        enableLongDistanceParticles = ENABLE_LONG_DISTANCE_PARTICLES.get();
        shockwaveSpeedMultiplier = SHOCKWAVE_SPEED_MULTIPLIER.get().floatValue();
        explosionDamageMultiplier = EXPLOSION_DAMAGE_MULTIPLIER.get().floatValue();
        craterDepthMultiplier = CRATER_DEPTH_MULTIPLIER.get();
        enableSparks = ENABLE_SPARKS.get();
        enableDust = ENABLE_DUST.get();
        enableEmbers = ENABLE_EMBERS.get();
        enableTerrainDeformation = ENABLE_TERRAIN_DEFORMATION.get();
        enableBlockDestruction = ENABLE_BLOCK_DESTRUCTION.get();
        enableFirePropagation = ENABLE_FIRE_PROPAGATION.get();
        enableFireDamage = ENABLE_FIRE_DAMAGE.get();
        explosionVolumeMultiplier = EXPLOSION_VOLUME_MULTIPLIER.get().floatValue();
        enableDistanceBasedAudio = ENABLE_DISTANCE_BASED_AUDIO.get();
        maxActiveBombs = MAX_ACTIVE_BOMBS.get();

        // Validate ranges
        flashIntensityMultiplier = clamp(flashIntensityMultiplier, 0.0f, 2.0f);
        explosionShaderIntensity = clamp(explosionShaderIntensity, 0.0f, 2.0f);
        radiationShaderIntensity = clamp(radiationShaderIntensity, 0.0f, 2.0f);
        screenShakeIntensityMultiplier = clamp(screenShakeIntensityMultiplier, 0.0f, 3.0f);
        particleDensityMultiplier = clamp(particleDensityMultiplier, 0.1f, 2.0f);
        shockwaveSpeedMultiplier = clamp(shockwaveSpeedMultiplier, 0.5f, 3.0f);
        explosionDamageMultiplier = clamp(explosionDamageMultiplier, 0.0f, 5.0f);
        explosionVolumeMultiplier = clamp(explosionVolumeMultiplier, 0.0f, 2.0f);
        // Integer entries use the same min/max pattern inline; e.g. maxActiveBombs 300 becomes
        // min(256, 300) = 256, then max(1, 256) = 256.
        maxParticleDistance = Math.max(64, Math.min(32768, maxParticleDistance));
        craterDepthMultiplier = Math.max(0, Math.min(5, craterDepthMultiplier));
        maxActiveBombs = Math.max(1, Math.min(256, maxActiveBombs));

        // POTATO — caps the cached config values only.
        if (qualityMode == QualityMode.POTATO) {
            // Runs after the clamps, so the Potato caps apply to range-checked values, and the
            // spec itself keeps the user's numbers.
            applyPotatoModeOverrides();
        }
    }

    /**
     * Clamps v into [lo, hi]; e.g. clamp(2.7, 0, 2) takes min(2, 2.7) = 2, then max(0, 2) = 2,
     * while 0.05 with lo 0.1 becomes 0.1.
     */
    private static float clamp(float v, float lo, float hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    /**
     * Only lowers or disables, since the caps use Math.min and a value already under a cap stays.
     * For example, density 0.1 stays 0.1, density 1.0 becomes 0.3 and a distance of 16384 becomes
     * 128. Distortion, flash and the bomb cap keep their loaded values.
     */
    private static void applyPotatoModeOverrides() {
        particleDensityMultiplier = Math.min(particleDensityMultiplier, 0.3f);
        maxParticleDistance = Math.min(maxParticleDistance, 128);
        enableLongDistanceParticles = false;
        screenShakeIntensityMultiplier = Math.min(screenShakeIntensityMultiplier, 0.5f);
        enableExplosionShaders = false;
        enableRadiationShaders = false;
    }

    /**
     * Reads the cached mode, so it returns false before the first onLoad, while qualityMode is
     * still null.
     */
    public static boolean isPotatoMode() {
        return qualityMode == QualityMode.POTATO;
    }

    /**
     * Persists in-memory config values back to the spec and writes the TOML file.
     */
    public static void persistFromCache() {
        // Writes back only these thirteen entries. Values such as maxParticleDistance, the
        // particle toggles and maxActiveBombs stay as the spec already holds them. A cache that
        // still holds what Potato lowered it to (loaded in Potato mode) leaves the user's own value
        // in the spec; one changed since is written.
        try {
            // Computed before QUALITY_MODE.set, so it tells whether the spec was in Potato mode,
            // that is whether the cache may hold lowered values, even if the caller has just
            // switched qualityMode.
            boolean lowered = QUALITY_MODE.get() == QualityMode.POTATO;
            QUALITY_MODE.set(qualityMode);
            ENABLE_SCREEN_SHAKE.set(enableScreenShake);
            ENABLE_FLASH_EFFECT.set(enableFlashEffect);
            // A false toggle under Potato keeps the spec's value, because the override forces it
            // false. A true one means the user turned it back on, so it is written.
            ENABLE_EXPLOSION_SHADERS.set(lowered && !enableExplosionShaders ? ENABLE_EXPLOSION_SHADERS.get() : enableExplosionShaders);
            ENABLE_DISTORTION.set(enableDistortion);
            EXPLOSION_SHADER_INTENSITY.set((double) explosionShaderIntensity);
            ENABLE_RADIATION_SHADERS.set(lowered && !enableRadiationShaders ? ENABLE_RADIATION_SHADERS.get() : enableRadiationShaders);
            RADIATION_SHADER_INTENSITY.set((double) radiationShaderIntensity);
            FLASH_INTENSITY_MULTIPLIER.set((double) flashIntensityMultiplier);
            // Example: the spec holds 2.0 and Potato gave the cache 0.5. Since 0.5 equals min(2.0,
            // 0.5), 2.0 is kept, while a cache of 0.3 differs and is written. The equality is
            // exact as long as the spec is unchanged since the load, because both sides come from
            // the same floatValue.
            SCREEN_SHAKE_INTENSITY_MULTIPLIER.set(lowered && screenShakeIntensityMultiplier
                    == Math.min(SCREEN_SHAKE_INTENSITY_MULTIPLIER.get().floatValue(), 0.5f)
                    ? SCREEN_SHAKE_INTENSITY_MULTIPLIER.get() : (double) screenShakeIntensityMultiplier);
            // Same test with the 0.3 cap. When the user's own value is already at or below 0.3,
            // cache and spec match, so keeping the spec value writes the same number.
            PARTICLE_DENSITY_MULTIPLIER.set(lowered && particleDensityMultiplier
                    == Math.min(PARTICLE_DENSITY_MULTIPLIER.get().floatValue(), 0.3f)
                    ? PARTICLE_DENSITY_MULTIPLIER.get() : (double) particleDensityMultiplier);
            ENABLE_TERRAIN_DEFORMATION.set(enableTerrainDeformation);
            ENABLE_BLOCK_DESTRUCTION.set(enableBlockDestruction);
            // Reached only if every set above succeeded; an exception skips the save and leaves
            // the spec partly updated in memory.
            SPEC.save();
        } catch (Exception ignored) {
            // Persistence is best-effort.
        }
    }
}
