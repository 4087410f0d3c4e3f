// Stand-in for Minecraft's net.minecraft.world.level.saveddata.SavedData (the host is not served by any registry): only what the mod uses.
package net.minecraft.world.level.saveddata;

import java.util.function.BiFunction;
import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

/** Data kept with a level and written under its data folder when marked dirty. */
public abstract class SavedData {
    private boolean dirty;

    /** Writes this data into the tag and returns it. */
    public abstract CompoundTag save(CompoundTag tag, HolderLookup.Provider registries);

    public void setDirty() {
        setDirty(true);
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isDirty() {
        return dirty;
    }

    /** How to make the data: empty (constructor) or from its saved tag (deserializer). */
    public record Factory<T extends SavedData>(Supplier<T> constructor,
                                               BiFunction<CompoundTag, HolderLookup.Provider, T> deserializer) {
    }
}
