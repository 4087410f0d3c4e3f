// Stand-in for Minecraft's net.minecraft.core.IdMapper (the host is not served by any registry): only what the mod uses.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/** Gives each added object the next integer id (0, 1, 2, ...), and maps both ways. */
public class IdMapper<T> {
    private final Map<T, Integer> ids = new IdentityHashMap<>();
    private final List<T> byId = new ArrayList<>();

    public void add(T value) {
        if (!ids.containsKey(value)) {
            ids.put(value, byId.size());
            byId.add(value);
        }
    }

    /** The id of the value, or -1 if it was never added. */
    public int getId(T value) {
        Integer id = ids.get(value);
        return id == null ? -1 : id;
    }

    @Nullable
    public T byId(int id) {
        return id >= 0 && id < byId.size() ? byId.get(id) : null;
    }
}
