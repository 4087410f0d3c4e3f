package com.project.explosive.network;

import com.project.explosive.client.SkyRingRenderer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server-to-client trigger for a sky ring (the expanding dome over a blast) at a world position
 * with a given strength.
 */
public class SkyRingPacket implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<SkyRingPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("projectexplosive", "sky_ring"));

    public static final StreamCodec<FriendlyByteBuf, SkyRingPacket> STREAM_CODEC = StreamCodec
            .ofMember(SkyRingPacket::encode, SkyRingPacket::decode);

    private final double x, y, z;
    private final float strength;

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public SkyRingPacket(double x, double y, double z, float strength) {
        this.x = x; this.y = y; this.z = z; this.strength = strength;
    }

    public static SkyRingPacket decode(FriendlyByteBuf buf) {
        // Same order as encode: three doubles then a float, 28 bytes in total.
        return new SkyRingPacket(buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readFloat());
    }

    public static void encode(SkyRingPacket p, FriendlyByteBuf buf) {
        buf.writeDouble(p.x); buf.writeDouble(p.y); buf.writeDouble(p.z); buf.writeFloat(p.strength);
    }

    public static void handle(SkyRingPacket p, IPayloadContext ctx) {
        // The ring is added on the client's main thread, where SkyRingRenderer ticks and renders.
        ctx.enqueueWork(() -> SkyRingRenderer.addRing(p.x, p.y, p.z, p.strength));
    }
}
