// Stand-in for Minecraft's net.minecraft.network.codec.StreamCodec (the host is not served by any registry): only what the mod uses.
package net.minecraft.network.codec;

/** Writes values of type V into buffers of type B and reads them back. */
public interface StreamCodec<B, V> extends StreamDecoder<B, V>, StreamEncoder<B, V> {
    static <B, V> StreamCodec<B, V> ofMember(StreamMemberEncoder<B, V> encoder, StreamDecoder<B, V> decoder) {
        return new StreamCodec<>() {
            @Override
            public V decode(B buffer) {
                return decoder.decode(buffer);
            }

            @Override
            public void encode(B buffer, V value) {
                encoder.encode(value, buffer);
            }
        };
    }
}
