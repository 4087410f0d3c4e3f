// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataAccessor (the host is not served by any registry): only what the mod uses.
package net.minecraft.network.syncher;

/** The id of one synched value of an entity class, with the serializer of its type. */
public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}
