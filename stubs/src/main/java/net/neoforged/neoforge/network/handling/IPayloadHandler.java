// Stand-in for NeoForge's net.neoforged.neoforge.network.handling.IPayloadHandler (the host is not served by any registry): only what the mod uses.
package net.neoforged.neoforge.network.handling;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

@FunctionalInterface
public interface IPayloadHandler<T extends CustomPacketPayload> {
    void handle(T payload, IPayloadContext context);
}
