// Stand-in for Minecraft's net.minecraft.network.codec.StreamEncoder (the host is not served by any registry): only what the mod uses.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamEncoder<O, T> {
    void encode(O buffer, T value);
}
