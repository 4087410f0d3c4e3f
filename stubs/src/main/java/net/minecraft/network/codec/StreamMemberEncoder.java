// Stand-in for Minecraft's net.minecraft.network.codec.StreamMemberEncoder (the host is not served by any registry): only what the mod uses.
package net.minecraft.network.codec;

/** An encoder written as a member of the value: (value, buffer). */
@FunctionalInterface
public interface StreamMemberEncoder<O, T> {
    void encode(T value, O buffer);
}
