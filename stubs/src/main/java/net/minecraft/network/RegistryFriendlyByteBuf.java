// Stand-in for Minecraft's net.minecraft.network.RegistryFriendlyByteBuf (the host is not served by any registry): only what the mod uses.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

/** The buffer used for play-phase data (entity spawn data, payloads). */
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    public RegistryFriendlyByteBuf(ByteBuf source) {
        super(source);
    }
}
