package com.project.explosive.environmental;

import com.project.explosive.block.ModBlocks;
import com.project.explosive.block.RadioactiveAshBlock;
import com.project.explosive.worldgen.ModBiomes;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

@EventBusSubscriber(modid = "projectexplosive", bus = EventBusSubscriber.Bus.GAME)
public class EnvironmentalTransformer {
    
    private static final org.slf4j.Logger LOGGER = com.mojang.logging.LogUtils.getLogger();
    
    // Contamination tracking
    private static final Map<BlockPos, ContaminationData> contaminatedAreas = new HashMap<>();
    
    /**
     * One contamination source. Its level starts at 1.0 and stays there for the first 2400 calls
     * to tick(). After that it is multiplied by 0.999 per call. Since 0.999^n drops below 0.05
     * after about 2,995 calls, a source ends up being removed after roughly 5,400 calls.
     */
    public static class ContaminationData {
        private double contaminationLevel;
        private int ticksSinceContamination;
        private final BlockPos centerPos;
        private final ResourceKey<Level> dimension;
        
        public ContaminationData(BlockPos centerPos, ResourceKey<Level> dimension) {
            this.centerPos = centerPos;
            this.dimension = dimension;
            this.contaminationLevel = 1.0;
            this.ticksSinceContamination = 0;
        }
        
        /**
         * Decay counts calls, not game time. onWorldTick calls this once per tick of the source's
         * own level; all levels share one static map.
         */
        public void tick() {
            ticksSinceContamination++;
            
            // Decay contamination over time (very slow)
            if (ticksSinceContamination > 2400) { // 2 minutes
                contaminationLevel *= 0.999; // Very slow decay
            }
        }
        
        public boolean isStillContaminated() {
            return contaminationLevel > 0.05;
        }
        
        public double getContaminationLevel() {
            return contaminationLevel;
        }
        
        public int getTicksSinceContamination() {
            return ticksSinceContamination;
        }
    }
    
    /**
     * Mark an area as contaminated and schedule terrain transformation.
     */
    public static void contaminateArea(BlockPos centerPos, ServerLevel level, double intensity) {
        if (!EnvironmentalConfig.isBlockContaminationEnabled()) return; // Check config
        
        // Keyed by exact centre position, so contaminating the same position again replaces the
        // old entry with a fresh level of 1.0.
        contaminatedAreas.put(centerPos, new ContaminationData(centerPos, level.dimension()));
        
        // Transform surrounding blocks immediately
        int radius = (int)(intensity * 5);
        // Example: intensity 1.0 gives radius 5, and 0.5 gives 2. Below 0.2 the radius is 0. The
        // only cell left is then the centre, where 0/0 makes the probability NaN, so nothing is
        // transformed, but the source registered above still exists.
        Random random = new Random();
        
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                // Height is fixed at three blocks above and below the centre whatever the radius,
                // so the sphere is clipped to a seven-block slab.
                for (int y = -3; y <= 3; y++) {
                    BlockPos pos = centerPos.offset(x, y, z);
                    double distance = Math.sqrt(x*x + y*y + z*z);
                    
                    if (distance <= radius) {
                        // Probability of transformation based on distance and intensity
                        double contaminationProbability = (1.0 - (distance / radius)) * intensity;
                        contaminationProbability *= EnvironmentalConfig.getContaminationSpreadRate();

                        if (random.nextDouble() < contaminationProbability) {
                            contaminateBlock(pos, level);
                        }
                    }
                }
            }
        }
    }
    
    private static void contaminateBlock(BlockPos pos, ServerLevel level) {
        BlockState currentState = level.getBlockState(pos);
        BlockState newState = getDeadBlockVariant(currentState);

        // getDeadBlockVariant returns a dead default state or the block itself, so this is false
        // when the block has no dead variant or already is it. That avoids re-setting it and
        // spawning particles again.
        if (newState != currentState) {
            level.setBlock(pos, newState, 3);

            // Add radioactive particles
            if (EnvironmentalConfig.areRadioactiveParticlesEnabled()
                    && level.random.nextInt(EnvironmentalConfig.getRadioactiveParticleDensity()) == 0) {
                level.sendParticles(ParticleTypes.ASH,
                    pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                    3, 0.3, 0.3, 0.3, 0.01);
            }
        }
    }
    
    private static BlockState getDeadBlockVariant(BlockState originalState) {
        Block originalBlock = originalState.getBlock();
        
        // Dirt blocks become dead dirt
        if (originalBlock == Blocks.DIRT || originalBlock == Blocks.COARSE_DIRT || 
            originalBlock == Blocks.ROOTED_DIRT || originalBlock == Blocks.GRASS_BLOCK ||
            originalBlock == Blocks.MYCELIUM || originalBlock == Blocks.PODZOL) {
            return ModBlocks.DEAD_DIRT.get().defaultBlockState();
        }
        
        // Wood blocks become dead wood
        if (originalBlock == Blocks.OAK_LOG || originalBlock == Blocks.OAK_WOOD ||
            originalBlock == Blocks.STRIPPED_OAK_LOG || originalBlock == Blocks.STRIPPED_OAK_WOOD) {
            return ModBlocks.DEAD_OAK_LOG.get().defaultBlockState();
        }
        
        if (originalBlock == Blocks.OAK_PLANKS) {
            return ModBlocks.DEAD_OAK_PLANKS.get().defaultBlockState();
        }
        
        // Any other block (air, water, stone, bedrock) stays as it is
        return originalState;
    }
    
    /**
     * Return true if pos is inside the nuclear_wasteland biome.
     */
    private static boolean isInNuclearWasteland(Level level, BlockPos pos) {
        try {
            return level.getBiome(pos).is(ModBiomes.NUCLEAR_WASTELAND);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Apply radiation effects to entities near contaminated areas.
     */
    public static void applyRadiationEffectToEntity(Entity entity) {
        // Only players receive effects. Any other entity passed here is ignored.
        if (entity instanceof Player player) {
            BlockPos playerPos = player.blockPosition();
            double contaminationLevel = getContaminationLevelAtPosition(playerPos, player.level());

            // Wasteland biome: always at least moderate radiation even without a fresh blast
            if (isInNuclearWasteland(player.level(), playerPos)) {
                // getContaminationLevelAtPosition already floors the wasteland at 0.4. Raising it
                // to 0.7 for players means the biome alone always applies weakness and hunger.
                contaminationLevel = Math.max(contaminationLevel, 0.7);
            }

            if (contaminationLevel > 0.3) {
                // Example at 0.7: duration 70 ticks, amplifier 2. At 1.0: 100 ticks, amplifier 3,
                // capped to 2 for weakness.
                int duration = (int)(contaminationLevel * 100); // 5 seconds max
                int amplifier = (int)(contaminationLevel * 3);

                player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, duration, Math.min(amplifier, 2)));

                // Higher contamination gives more effects
                if (contaminationLevel > 0.6) {
                    // Amplifier minus 1, capped at 1. At 0.61 this is 0, and at 1.0 it is 1.
                    player.addEffect(new MobEffectInstance(MobEffects.HUNGER, duration, Math.min(amplifier - 1, 1)));
                }

                if (contaminationLevel > 0.8) {
                    // Poison lasts half the duration. Its amplifier is 0 at 0.81 and 1 at 1.0.
                    player.addEffect(new MobEffectInstance(MobEffects.POISON, duration / 2, Math.min(amplifier - 2, 1)));
                }
            }
        }
    }
    
    /**
     * Only sources in the level's dimension count. They do not add up: the strongest one wins, and
     * the result is capped at 1.0. Strength falls as 1 / (1 + 0.05 * distance), so a fresh source
     * reads 0.5 at 20 blocks and 0.25 at 60.
     * This loops over every source on each call, and onLivingUpdate calls it for every living
     * entity every tick.
     */
    public static double getContaminationLevelAtPosition(BlockPos pos, Level level) {
        double maxContamination = 0.0;
        for (Map.Entry<BlockPos, ContaminationData> entry : contaminatedAreas.entrySet()) {
            ContaminationData data = entry.getValue();
            if (!data.isStillContaminated() || data.dimension != level.dimension()) continue;
            double distance = Math.sqrt(
                Math.pow(pos.getX() - data.centerPos.getX(), 2) +
                Math.pow(pos.getY() - data.centerPos.getY(), 2) +
                Math.pow(pos.getZ() - data.centerPos.getZ(), 2)
            );
            double contaminationAtPos = data.getContaminationLevel() / (1.0 + distance * 0.05);
            maxContamination = Math.max(maxContamination, contaminationAtPos);
        }
        // Wasteland biome: constant background radiation
        if (isInNuclearWasteland(level, pos)) {
            maxContamination = Math.max(maxContamination, 0.4);
        }
        return Math.min(maxContamination, 1.0);
    }

    
    @SubscribeEvent
    public static void onWorldTick(LevelTickEvent.Post event) {
        if (event.getLevel().isClientSide() || !(event.getLevel() instanceof ServerLevel serverLevel)) return;
        
        // Update contamination areas
        contaminatedAreas.entrySet().removeIf(entry -> !entry.getValue().isStillContaminated());
        
        for (ContaminationData data : contaminatedAreas.values()) {
            if (data.dimension == serverLevel.dimension()) data.tick();
        }
        
        // Apply radiation effects to entities every 40 ticks (2 seconds)
        if (serverLevel.getGameTime() % 40 == 0) {
            for (Entity entity : serverLevel.getAllEntities()) {
                BlockPos entityPos = entity.blockPosition();
                double contaminationLevel = getContaminationLevelAtPosition(entityPos, serverLevel);
                
                // The 0.4 wasteland floor already clears this 0.3 threshold, so every entity in
                // the wasteland reaches applyRadiationEffectToEntity.
                if (contaminationLevel > 0.3) {
                    applyRadiationEffectToEntity(entity);
                }
            }
        }
    }
    
    @SubscribeEvent
    public static void onLivingUpdate(net.neoforged.neoforge.event.tick.EntityTickEvent.Post event) {
        if (event.getEntity().level().isClientSide()) return;
        if (!(event.getEntity() instanceof net.minecraft.world.entity.LivingEntity)) return;
        net.minecraft.world.entity.LivingEntity entity = (net.minecraft.world.entity.LivingEntity) event.getEntity();
        
        // Check for radiation damage
        BlockPos entityPos = entity.blockPosition();
        double contaminationLevel = getContaminationLevelAtPosition(entityPos, entity.level());
        
        // The game time check limits this to once every 100 ticks per entity. The wasteland floor
        // of 0.4 never passes 0.5, so this damage needs a nearby source.
        if (contaminationLevel > 0.5 && entity.level().getGameTime() % 100 == 0) {
            // Very rare random radiation damage
            if (entity.level().random.nextDouble() < contaminationLevel * 0.1) {
                entity.hurt(entity.level().damageSources().generic(), (float)(contaminationLevel * 0.5));
            }
        }
    }
    
    /**
     * Clean up contamination in an area.
     */
    public static void decontaminateArea(BlockPos centerPos, double radius) {
        // Whole sources are dropped when their centre lies within the radius. Blocks already
        // transformed keep their new state.
        contaminatedAreas.entrySet().removeIf(entry -> {
            BlockPos sourcePos = entry.getKey();
            double distance = Math.sqrt(
                Math.pow(centerPos.getX() - sourcePos.getX(), 2) +
                Math.pow(centerPos.getY() - sourcePos.getY(), 2) +
                Math.pow(centerPos.getZ() - sourcePos.getZ(), 2)
            );
            return distance <= radius;
        });
    }

    /**
     * Paint the wasteland biome (custom nuclear_wasteland, or fallback SOUL_SAND_VALLEY)
     * across all biome cells within a radius of a nuclear blast.
     */
    public static void applyWastelandBiome(net.minecraft.server.level.ServerLevel level, BlockPos center, int radius) {
        LOGGER.debug("applyWastelandBiome radius={}", radius);
        // Resolve the target biome holder — prefer our custom biome, fall back to SOUL_SAND_VALLEY
        net.minecraft.core.Registry<net.minecraft.world.level.biome.Biome> biomeRegistry =
                level.registryAccess().registryOrThrow(net.minecraft.core.registries.Registries.BIOME);

        net.minecraft.resources.ResourceKey<net.minecraft.world.level.biome.Biome> customKey =
                net.minecraft.resources.ResourceKey.create(
                        net.minecraft.core.registries.Registries.BIOME,
                        net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("projectexplosive", "nuclear_wasteland"));

        java.util.Optional<net.minecraft.core.Holder.Reference<net.minecraft.world.level.biome.Biome>> optionalBiome =
                biomeRegistry.getHolder(customKey);

        net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> biome;
        if (optionalBiome.isPresent()) {
            biome = optionalBiome.get();
            LOGGER.debug("Wasteland biome: custom nuclear_wasteland");
        } else {
            // Throws if SOUL_SAND_VALLEY is also missing from the registry.
            biome = biomeRegistry.getHolderOrThrow(net.minecraft.world.level.biome.Biomes.SOUL_SAND_VALLEY);
            LOGGER.debug("Wasteland biome: fallback SOUL_SAND_VALLEY");
        }

        java.util.Set<net.minecraft.world.level.chunk.LevelChunk> affectedChunks = new java.util.HashSet<>();
        int biomesChanged = 0;
        // Step 4 blocks in XZ, one biome cell per step
        for (int x = -radius; x <= radius; x += 4) {
            for (int z = -radius; z <= radius; z += 4) {
                double distSq = x * x + z * z;
                if (distSq > radius * radius) continue;

                int worldX = center.getX() + x;
                int worldZ = center.getZ() + z;
                net.minecraft.world.level.chunk.LevelChunk chunk
                        = level.getChunkAt(new BlockPos(worldX, center.getY(), worldZ));
                affectedChunks.add(chunk);

                // Sample every 4 Y cells from 64 below to 128 above blast center
                for (int y = center.getY() - 64; y <= center.getY() + 128; y += 4) {
                    int sectionIndex = level.getSectionIndex(y);
                    // Heights below the minimum or above the maximum build height have no section
                    // and are skipped.
                    if (sectionIndex < 0 || sectionIndex >= chunk.getSectionsCount()) continue;

                    net.minecraft.world.level.chunk.LevelChunkSection section = chunk.getSection(sectionIndex);
                    // The mask keeps the position within the 16-block section before dividing by
                    // 4, and it also works for negative coordinates. Example: worldX = -3 gives -3
                    // & 15 = 13, and 13 >> 2 = 3.
                    int localX = (worldX & 15) >> 2;
                    int localY = (y       & 15) >> 2;
                    int localZ = (worldZ & 15) >> 2;
                    try {
                        // The cast through Object lets set() be called on the returned container.
                        // Any exception skips that cell without counting it.
                        @SuppressWarnings("unchecked")
                        net.minecraft.world.level.chunk.PalettedContainer<net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome>> biomes =
                                (net.minecraft.world.level.chunk.PalettedContainer<net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome>>) (Object) section.getBiomes();
                        biomes.set(localX, localY, localZ, biome);
                        biomesChanged++;
                    } catch (Exception ignored) {}
                }
            }
        }

        LOGGER.debug("Wasteland biome paint: {} cells, {} chunks", biomesChanged, affectedChunks.size());
        // Push updated biome data to clients
        for (net.minecraft.world.level.chunk.LevelChunk chunk : affectedChunks) {
            // Marking the chunk unsaved keeps the painted biomes on disk. Because the biome writes
            // above produce no client update, the whole chunk is re-sent to every player tracking
            // it.
            chunk.setUnsaved(true);
            level.getChunkSource().chunkMap.getPlayers(chunk.getPos(), false).forEach(player ->
                    player.connection.send(new net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket(
                            chunk, level.getLightEngine(), null, null)));
        }
    }

    /**
     * Transform a single block to match the post-blast nuclear theme.
     */
    public static void transformTerrainAtPosition(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        Block block = state.getBlock();
        RandomSource random = level.random;

        // Leaves vanish or become oak leaves
        if (state.is(BlockTags.LEAVES)) {
            if (random.nextFloat() < 0.8f) {
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
            } else {
                // Mark as persistent if the source block has the property
                BlockState oakLeaves = Blocks.OAK_LEAVES.defaultBlockState();
                if (state.hasProperty(LeavesBlock.PERSISTENT)) {
                    // Forcing persistence keeps the replacement oak leaves from decaying without a
                    // log nearby.
                    oakLeaves = oakLeaves.setValue(LeavesBlock.PERSISTENT, true);
                }
                level.setBlock(pos, oakLeaves, 3);
            }
            return;
        }

        // Tree logs survive, blasted into dead oak logs — preserve the axis orientation
        if (state.is(BlockTags.LOGS)) {
            // Copying AXIS throws if the burnt log lacks that property. The fallback then places an
            // upright default dead log.
            try {
                BlockState deadLog = ModBlocks.DEAD_OAK_LOG.get().defaultBlockState()
                        .setValue(net.minecraft.world.level.block.RotatedPillarBlock.AXIS,
                                  state.getValue(net.minecraft.world.level.block.RotatedPillarBlock.AXIS));
                level.setBlock(pos, deadLog, 3);
            } catch (Exception e) {
                level.setBlock(pos, ModBlocks.DEAD_OAK_LOG.get().defaultBlockState(), 3);
            }
            return;
        }

        // Flowers, grass, ferns, crops — wiped out
        if (state.is(BlockTags.FLOWERS) || state.is(BlockTags.TALL_FLOWERS)
                || block == Blocks.SHORT_GRASS || block == Blocks.TALL_GRASS
                || block == Blocks.FERN   || block == Blocks.LARGE_FERN
                || block == Blocks.DEAD_BUSH || block == Blocks.SWEET_BERRY_BUSH) {
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
            return;
        }

        if (block == Blocks.WHEAT || block == Blocks.CARROTS
                || block == Blocks.POTATOES || block == Blocks.BEETROOTS) {
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
            return;
        }

        // Snow and ice melts / shatters
        if (block == Blocks.SNOW || block == Blocks.SNOW_BLOCK || block == Blocks.POWDER_SNOW) {
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
            return;
        }
        if (block == Blocks.ICE || block == Blocks.PACKED_ICE || block == Blocks.BLUE_ICE) {
            level.setBlock(pos, Blocks.WATER.defaultBlockState(), 3);
            return;
        }

        // Soil and organic ground — dirt, rooted dirt, grass, mycelium, podzol, gravel, coarse dirt
        // Wasteland theme: blackstone, basalt, magma accents alongside dead dirt
        if (block == Blocks.DIRT || block == Blocks.ROOTED_DIRT || block == Blocks.GRASS_BLOCK
                || block == Blocks.MYCELIUM || block == Blocks.PODZOL
                || block == Blocks.COARSE_DIRT || block == Blocks.GRAVEL) {
            // Bands: 60% dead dirt, 10% coarse dirt, 5% each basalt, blackstone and magma, and 5%
            // debris above plus dead dirt. The last 10% become ash with 1 to 3 layers. When the
            // block above is not air, both the debris and ash bands leave the block unchanged.
            float r = random.nextFloat();
            if (r < 0.60f)      level.setBlock(pos, ModBlocks.DEAD_DIRT.get().defaultBlockState(), 3);
            else if (r < 0.70f) level.setBlock(pos, Blocks.COARSE_DIRT.defaultBlockState(), 3);
            else if (r < 0.75f) level.setBlock(pos, Blocks.BASALT.defaultBlockState(), 3);
            else if (r < 0.80f) level.setBlock(pos, Blocks.BLACKSTONE.defaultBlockState(), 3);
            else if (r < 0.85f) level.setBlock(pos, Blocks.MAGMA_BLOCK.defaultBlockState(), 3);
            else if (r < 0.90f && level.getBlockState(pos.above()).isAir()) {
                level.setBlock(pos.above(), ModBlocks.DEBRIS.get().defaultBlockState(), 3);
                level.setBlock(pos, ModBlocks.DEAD_DIRT.get().defaultBlockState(), 3);
            }
            else {
                // Radioactive ash dusting
                if (level.getBlockState(pos.above()).isAir()) {
                    level.setBlock(pos,
                        ModBlocks.RADIOACTIVE_ASH.get().defaultBlockState()
                            .setValue(RadioactiveAshBlock.LAYERS, 1 + random.nextInt(3)), 3);
                }
            }
            // Occasional fire scatter (burning pile of debris)
            if (random.nextFloat() < 0.02f && level.getBlockState(pos.above()).isAir()) {
                level.setBlock(pos.above(), Blocks.FIRE.defaultBlockState(), 3);
            }
            return;
        }

        // Exposed bare stone — cobbled, gravel or blackstone
        if (block == Blocks.STONE || block == Blocks.ANDESITE || block == Blocks.GRANITE
                || block == Blocks.DIORITE) {
            float r = random.nextFloat();
            // For r of 0.70 and above (30%), the stone stays as it is.
            if (r < 0.40f)      level.setBlock(pos, Blocks.COBBLESTONE.defaultBlockState(), 3);
            else if (r < 0.60f) level.setBlock(pos, Blocks.GRAVEL.defaultBlockState(),      3);
            else if (r < 0.70f) level.setBlock(pos, Blocks.BLACKSTONE.defaultBlockState(), 3);
            return;
        }

        // Sand melts to (red) sand, sandstone or glass in the heat
        if (block == Blocks.SAND || block == Blocks.RED_SAND) {
            float r = random.nextFloat();
            if (r < 0.40f)      level.setBlock(pos, Blocks.GLASS.defaultBlockState(), 3);
            else if (r < 0.70f) level.setBlock(pos, Blocks.RED_SAND.defaultBlockState(), 3);
            else if (r < 0.85f) level.setBlock(pos, Blocks.ORANGE_STAINED_GLASS.defaultBlockState(), 3);
            else                level.setBlock(pos, Blocks.SANDSTONE.defaultBlockState(), 3);
            return;
        }

        // Water evaporated near the blast
        if (block == Blocks.WATER && random.nextFloat() < 0.80f) {
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
            return;
        }
    }
}
