// Stand-in for NeoForge's net.neoforged.neoforge.common.world.chunk.ForcedChunkManager (the host is not served by any registry): only what the host needs.
package net.neoforged.neoforge.common.world.chunk;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;

/**
 * Saves the controllers' tickets with a level and reinstates them when the level loads again,
 * after each controller's validation callback has seen them.
 */
public final class ForcedChunkManager {
    /** The level's forced chunks file, in its data folder. */
    public static final String FILE = "chunks.dat";

    private ForcedChunkManager() {
    }

    /**
     * This stub writes the tickets to its own compressed file at the given path, creating missing
     * folders and throwing UncheckedIOException on failure; NeoForge instead writes mod tickets
     * into the NBT of the level's vanilla forced-chunks saved data.
     */
    public static void writeModForcedChunks(ServerLevel level, Path file, List<TicketController> controllers) {
        CompoundTag root = new CompoundTag();
        for (TicketController controller : controllers) {
            TicketHelper helper = controller.getTickets(level);
            CompoundTag owners = new CompoundTag();
            ListTag blocks = new ListTag();
            helper.getBlockTickets().forEach((owner, set) -> {
                CompoundTag tag = write(set);
                tag.putLong("Owner", owner.asLong());
                blocks.add(tag);
            });
            ListTag entities = new ListTag();
            helper.getEntityTickets().forEach((owner, set) -> {
                CompoundTag tag = write(set);
                tag.putUUID("Owner", owner);
                entities.add(tag);
            });
            owners.put("Blocks", blocks);
            owners.put("Entities", entities);
            root.put(controller.id().toString(), owners);
        }
        try {
            Files.createDirectories(file.getParent());
            NbtIo.writeCompressed(root, file);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not save forced chunks " + file, e);
        }
    }

    public static void reinstatePersistentChunks(ServerLevel level, Path file, List<TicketController> controllers) {
        if (!Files.exists(file)) {
            return;
        }
        CompoundTag root;
        try {
            root = NbtIo.readCompressed(file);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read forced chunks " + file, e);
        }
        for (TicketController controller : controllers) {
            if (!root.contains(controller.id().toString(), Tag.TAG_COMPOUND)) {
                continue;
            }
            CompoundTag owners = (CompoundTag) root.get(controller.id().toString());
            Map<BlockPos, TicketSet> blocks = new HashMap<>();
            ListTag blockList = owners.getList("Blocks", Tag.TAG_COMPOUND);
            for (int i = 0; i < blockList.size(); i++) {
                blocks.put(BlockPos.of(blockList.getCompound(i).getLong("Owner")), read(blockList.getCompound(i)));
            }
            Map<UUID, TicketSet> entities = new HashMap<>();
            ListTag entityList = owners.getList("Entities", Tag.TAG_COMPOUND);
            for (int i = 0; i < entityList.size(); i++) {
                entities.put(entityList.getCompound(i).getUUID("Owner"), read(entityList.getCompound(i)));
            }
            controller.restoreTickets(level, blocks, entities);
        }
    }

    private static CompoundTag write(TicketSet set) {
        CompoundTag tag = new CompoundTag();
        tag.put("NonTicking", longs(set.nonTicking()));
        tag.put("Ticking", longs(set.ticking()));
        return tag;
    }

    private static ListTag longs(LongSet chunks) {
        ListTag list = new ListTag();
        chunks.forEach((long chunk) -> list.add(LongTag.valueOf(chunk)));
        return list;
    }

    private static TicketSet read(CompoundTag tag) {
        return new TicketSet(chunks(tag.getList("NonTicking", Tag.TAG_LONG)), chunks(tag.getList("Ticking", Tag.TAG_LONG)));
    }

    private static LongSet chunks(ListTag list) {
        LongSet chunks = new LongOpenHashSet();
        for (Tag t : list) {
            chunks.add(((LongTag) t).getAsLong());
        }
        return chunks;
    }
}
