// Stand-in for Minecraft's net.minecraft.world.level.Level (the host is not served by any registry): only what the mod uses.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * A world (one dimension) on either side. It keeps its blocks in chunks made on first access
 * from the level's generated layers (an unloaded chunk is kept for its next load), and its
 * entities in insertion order. The heights are the overworld's: y -64 up to (not including) 320.
 */
public abstract class Level implements BlockAndTintGetter {
    private static final ResourceKey<Registry<Level>> DIMENSION =
            ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("dimension"));
    public static final ResourceKey<Level> OVERWORLD =
            ResourceKey.create(DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER =
            ResourceKey.create(DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));

    private static final int MIN_BUILD_HEIGHT = -64;
    private static final int HEIGHT = 384;

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess;
    private final DamageSources damageSources = new DamageSources();
    /** For each section from the bottom, the generated state of each of its 16 y levels. */
    private final BlockState[][] generatedSections;
    private final Long2ObjectMap<LevelChunk> chunks = new Long2ObjectOpenHashMap<>();
    /** Chunks unloaded after having been loaded: what the game keeps on disk, read back on the next load. */
    private final Long2ObjectMap<LevelChunk> storedChunks = new Long2ObjectOpenHashMap<>();
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();
    @Nullable
    private Holder<Biome> defaultBiome;
    private long gameTime;
    private float rainLevel;

    /**
     * A level whose untouched blocks are the given layers: layers[i] is the block at y = -64 + i in
     * every column (air above the last layer).
     */
    protected Level(ResourceKey<Level> dimension, RegistryAccess registryAccess, boolean isClientSide, BlockState[] layers) {
        this.dimension = dimension;
        this.registryAccess = registryAccess;
        this.isClientSide = isClientSide;
        this.generatedSections = new BlockState[HEIGHT / 16][16];
        for (int i = 0; i < HEIGHT; i++) {
            generatedSections[i >> 4][i & 15] = i < layers.length ? layers[i] : Blocks.AIR.defaultBlockState();
        }
    }

    /** A level with nothing generated in it (all air until written). */
    protected Level(ResourceKey<Level> dimension, RegistryAccess registryAccess, boolean isClientSide) {
        this(dimension, registryAccess, isClientSide, new BlockState[0]);
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    public RandomSource getRandom() {
        return random;
    }

    // ---- height ----

    public int getMinBuildHeight() {
        return MIN_BUILD_HEIGHT;
    }

    /** One above the highest y a block can be at. */
    public int getMaxBuildHeight() {
        return MIN_BUILD_HEIGHT + HEIGHT;
    }

    /** The index (from the bottom, 0-based) of the section holding this y. */
    public int getSectionIndex(int y) {
        return (y >> 4) - (MIN_BUILD_HEIGHT >> 4);
    }

    public boolean isOutsideBuildHeight(int y) {
        return y < getMinBuildHeight() || y >= getMaxBuildHeight();
    }

    // ---- chunks and blocks ----

    /**
     * The chunk at these chunk coordinates, loaded on access: read back if it was unloaded before,
     * else generated; either way announced with ChunkEvent.Load.
     */
    public LevelChunk getChunk(int chunkX, int chunkZ) {
        long key = ChunkPos.asLong(chunkX, chunkZ);
        LevelChunk chunk = chunks.get(key);
        if (chunk == null) {
            chunk = storedChunks.remove(key);
            boolean generated = chunk == null;
            if (generated) {
                chunk = new LevelChunk(this, new ChunkPos(chunkX, chunkZ), generatedSections, defaultBiome());
            }
            chunks.put(key, chunk);
            NeoForge.EVENT_BUS.post(new ChunkEvent.Load(chunk, this, generated));
        }
        return chunk;
    }

    /** Unloads the chunk (its blocks are kept for the next load); false if it was not loaded. */
    protected boolean unloadChunk(long key) {
        LevelChunk chunk = chunks.remove(key);
        if (chunk == null) {
            return false;
        }
        storedChunks.put(key, chunk);
        return true;
    }

    /** The keys of the loaded chunks. */
    protected long[] loadedChunkKeys() {
        return chunks.keySet().toLongArray();
    }

    public LevelChunk getChunkAt(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    /** Whether the chunk is loaded (accessed, and not unloaded since). */
    public boolean hasChunk(int chunkX, int chunkZ) {
        return chunks.containsKey(ChunkPos.asLong(chunkX, chunkZ));
    }

    public boolean isLoaded(BlockPos pos) {
        return !isOutsideBuildHeight(pos.getY()) && hasChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        if (isOutsideBuildHeight(pos.getY())) {
            return Blocks.AIR.defaultBlockState();
        }
        return getChunkAt(pos).getBlockState(pos);
    }

    /**
     * Light at the position: sky light is 15 under open sky (at or above the column's
     * motion-blocking top) and 0 below it; block light is what the block there emits. Spreading
     * light needs the full game's light engine.
     */
    public int getBrightness(LightLayer layer, BlockPos pos) {
        if (layer == LightLayer.SKY) {
            return pos.getY() >= getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ()) ? 15 : 0;
        }
        return getBlockState(pos).getLightEmission();
    }

    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    /**
     * Sets the block; flags are the game's (1 neighbours, 2 clients, ...). Neighbour reactions
     * (water flow, plants popping off) need the full game and do not happen here. Returns whether
     * the block changed.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos.getY())) {
            return false;
        }
        return getChunkAt(pos).setBlockState(pos, state, false) != null;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, 3);
    }

    /** Removes the block, leaving the fluid it held (a water plant leaves water). */
    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, legacyBlock(getFluidState(pos)), 3 | (isMoving ? 64 : 0));
    }

    /** Breaks the block as a player would (no drops: loot needs the full game); false for air. */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        return setBlock(pos, legacyBlock(state.getFluidState()), 3);
    }

    /** The block a fluid is on its own: a water or lava source block, or air. */
    private static BlockState legacyBlock(FluidState fluid) {
        if (fluid.isSource()) {
            if (fluid.getType() == Fluids.WATER) {
                return Blocks.WATER.defaultBlockState();
            }
            if (fluid.getType() == Fluids.LAVA) {
                return Blocks.LAVA.defaultBlockState();
            }
        }
        return Blocks.AIR.defaultBlockState();
    }

    /** The first free y above the column's top block counting for the heightmap. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        return getChunk(x >> 4, z >> 4).getHeight(type, x, z) + 1;
    }

    // ---- biomes ----

    public Holder<Biome> getBiome(BlockPos pos) {
        return getChunkAt(pos).getNoiseBiome(pos.getX() >> 2, pos.getY() >> 2, pos.getZ() >> 2);
    }

    /** The resolver's tint for the biome at the position. */
    @Override
    public int getBlockTint(BlockPos pos, ColorResolver colorResolver) {
        return colorResolver.getColor(getBiome(pos).value(), pos.getX(), pos.getZ());
    }

    /** The biome new chunks start with: plains. */
    private Holder<Biome> defaultBiome() {
        if (defaultBiome == null) {
            Optional<Registry<Biome>> biomes = registryAccess.registry(Registries.BIOME);
            defaultBiome = biomes.orElseThrow(() -> new IllegalStateException("No biome registry"))
                    .getHolderOrThrow(Biomes.PLAINS);
        }
        return defaultBiome;
    }

    // ---- time and weather ----

    public long getGameTime() {
        return gameTime;
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    public boolean isRaining() {
        return rainLevel > 0.2F;
    }

    /** Rain falls here: it is raining, the sky is open above, and the biome has warm precipitation. */
    public boolean isRainingAt(BlockPos pos) {
        if (!isRaining() || pos.getY() < getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ())) {
            return false;
        }
        Biome biome = getBiome(pos).value();
        return biome.hasPrecipitation() && biome.getBaseTemperature() >= 0.15F;
    }

    // ---- entities ----

    /** Adds the entity unless it is removed, already present, or EntityJoinLevelEvent is cancelled. */
    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || entities.containsKey(entity.getUUID())) {
            return false;
        }
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) {
            return false;
        }
        entities.put(entity.getUUID(), entity);
        return true;
    }

    /** The entities in the level that are not removed, in the order they were added. */
    public List<Entity> getAllEntities() {
        entities.values().removeIf(Entity::isRemoved);
        return new ArrayList<>(entities.values());
    }

    @Nullable
    public Entity getEntity(UUID uuid) {
        Entity entity = entities.get(uuid);
        return entity == null || entity.isRemoved() ? null : entity;
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB box) {
        return getEntities(except, box, e -> true);
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> predicate) {
        List<Entity> result = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (entity != except && !entity.isRemoved() && intersects(entity.getBoundingBox(), box)) {
                result.add(entity);
            }
        }
        // Tested after the scan, so a predicate may itself add entities to the level.
        result.removeIf(entity -> !predicate.test(entity));
        return result;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> predicate) {
        List<T> result = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (type.isInstance(entity) && !entity.isRemoved() && intersects(entity.getBoundingBox(), box)) {
                result.add(type.cast(entity));
            }
        }
        result.removeIf(entity -> !predicate.test(entity));
        return result;
    }

    private static boolean intersects(AABB a, AABB b) {
        return a.minX < b.maxX && a.maxX > b.minX && a.minY < b.maxY && a.maxY > b.minY
                && a.minZ < b.maxZ && a.maxZ > b.minZ;
    }

    /**
     * One tick of every entity, as the game does it: old position and rotation saved, tickCount
     * up, tick() between EntityTickEvent.Pre and Post. Removed entities are dropped.
     */
    public void tickEntities() {
        for (Entity entity : getAllEntities()) {
            if (entity.isRemoved()) {
                continue;
            }
            entity.setOldPosAndRot();
            entity.tickCount++;
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity));
            entity.tick();
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
        }
        entities.values().removeIf(Entity::isRemoved);
    }

    // ---- effects ----

    /**
     * Plays a sound at a position for every player near it (except the given one). The server
     * level sends it to its players; the client level plays it.
     */
    public void playSound(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {
    }

    public Explosion explode(@Nullable Entity source, double x, double y, double z, float radius,
                             Level.ExplosionInteraction interaction) {
        return explode(source, x, y, z, radius, false, interaction);
    }

    /** An explosion; on the server it damages and pushes entities and, unless NONE or BLOW, breaks blocks. */
    public Explosion explode(@Nullable Entity source, double x, double y, double z, float radius, boolean fire,
                             Level.ExplosionInteraction interaction) {
        boolean destroys = interaction != ExplosionInteraction.NONE && interaction != ExplosionInteraction.BLOW;
        Explosion explosion = new Explosion(this, source, x, y, z, radius, fire, destroys);
        if (!isClientSide) {
            explosion.explode();
            explosion.finalizeExplosion();
        }
        return explosion;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + dimension.location() + "]";
    }

    public enum ExplosionInteraction { NONE, BLOCK, MOB, TNT, BLOW }
}
