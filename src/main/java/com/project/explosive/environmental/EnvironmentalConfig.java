/*
 * Defines a NeoForge config spec with an environmental_effects section that holds radiation,
 * transformation and particles subsections, each value with a default and, for numbers, a range.
 * The static block builds everything in push/pop order and assigns SPEC last. Static getters read
 * the current value of each entry, so callers never touch the spec objects directly.
 */
package com.project.explosive.environmental;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Registered on the mod event bus so onLoad receives config events for this mod.
 */
@EventBusSubscriber(modid = "projectexplosive", bus = EventBusSubscriber.Bus.MOD)
public class EnvironmentalConfig {
    /**
     * Used only inside the static block; every push there is matched by a pop so the nesting
     * closes before build().
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();
    
    // Radiation settings
    public static final ModConfigSpec.DoubleValue RADIATION_DECAY_RATE;
    public static final ModConfigSpec.IntValue RADIATION_DURATION_FACTOR;
    public static final ModConfigSpec.BooleanValue ENABLE_RADIATION_EFFECTS;
    
    // Transformation settings
    public static final ModConfigSpec.BooleanValue ENABLE_BLOCK_CONTAMINATION;
    public static final ModConfigSpec.DoubleValue CONTAMINATION_SPREAD_RATE;
    public static final ModConfigSpec.BooleanValue ENABLE_BIOME_EFFECTS;
    
    // Visual settings
    public static final ModConfigSpec.BooleanValue ENABLE_RADIOACTIVE_PARTICLES;
    public static final ModConfigSpec.IntValue RADIOACTIVE_PARTICLE_DENSITY;
    
    static {
        // Outer section, closed by the final pop just before build().
        BUILDER.push("environmental_effects");
        
        BUILDER.push("radiation");
        // Bounded to 0.9–1.0 with a default of 0.999.
        RADIATION_DECAY_RATE = BUILDER
            .comment("How quickly radiation decreases over time (lower = faster decay)")
            .defineInRange("radiation_decay_rate", 0.999, 0.9, 1.0);
            
        // Bounded to 0–100 with a default of 1.
        RADIATION_DURATION_FACTOR = BUILDER
            .comment("Multiplier for how long radiation persists (ticks)")
            .defineInRange("radiation_duration_factor", 1, 0, 100);
            
        ENABLE_RADIATION_EFFECTS = BUILDER
            .comment("Enable radiation effects on players and entities")
            .define("enable_radiation_effects", true);
        BUILDER.pop();
        
        BUILDER.push("transformation");
        ENABLE_BLOCK_CONTAMINATION = BUILDER
            .comment("Enable block contamination and transformation effects")
            .define("enable_block_contamination", true);
            
        // Bounded to 0.0–1.0 with a default of 0.1.
        CONTAMINATION_SPREAD_RATE = BUILDER
            .comment("How quickly contamination spreads to adjacent blocks")
            .defineInRange("contamination_spread_rate", 0.1, 0.0, 1.0);
            
        ENABLE_BIOME_EFFECTS = BUILDER
            .comment("Enable nuclear fallout biome effects")
            .define("enable_biome_effects", true);
        BUILDER.pop();
        
        BUILDER.push("particles");
        ENABLE_RADIOACTIVE_PARTICLES = BUILDER
            .comment("Enable radioactive particle effects")
            .define("enable_radioactive_particles", true);
            
        // Bounded to 0–100 with a default of 10.
        RADIOACTIVE_PARTICLE_DENSITY = BUILDER
            .comment("Density of radioactive particles (higher = more particles)")
            .defineInRange("radioactive_particle_density", 10, 0, 100);
        BUILDER.pop();
        
        BUILDER.pop();
        
        // Built only after all sections are popped; the final field is assigned here, even though
        // it is declared below.
        SPEC = BUILDER.build();
    }
    
    public static final ModConfigSpec SPEC;
    
    /**
     * Receives load events but does nothing; values are read on demand through the getters.
     */
    @SubscribeEvent
    static void onLoad(ModConfigEvent event) {
    }
    
    // Accessor methods for easy use throughout the code
    public static double getRadiationDecayRate() { return RADIATION_DECAY_RATE.get(); }
    /**
     * Each getter returns the entry's current value at call time, so later config changes show up
     * without caching.
     */
    public static int getRadiationDurationFactor() { return RADIATION_DURATION_FACTOR.get(); }
    public static boolean areRadiationEffectsEnabled() { return ENABLE_RADIATION_EFFECTS.get(); }
    public static boolean isBlockContaminationEnabled() { return ENABLE_BLOCK_CONTAMINATION.get(); }
    public static double getContaminationSpreadRate() { return CONTAMINATION_SPREAD_RATE.get(); }
    public static boolean areBiomeEffectsEnabled() { return ENABLE_BIOME_EFFECTS.get(); }
    public static boolean areRadioactiveParticlesEnabled() { return ENABLE_RADIOACTIVE_PARTICLES.get(); }
    public static int getRadioactiveParticleDensity() { return RADIOACTIVE_PARTICLE_DENSITY.get(); }
}
