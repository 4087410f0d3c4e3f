// Stand-in for Minecraft's net.minecraft.network.protocol.Packet (the host is not served by any registry): only what the mod uses.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
