// Stand-in for NeoForge's net.neoforged.neoforge.entity.IEntityWithComplexSpawn (the host is not served by any registry): only what the mod uses.
package net.neoforged.neoforge.entity;

import net.minecraft.network.RegistryFriendlyByteBuf;

/** An entity that sends extra data with its spawn packet, read back by the client copy. */
public interface IEntityWithComplexSpawn {
    void writeSpawnData(RegistryFriendlyByteBuf buffer);

    void readSpawnData(RegistryFriendlyByteBuf additionalData);
}
