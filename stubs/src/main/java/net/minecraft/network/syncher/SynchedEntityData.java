// Stand-in for Minecraft's net.minecraft.network.syncher.SynchedEntityData (the host is not served by any registry): only what the mod uses.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import net.minecraft.world.entity.Entity;

/**
 * An entity's synched values, indexed by accessor id. Each set() of a changed value marks the item
 * dirty; the host collects dirty values with packDirty() and applies them on the client copy with
 * assignValues().
 */
public class SynchedEntityData {
    /** Highest id handed out per entity class; a subclass continues after its superclass. */
    private static final Map<Class<?>, Integer> ID_REGISTRY = new HashMap<>();

    private final Entity entity;
    private final DataItem<?>[] itemsById;
    private boolean isDirty;

    private SynchedEntityData(Entity entity, DataItem<?>[] itemsById) {
        this.entity = entity;
        this.itemsById = itemsById;
    }

    public static <T> EntityDataAccessor<T> defineId(Class<? extends Entity> clazz, EntityDataSerializer<T> serializer) {
        synchronized (ID_REGISTRY) {
            int id;
            if (ID_REGISTRY.containsKey(clazz)) {
                id = ID_REGISTRY.get(clazz) + 1;
            } else {
                int last = -1;
                for (Class<?> c = clazz.getSuperclass(); c != null; c = c.getSuperclass()) {
                    if (ID_REGISTRY.containsKey(c)) {
                        last = ID_REGISTRY.get(c);
                        break;
                    }
                }
                id = last + 1;
            }
            if (id > 254) {
                throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is 254)");
            }
            ID_REGISTRY.put(clazz, id);
            return new EntityDataAccessor<>(id, serializer);
        }
    }

    private <T> DataItem<T> getItem(EntityDataAccessor<T> accessor) {
        @SuppressWarnings("unchecked")
        DataItem<T> item = (DataItem<T>) itemsById[accessor.id()];
        return item;
    }

    public <T> T get(EntityDataAccessor<T> accessor) {
        return getItem(accessor).value;
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        set(accessor, value, false);
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value, boolean force) {
        DataItem<T> item = getItem(accessor);
        if (force || !Objects.equals(value, item.value)) {
            item.value = value;
            entity.onSyncedDataUpdated(accessor);
            item.dirty = true;
            isDirty = true;
        }
    }

    /** Takes the changed values (copied) and clears the dirty marks; null when nothing changed. */
    public List<DataValue<?>> packDirty() {
        if (!isDirty) {
            return null;
        }
        List<DataValue<?>> values = new ArrayList<>();
        for (DataItem<?> item : itemsById) {
            if (item.dirty) {
                item.dirty = false;
                values.add(item.value());
            }
        }
        isDirty = false;
        return values;
    }

    /** Every value (copied), as sent to a client that starts tracking the entity. */
    public List<DataValue<?>> packAll() {
        List<DataValue<?>> values = new ArrayList<>();
        for (DataItem<?> item : itemsById) {
            if (item != null) {
                values.add(item.value());
            }
        }
        return values;
    }

    /** Applies values packed on the other side, as the client does for its copy of an entity. */
    public void assignValues(List<DataValue<?>> values) {
        for (DataValue<?> value : values) {
            assignValue(value);
        }
    }

    private <T> void assignValue(DataValue<T> value) {
        @SuppressWarnings("unchecked")
        DataItem<T> item = (DataItem<T>) itemsById[value.id()];
        if (item.accessor.serializer() != value.serializer()) {
            throw new IllegalStateException("Invalid entity data item type for field " + value.id() + " on entity " + entity);
        }
        item.value = value.value();
        entity.onSyncedDataUpdated(item.accessor);
    }

    /** One synched value: its accessor, current value and whether it changed since the last pack. */
    public static class DataItem<T> {
        final EntityDataAccessor<T> accessor;
        T value;
        boolean dirty;

        public DataItem(EntityDataAccessor<T> accessor, T value) {
            this.accessor = accessor;
            this.value = value;
        }

        public DataValue<T> value() {
            return new DataValue<>(accessor.id(), accessor.serializer(), accessor.serializer().copy(value));
        }
    }

    /** A value as sent from server to client. */
    public record DataValue<T>(int id, EntityDataSerializer<T> serializer, T value) {
    }

    /** Collects the defaults an entity defines in defineSynchedData. */
    public static class Builder {
        private final Entity entity;
        private final Map<Integer, DataItem<?>> items = new HashMap<>();

        public Builder(Entity entity) {
            this.entity = entity;
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            int id = accessor.id();
            if (items.containsKey(id)) {
                throw new IllegalArgumentException("Duplicate id value for " + id + "!");
            }
            items.put(id, new DataItem<>(accessor, value));
            return this;
        }

        public SynchedEntityData build() {
            DataItem<?>[] array = new DataItem<?>[items.size()];
            for (int i = 0; i < array.length; i++) {
                DataItem<?> item = items.get(i);
                if (item == null) {
                    throw new IllegalStateException("Entity " + entity.getClass() + " has not defined synched data value " + i);
                }
                array[i] = item;
            }
            return new SynchedEntityData(entity, array);
        }
    }
}
