/*
 * Registers the client-bound payloads with their codecs and handlers, and wraps PacketDistributor
 * for sending. All seven types share one registrar under version "1". Each is registered as
 * play-phase, server-to-client, so none of them can be sent from a client. The two send helpers
 * take any payload, but only registered types can be encoded.
 */
package com.project.explosive.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class ModNetwork {

    public static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // optional() means a connection is not refused when the other side lacks these payloads;
        // the version string is shared by every registration below.
        PayloadRegistrar registrar = event.registrar("1").optional();

        registrar.playToClient(
                ParticleSpawnPacket.TYPE,
                ParticleSpawnPacket.STREAM_CODEC,
                (packet, context) -> ParticleSpawnPacket.handle(packet, context)
        );

        registrar.playToClient(
                ScreenShakePacket.TYPE,
                ScreenShakePacket.STREAM_CODEC,
                (packet, context) -> ScreenShakePacket.handle(packet, context)
        );

        registrar.playToClient(
                FlashEffectPacket.TYPE,
                FlashEffectPacket.STREAM_CODEC,
                (packet, context) -> FlashEffectPacket.handle(packet, context)
        );

        registrar.playToClient(
                RadiationSyncPacket.TYPE,
                RadiationSyncPacket.STREAM_CODEC,
                (packet, context) -> RadiationSyncPacket.handle(packet, context)
        );

        // Sky Ring events:
        registrar.playToClient(
                SkyRingPacket.TYPE,
                SkyRingPacket.STREAM_CODEC,
                (packet, context) -> SkyRingPacket.handle(packet, context)
        );

        registrar.playToClient(
                IcbmBeaconPacket.TYPE,
                IcbmBeaconPacket.STREAM_CODEC,
                (packet, context) -> IcbmBeaconPacket.handle(packet, context)
        );

        registrar.playToClient(
                ShockwaveTriggerPacket.TYPE,
                ShockwaveTriggerPacket.STREAM_CODEC,
                (packet, context) -> ShockwaveTriggerPacket.handle(packet, context)
        );

    }

    /**
     * Sends to every connected player regardless of distance or dimension, so each receiving
     * handler must cope with events far from the local player.
     */
    public static void sendToAllClients(CustomPacketPayload packet) {
        PacketDistributor.sendToAllPlayers(packet);
    }

    /**
     * Note the argument order: PacketDistributor takes the player first, this helper takes the
     * packet first.
     */
    public static void sendToClient(CustomPacketPayload packet, ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, packet);
    }
}
