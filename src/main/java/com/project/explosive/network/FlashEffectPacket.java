/*
 * Carries a flash effect from server to client as an intensity, a duration, a nuclear flag and a
 * world position. STREAM_CODEC writes and reads these six fields through encode and decode in one
 * fixed order. On the client, handle acts on a packet just when the nuclear flag is set. It queues
 * a call to FlashEffectManager with intensity and duration, then a call to CloudHoleRenderer with
 * the horizontal position and the intensity.
 */
package com.project.explosive.network;

import com.project.explosive.client.CloudHoleRenderer;
import com.project.explosive.client.FlashEffectManager;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Flash effect packet for nuclear detonations.
 */
public class FlashEffectPacket implements CustomPacketPayload {

    /**
     * Identifies this payload on the wire; ModNetwork registers it together with STREAM_CODEC and
     * handle, so the same id must be used on both sides.
     */
    public static final CustomPacketPayload.Type<FlashEffectPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("projectexplosive", "flash_effect"));

    /**
     * Binds the static encode and decode pair; any change to the field order in one must be made
     * in the other, or every later field is read from the wrong bytes.
     */
    public static final StreamCodec<FriendlyByteBuf, FlashEffectPacket> STREAM_CODEC = StreamCodec
            .ofMember(FlashEffectPacket::encode, FlashEffectPacket::decode);

    private final float intensity;
    private final int duration;
    private final boolean isNuclear;
    private final double x;
    private final double y;
    private final double z;

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public FlashEffectPacket(float intensity, int duration, boolean isNuclear) {
        // The position defaults to 0, 0, 0, and handle still passes that origin to
        // CloudHoleRenderer if the nuclear flag is true.
        this(intensity, duration, isNuclear, 0, 0, 0);
    }

    public FlashEffectPacket(float intensity, int duration, boolean isNuclear, double x, double y, double z) {
        this.intensity = intensity;
        this.duration = duration;
        this.isNuclear = isNuclear;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Create a nuclear flash effect packet.
     *
     * @param x explosion X coordinate
     * @param y explosion Y coordinate
     * @param z explosion Z coordinate
     * @return configured flash packet
     */
    public static FlashEffectPacket createNuclearFlash(double x, double y, double z) {
        // The nuclear flag set here is what lets handle act on the packet; a packet built with
        // false is received and dropped.
        return new FlashEffectPacket(
                1.0f,       // Max intensity
                200,        // 10 seconds duration
                true,       // Nuclear flash
                x, y, z
        );
    }

    public float getIntensity() {
        return intensity;
    }

    public int getDuration() {
        return duration;
    }

    public boolean isNuclear() {
        return isNuclear;
    }

    public static FlashEffectPacket decode(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the reads happen as float, int, boolean, then
        // x, y, z, matching encode byte for byte (4 + 4 + 1 + 24 = 33 bytes).
        return new FlashEffectPacket(
                buf.readFloat(),
                buf.readInt(),
                buf.readBoolean(),
                buf.readDouble(),
                buf.readDouble(),
                buf.readDouble()
        );
    }

    public static void encode(FlashEffectPacket msg, FriendlyByteBuf buf) {
        buf.writeFloat(msg.intensity);
        buf.writeInt(msg.duration);
        buf.writeBoolean(msg.isNuclear);
        buf.writeDouble(msg.x);
        buf.writeDouble(msg.y);
        buf.writeDouble(msg.z);
    }

    /**
     * Non-nuclear packets do nothing; the nuclear work is deferred to the client main thread, and
     * the y coordinate is not used.
     */
    public static void handle(FlashEffectPacket msg, IPayloadContext ctx) {
        if (msg.isNuclear) {
            ctx.enqueueWork(() -> {
                FlashEffectManager.triggerFlash(msg.intensity, msg.duration, true);
                CloudHoleRenderer.trigger(msg.x, msg.z, msg.intensity);
            });
        }
    }
}
