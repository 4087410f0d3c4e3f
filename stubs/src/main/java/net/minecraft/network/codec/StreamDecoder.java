// Stand-in for Minecraft's net.minecraft.network.codec.StreamDecoder (the host is not served by any registry): only what the mod uses.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamDecoder<I, T> {
    T decode(I buffer);
}
