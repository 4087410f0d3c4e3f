// Stand-in for Minecraft's net.minecraft.server.MinecraftServer (the host is not served by any registry): only what the mod uses.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import javax.annotation.Nullable;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.world.chunk.TicketController;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * The (integrated) server: its registries, its levels and the tick loop. Tasks handed to
 * execute() run on the server thread after the current tick.
 */
public class MinecraftServer implements Executor {
    private final Path worldPath;
    private final MappedRegistry<Biome> biomes = new MappedRegistry<>(Registries.BIOME);
    private final RegistryAccess registryAccess = new RegistryAccess() {
        @Override
        @SuppressWarnings("unchecked")
        public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
            if ((Object) key == Registries.BIOME) {
                return Optional.of((Registry<E>) (Registry<?>) biomes);
            }
            return Optional.ofNullable((Registry<E>) BuiltInRegistries.registry((ResourceKey) key));
        }
    };
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private List<TicketController> ticketControllers = List.of();
    private int tickCount;

    /**
     * A server saving under worldPath with one overworld whose untouched blocks are the given
     * layers (layers[i] at y = -64 + i). The vanilla biomes in play are registered; data-driven
     * biomes go into registryAccess().registryOrThrow(Registries.BIOME) before the world is used.
     */
    public MinecraftServer(Path worldPath, BlockState[] overworldLayers) {
        this.worldPath = worldPath;
        Registry.register(biomes, Biomes.PLAINS.location(), new Biome(true, 0.8F, 0x91BD59, 0x77AB2F));
        Registry.register(biomes, Biomes.SOUL_SAND_VALLEY.location(), new Biome(false, 2.0F, 0xBFB755, 0xAEA42A));
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, overworldLayers));
        Path levelDat = worldPath.resolve("level.dat");
        if (Files.exists(levelDat)) {
            try {
                overworld().setGameTime(NbtIo.readCompressed(levelDat).getLong("Time"));
            } catch (IOException e) {
                throw new UncheckedIOException("Could not read " + levelDat, e);
            }
        }
    }

    /** Adds another dimension whose untouched blocks are the given layers (layers[i] at y = -64 + i). */
    public ServerLevel addLevel(ResourceKey<Level> dimension, BlockState[] layers) {
        ServerLevel level = new ServerLevel(this, dimension, layers);
        level.setGameTime(overworld().getGameTime());
        levels.put(dimension, level);
        return level;
    }

    /**
     * The ticket controllers registered by the mods (RegisterTicketControllersEvent); the tickets
     * saved with each level are reinstated through them and their chunks loaded.
     */
    public void setTicketControllers(List<TicketController> controllers) {
        this.ticketControllers = List.copyOf(controllers);
        for (ServerLevel level : levels.values()) {
            level.reinstatePersistentChunks();
            for (TicketController controller : ticketControllers) {
                controller.getForcedChunks(level).forEach(
                        (long chunk) -> level.getChunk(ChunkPos.getX(chunk), ChunkPos.getZ(chunk)));
            }
        }
    }

    public List<TicketController> getTicketControllers() {
        return ticketControllers;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    /** The directory the world is saved in. */
    public Path getWorldPath() {
        return worldPath;
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    @Nullable
    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public int getTickCount() {
        return tickCount;
    }

    /** Runs the task on the server thread after the current tick. */
    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /**
     * One server tick: ServerTickEvent.Pre, each level's tick between LevelTickEvent.Pre and
     * Post, ServerTickEvent.Post, then the queued tasks.
     */
    public void tickServer() {
        tickCount++;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        for (ServerLevel level : levels.values()) {
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(level));
            level.tick();
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(level));
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
        runQueuedTasks();
    }

    /** Runs the tasks queued so far (and any they queue). */
    private void runQueuedTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }

    /**
     * Saves every level (LevelEvent.Save, then its dirty saved data and tickets), then level.dat
     * with the game time. Blocks and entities are not written: a new server generates them again.
     */
    public void saveAllChunks() {
        for (ServerLevel level : new ArrayList<>(levels.values())) {
            NeoForge.EVENT_BUS.post(new LevelEvent.Save(level));
            level.save();
        }
        CompoundTag levelData = new CompoundTag();
        levelData.putLong("Time", overworld().getGameTime());
        try {
            Files.createDirectories(worldPath);
            NbtIo.writeCompressed(levelData, worldPath.resolve("level.dat"));
        } catch (IOException e) {
            throw new UncheckedIOException("Could not save level.dat", e);
        }
    }
}
