// Stand-in for Minecraft's net.minecraft.network.protocol.common.custom.CustomPacketPayload (the host is not served by any registry): only what the mod uses.
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.ResourceLocation;

/** A mod payload sent over the custom-payload channel, named by its type's id. */
public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    record Type<T extends CustomPacketPayload>(ResourceLocation id) {
    }
}
