/*
 * Tells the client to start a shockwave effect at a world point with a given strength, by calling
 * ShockwaveShader on the main thread. The packet is encoded as three doubles and a float, 28 bytes
 * in total, and decode reads them back in the same order.
 */
package com.project.explosive.network;

import com.project.explosive.client.ShockwaveShader;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class ShockwaveTriggerPacket implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<ShockwaveTriggerPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("projectexplosive", "shockwave_trigger"));

    public static final StreamCodec<FriendlyByteBuf, ShockwaveTriggerPacket> STREAM_CODEC = StreamCodec
            .ofMember(ShockwaveTriggerPacket::encode, ShockwaveTriggerPacket::decode);

    private final double x, y, z;
    private final float strength;

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public ShockwaveTriggerPacket(double x, double y, double z, float strength) {
        this.x = x; this.y = y; this.z = z; this.strength = strength;
    }

    public static ShockwaveTriggerPacket decode(FriendlyByteBuf buf) {
        // Arguments are evaluated left to right, so x, y and z are read before strength, matching
        // encode.
        return new ShockwaveTriggerPacket(buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readFloat());
    }

    public static void encode(ShockwaveTriggerPacket p, FriendlyByteBuf buf) {
        buf.writeDouble(p.x); buf.writeDouble(p.y); buf.writeDouble(p.z); buf.writeFloat(p.strength);
    }

    public static void handle(ShockwaveTriggerPacket p, IPayloadContext ctx) {
        // The shader call is deferred from the network thread to the client main thread.
        ctx.enqueueWork(() -> ShockwaveShader.trigger(p.x, p.y, p.z, p.strength));
    }
}
