// Stand-in for Minecraft's net.minecraft.world.level.storage.DimensionDataStorage (the host is not served by any registry): only what the mod uses.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * A level's saved data by name. Each entry is read from <dataFolder>/<name>.dat the first time it
 * is asked for (made empty when there is no file) and written back by save() when dirty.
 */
public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new LinkedHashMap<>();
    private final Path dataFolder;
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(Path dataFolder, HolderLookup.Provider registries) {
        this.dataFolder = dataFolder;
        this.registries = registries;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        SavedData existing = cache.get(name);
        if (existing != null) {
            return (T) existing;
        }
        T data;
        Path file = dataFolder.resolve(name + ".dat");
        if (Files.exists(file)) {
            try {
                CompoundTag root = NbtIo.readCompressed(file);
                CompoundTag saved = root.get("data") instanceof CompoundTag tag ? tag : new CompoundTag();
                data = factory.deserializer().apply(saved, registries);
            } catch (IOException e) {
                throw new UncheckedIOException("Could not read saved data " + file, e);
            }
        } else {
            data = factory.constructor().get();
        }
        cache.put(name, data);
        return data;
    }

    /** Writes every dirty entry to its file. */
    public void save() {
        for (Map.Entry<String, SavedData> entry : cache.entrySet()) {
            SavedData data = entry.getValue();
            if (!data.isDirty()) {
                continue;
            }
            CompoundTag root = new CompoundTag();
            root.put("data", data.save(new CompoundTag(), registries));
            try {
                Files.createDirectories(dataFolder);
                NbtIo.writeCompressed(root, dataFolder.resolve(entry.getKey() + ".dat"));
            } catch (IOException e) {
                throw new UncheckedIOException("Could not save data " + entry.getKey(), e);
            }
            data.setDirty(false);
        }
    }
}
