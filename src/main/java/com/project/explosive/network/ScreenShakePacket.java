/*
 * Asks the client to shake the camera with a given intensity and duration, optionally centred on
 * an explosion position. The hasExplosionPos flag decides whether three coordinates are written at
 * all. decode uses the flag to pick the matching constructor, so a packet comes back in the same
 * shape it was sent. handle queues applyScreenShakeOnClient, which checks the local player and the
 * screen-shake setting before calling ScreenShakeManager.
 */
package com.project.explosive.network;

import com.project.explosive.Config;
import com.project.explosive.client.ScreenShakeManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class ScreenShakePacket implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<ScreenShakePacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("projectexplosive", "screen_shake"));

    public static final StreamCodec<FriendlyByteBuf, ScreenShakePacket> STREAM_CODEC = StreamCodec
            .ofMember(ScreenShakePacket::encode, ScreenShakePacket::decode);

    private final float intensity;
    private final int duration;
    private final double explosionX;
    private final double explosionY;
    private final double explosionZ;
    /**
     * Set by the constructor that was used, never from an argument; coordinates are meaningful
     * only when it is true.
     */
    private final boolean hasExplosionPos;

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Positioned shake: the coordinates are sent, and the flag is set to true.
     */
    public ScreenShakePacket(float intensity, int duration, double explosionX, double explosionY, double explosionZ) {
        this.intensity = intensity;
        this.duration = duration;
        this.explosionX = explosionX;
        this.explosionY = explosionY;
        this.explosionZ = explosionZ;
        this.hasExplosionPos = true;
    }

    /**
     * Unpositioned shake: the coordinates are zero placeholders and are not sent on the wire.
     */
    public ScreenShakePacket(float intensity, int duration) {
        this.intensity = intensity;
        this.duration = duration;
        this.explosionX = 0;
        this.explosionY = 0;
        this.explosionZ = 0;
        this.hasExplosionPos = false;
    }

    public static void encode(ScreenShakePacket msg, FriendlyByteBuf buf) {
        buf.writeFloat(msg.intensity);
        buf.writeInt(msg.duration);
        // The flag precedes the coordinates so decode knows whether 24 more bytes follow; a
        // positioned packet is 33 bytes, an unpositioned one 9.
        buf.writeBoolean(msg.hasExplosionPos);

        if (msg.hasExplosionPos) {
            buf.writeDouble(msg.explosionX);
            buf.writeDouble(msg.explosionY);
            buf.writeDouble(msg.explosionZ);
        }
    }

    public static ScreenShakePacket decode(FriendlyByteBuf buf) {
        float intensity = buf.readFloat();
        int duration = buf.readInt();
        boolean hasExplosionPos = buf.readBoolean();

        // Choosing the constructor by the flag restores hasExplosionPos as well, since neither
        // constructor takes it as an argument.
        if (hasExplosionPos) {
            double x = buf.readDouble();
            double y = buf.readDouble();
            double z = buf.readDouble();
            return new ScreenShakePacket(intensity, duration, x, y, z);
        } else {
            return new ScreenShakePacket(intensity, duration);
        }
    }

    /**
     * Fields are passed individually, so the client method does not depend on the packet object.
     */
    public static void handle(ScreenShakePacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            applyScreenShakeOnClient(msg.intensity, msg.duration, msg.hasExplosionPos, msg.explosionX, msg.explosionY, msg.explosionZ);
        });
    }

    /**
     * Client-only because it reads Minecraft and LocalPlayer.
     */
    @OnlyIn(Dist.CLIENT)
    private static void applyScreenShakeOnClient(float intensity, int duration, boolean hasExplosionPos, double explosionX, double explosionY, double explosionZ) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;

        // With no player or with screen shake disabled in Config, the shake is discarded rather
        // than deferred.
        if (player != null && Config.enableScreenShake) {
            // A null position tells ScreenShakeManager that the shake has no source point.
            Vec3 explosionPos = null;
            if (hasExplosionPos) {
                explosionPos = new Vec3(explosionX, explosionY, explosionZ);
            }

            ScreenShakeManager.setScreenShake(intensity, duration, explosionPos);
        }
    }
}
