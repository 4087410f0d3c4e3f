package com.project.explosive.worldgen;

import com.project.explosive.block.ModBlocks;
import com.project.explosive.environmental.RadiationManager;
import com.project.explosive.util.SoundUtil;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Handles the creation and management of nuclear biome features.
 * This class is responsible for creating the biome effects such as radiation,
 * dead vegetation, and atmospheric conditions.
 */
@EventBusSubscriber(modid = "projectexplosive", bus = EventBusSubscriber.Bus.GAME)
public class NuclearBiomeFeatures {
    // Utility
    private static final RandomSource randomSource = RandomSource.create();
    
    // Nuclear area tracking: each center with the dimension it lies in
    private record NuclearArea(ResourceKey<Level> dimension, BlockPos pos) {}
    private static final List<NuclearArea> nuclearBiomePositions = new ArrayList<>();
    /**
     * Fixed reach for membership and radiation checks, independent of the transform radius derived
     * from intensity.
     */
    private static final int BIOME_RADIUS = 32;
    

    /**
     * Creates a nuclear radiation area at the specified position.
     * 
     * @param centerPos The center position of the nuclear area
     * @param level The server level
     * @param intensity The intensity of the radiation effect
     */
    public static void createNuclearFalloutArea(BlockPos centerPos, ServerLevel level, double intensity) {
        // Register this position for entity radiation effects
        NuclearArea area = new NuclearArea(level.dimension(), centerPos);
        if (!nuclearBiomePositions.contains(area)) {
            // The list is shared by every level. Equal positions in one dimension are skipped, so
            // one center never counts twice toward radiation.
            nuclearBiomePositions.add(area);
        }
        
        // Apply the nuclear effect to the area
        int radius = (int)(intensity * 8);
        // Radius is intensity times 8, so 2.5 gives 20. Below 0.125 it is 0, the chance below
        // becomes 0/0 = NaN, and nothing changes. A negative intensity skips the loops.
        RandomSource random = level.getRandom();
        
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                double distance = Math.sqrt(x * x + z * z);
                
                // Only affect blocks within the radius
                if (distance <= radius) {
                    // Affect more blocks closer to the center
                    double transformChance = (1 - (distance / radius)) * 0.8;
                    
                    // Chance is 0.8 at the center, 0.4 halfway out, and 0 at the edge.
                    if (random.nextDouble() < transformChance) {
                        // Find the top block at this position
                        for (int y = 10; y >= -5; y--) {
                            // Only 16 layers are scanned, from 10 above to 5 below the center. A
                            // column whose surface lies outside that band is left alone.
                            BlockPos pos = centerPos.offset(x, y, z);
                            BlockState currentState = level.getBlockState(pos);
                            
                            // Only transform non-air surface blocks with air above them
                            if (!currentState.isAir() && level.getBlockState(pos.above()).getBlock() == Blocks.AIR) {
                                // Block states are shared instances, so a block already in its
                                // dead form, or with none, compares equal, is not rewritten, and
                                // the scan keeps going downward.
                                BlockState newState = getDeadBlockVariant(currentState);
                                
                                if (newState != currentState) {
                                    // Flag 3 notifies neighbours and sends the change to clients.
                                    level.setBlock(pos, newState, 3);
                                    
                                    // Add some particle effects for visual impact
                                    if (random.nextInt(10) == 0) { // Fewer particles
                                        level.sendParticles(
                                            ParticleTypes.ASH,
                                            pos.getX() + 0.5,
                                            pos.getY() + 1.0,
                                            pos.getZ() + 0.5,
                                            1,
                                            0.2, 0.2, 0.2,
                                            0.01
                                        );
                                    }
                                    
                                    // At most one block per column is changed.
                                    break; // Found and transformed the top block, move to next position
                                }
                            }
                        }
                    }
                }
            }
        }
        
        // Add environmental elements
        addAtmosphericEffects(centerPos, level, radius);
    }
    
    /**
     * Gets the appropriate variant of the given block for a nuclear biome
     */
    private static BlockState getDeadBlockVariant(BlockState originalState) {
        // Any block not listed below, stone included, stays as it is.
        Block originalBlock = originalState.getBlock();
        
        // Grass and dirt transformations
        if (originalBlock == Blocks.DIRT || originalBlock == Blocks.COARSE_DIRT || 
            originalBlock == Blocks.ROOTED_DIRT || originalBlock == Blocks.GRASS_BLOCK ||
            originalBlock == Blocks.MYCELIUM || originalBlock == Blocks.PODZOL) {
            return ModBlocks.DEAD_DIRT.get().defaultBlockState();
        }
        
        // Wood transformations
        if (originalBlock == Blocks.OAK_LOG || originalBlock == Blocks.OAK_WOOD ||
            originalBlock == Blocks.STRIPPED_OAK_LOG || originalBlock == Blocks.STRIPPED_OAK_WOOD) {
            return ModBlocks.DEAD_OAK_LOG.get().defaultBlockState();
        }
        
        if (originalBlock == Blocks.OAK_PLANKS) {
            return ModBlocks.DEAD_OAK_PLANKS.get().defaultBlockState();
        }
        
        // Default case
        return originalState;
    }
    
    /**
     * Adds atmospheric effects to the nuclear area
     */
    private static void addAtmosphericEffects(BlockPos centerPos, ServerLevel level, int radius) {
        // Add environmental sounds
        SoundUtil.playAt(
            level,
            centerPos.getX() + 0.5,
            centerPos.getY() + 0.5,
            centerPos.getZ() + 0.5,
            SoundEvents.CAVE_VINES_PICK_BERRIES,
            SoundSource.AMBIENT,
            0.1f,
            0.5f
        );
    }
    
    /**
     * Checks if a position is within a nuclear area
     */
    public static boolean isInNuclearFalloutArea(Level level, BlockPos pos) {
        // Distance is horizontal only, so height differences are ignored.
        for (NuclearArea area : nuclearBiomePositions) {
            if (area.dimension() != level.dimension()) continue;
            BlockPos nuclearPos = area.pos();
            double distance = Math.sqrt(Math.pow(pos.getX() - nuclearPos.getX(), 2) + 
                                       Math.pow(pos.getZ() - nuclearPos.getZ(), 2));
            if (distance <= BIOME_RADIUS) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Gets the radiation level at a specific position (0-1)
     */
    public static double getRadiationLevelAt(Level level, BlockPos pos) {
        double totalRadiation = 0;
        
        for (NuclearArea area : nuclearBiomePositions) {
            if (area.dimension() != level.dimension()) continue;
            BlockPos nuclearPos = area.pos();
            double distance = Math.sqrt(Math.pow(pos.getX() - nuclearPos.getX(), 2) + 
                                       Math.pow(pos.getZ() - nuclearPos.getZ(), 2));
            if (distance <= BIOME_RADIUS) {
                // Radiation falls off with distance
                double radiationContribution = (1 - (distance / BIOME_RADIUS)) * 0.7;
                totalRadiation += radiationContribution;
            }
        }
        
        // Overlapping centers add up, so the total is capped at 1.0.
        return Math.min(totalRadiation, 1.0);
    }
    
    /**
     * Apply nuclear effects to entities in nuclear biome
     */
    @SubscribeEvent
    public static void onLivingUpdate(EntityTickEvent.Post event) {
        // Runs on the server for living entities only.
        if (event.getEntity().level().isClientSide() || !(event.getEntity() instanceof LivingEntity)) {
            return;
        }
        
        // Get the level directly from the entity
        Entity entity = event.getEntity();
        BlockPos entityPos = entity.blockPosition();
        
        if (isInNuclearFalloutArea(entity.level(), entityPos)) {
            double radiationLevel = getRadiationLevelAt(entity.level(), entityPos);
            
            // Apply effects based on radiation level
            if (radiationLevel > 0.3 && entity.level().getGameTime() % 80 == 0) { // Apply every 4 seconds
                if (randomSource.nextDouble() < radiationLevel * 0.3) {
                    // Apply weakness
                    if (entity instanceof LivingEntity livingEntity) {
                        // At level 0.7 this gives 70 ticks at amplifier 1. The amplifier reaches 2
                        // only at the 1.0 cap.
                        livingEntity.addEffect(new MobEffectInstance(
                            MobEffects.WEAKNESS,
                            (int)(radiationLevel * 100),
                            (int)(radiationLevel * 2)
                        ));
                    }
                }
                
                // Apply damage over time with higher radiation
                if (randomSource.nextDouble() < radiationLevel * 0.1) {
                    // Damage never exceeds 0.5 because the level is capped at 1.0.
                    entity.hurt(entity.level().damageSources().magic(), (float)(radiationLevel * 0.5f));
                }
            }
            
            // Creates radiation particles around entities in nuclear areas (client-side visual)
            if (randomSource.nextDouble() < radiationLevel * 0.05) {
                // Particles are spawned server-side and sent to nearby clients.
                if (entity.level() instanceof ServerLevel serverLevel) {
                    serverLevel.sendParticles(
                        ParticleTypes.ASH,
                        entity.getX(),
                        entity.getY() + 0.5,
                        entity.getZ(),
                        1,
                        0.3, 0.3, 0.3,
                        0.01
                    );
                }
            }
        }
    }
    
    /**
     * Periodically clean up expired nuclear areas
     */
    @SubscribeEvent
    public static void onWorldTick(LevelTickEvent.Post event) {
        // Fires once per level; each level prunes its own areas from the shared list.
        if (event.getLevel().isClientSide() || !(event.getLevel() instanceof ServerLevel serverLevel)) {
            return;
        }
        
        // Run this check every 10 minutes
        if (serverLevel.getGameTime() % 12000 == 0) {
            // Clean up nuclear positions with little radiation left in the decaying radiation field
            nuclearBiomePositions.removeIf(area -> {
                if (area.dimension() != serverLevel.dimension()) return false;
                return RadiationManager.getRadiationAtPosition(serverLevel, area.pos()) < 0.1;
            });
        }
    }
}
