// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel (the host is not served by any registry): only what the mod uses.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.world.chunk.ForcedChunkManager;

/** The server's copy of a dimension: the authoritative blocks and entities, ticked by the server. */
public class ServerLevel extends Level {
    /** Blocks picked per section per tick for a random tick (the game's default randomTickSpeed). */
    private static final int RANDOM_TICK_SPEED = 3;
    /** Chunks within this many chunks of a player get random ticks. */
    private static final int SIMULATION_DISTANCE = 8;
    /** Players farther than this from a particle effect do not get it. */
    private static final double PARTICLE_RANGE = 32.0;

    private final MinecraftServer server;
    private final ServerChunkCache chunkSource;
    private final LevelLightEngine lightEngine = new LevelLightEngine();
    /** Where the level's saved data (and its forced chunk tickets) are written. */
    private final Path dataFolder;

    /**
     * A server level whose untouched blocks are the given layers (layers[i] at y = -64 + i); its
     * saved data lives in the data folder under the server's world directory.
     */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, BlockState[] layers) {
        super(dimension, server.registryAccess(), false, layers);
        this.server = server;
        this.dataFolder = dimension == Level.OVERWORLD
                ? server.getWorldPath().resolve("data")
                : server.getWorldPath().resolve("dimensions").resolve(dimension.location().getNamespace())
                        .resolve(dimension.location().getPath()).resolve("data");
        this.chunkSource = new ServerChunkCache(this, new DimensionDataStorage(dataFolder, server.registryAccess()));
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public DimensionDataStorage getDataStorage() {
        return chunkSource.getDataStorage();
    }

    /** Lighting needs the full game; the engine is only handed on (e.g. to chunk packets). */
    public LevelLightEngine getLightEngine() {
        return lightEngine;
    }

    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (entity instanceof ServerPlayer player) {
                players.add(player);
            }
        }
        return players;
    }

    /**
     * Sends the particles to every player within 32 blocks; returns how many players got them.
     * The client spreads count particles around the point by the distances (see the packet).
     */
    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count,
                                                         double xDist, double yDist, double zDist, double speed) {
        ClientboundLevelParticlesPacket packet = new ClientboundLevelParticlesPacket(type, false, x, y, z,
                (float) xDist, (float) yDist, (float) zDist, (float) speed, count);
        int sent = 0;
        for (ServerPlayer player : players()) {
            if (player.distanceToSqr(x, y, z) <= PARTICLE_RANGE * PARTICLE_RANGE) {
                player.connection.send(packet);
                sent++;
            }
        }
        return sent;
    }

    /** Sends the sound to every player within its range except the given one. */
    @Override
    public void playSound(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {
        double range = sound.getRange(volume);
        long seed = random.nextLong();
        for (ServerPlayer player : players()) {
            if (player != except && player.distanceToSqr(x, y, z) <= range * range) {
                player.connection.send(new ClientboundSoundPacket(Holder.direct(sound), source, x, y, z, volume, pitch,
                        seed));
            }
        }
    }

    /**
     * One game tick of the level: time advances, chunks around players are loaded, chunks near
     * players get random ticks, entities tick.
     */
    public void tick() {
        setGameTime(getGameTime() + 1);
        chunkSource.tick();
        tickRandomBlocks();
        tickEntities();
    }

    private void tickRandomBlocks() {
        LongSet near = new LongOpenHashSet();
        for (ServerPlayer player : players()) {
            int cx = player.blockPosition().getX() >> 4;
            int cz = player.blockPosition().getZ() >> 4;
            for (int x = cx - SIMULATION_DISTANCE; x <= cx + SIMULATION_DISTANCE; x++) {
                for (int z = cz - SIMULATION_DISTANCE; z <= cz + SIMULATION_DISTANCE; z++) {
                    if (hasChunk(x, z)) {
                        near.add(ChunkPos.asLong(x, z));
                    }
                }
            }
        }
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (long key : near) {
            LevelChunk chunk = getChunk(ChunkPos.getX(key), ChunkPos.getZ(key));
            for (int i = 0; i < chunk.getSectionsCount(); i++) {
                LevelChunkSection section = chunk.getSection(i);
                if (section.hasOnlyAir()) {
                    continue;
                }
                for (int n = 0; n < RANDOM_TICK_SPEED; n++) {
                    int index = random.nextInt(4096);
                    int x = index & 15;
                    int y = (index >> 8) & 15;
                    int z = (index >> 4) & 15;
                    BlockState state = section.getBlockState(x, y, z);
                    if (state.isRandomlyTicking()) {
                        pos.set(chunk.getPos().getMinBlockX() + x, getMinBuildHeight() + i * 16 + y,
                                chunk.getPos().getMinBlockZ() + z);
                        state.randomTick(this, pos.immutable(), random);
                    }
                }
            }
        }
    }

    boolean unload(long chunkKey) {
        return unloadChunk(chunkKey);
    }

    long[] loadedKeys() {
        return loadedChunkKeys();
    }

    /** Writes the level's dirty saved data and its forced chunk tickets under its data folder. */
    public void save() {
        getDataStorage().save();
        ForcedChunkManager.writeModForcedChunks(this, dataFolder.resolve(ForcedChunkManager.FILE),
                server.getTicketControllers());
    }

    /**
     * Reads back the tickets saved with the level and hands them to their controllers, whose
     * validation callbacks may drop them (NeoForge does this as the level loads).
     */
    public void reinstatePersistentChunks() {
        ForcedChunkManager.reinstatePersistentChunks(this, dataFolder.resolve(ForcedChunkManager.FILE),
                server.getTicketControllers());
    }
}
