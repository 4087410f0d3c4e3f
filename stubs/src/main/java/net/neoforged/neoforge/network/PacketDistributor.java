// Stand-in for NeoForge's net.neoforged.neoforge.network.PacketDistributor (the host is not served by any registry): only what the mod uses.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/**
 * Server-to-client sending. Payloads go through the {@link Sender} the host installs for its
 * connections; with none installed no client is connected and nothing is delivered.
 */
public final class PacketDistributor {
    /** Delivers payloads to connected clients (set by the host's network layer). */
    public interface Sender {
        void sendToAllPlayers(CustomPacketPayload payload);

        void sendToPlayer(ServerPlayer player, CustomPacketPayload payload);
    }

    private static Sender sender;

    private PacketDistributor() {}

    public static void setSender(Sender newSender) {
        sender = newSender;
    }

    public static void sendToAllPlayers(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        if (sender == null) {
            return;
        }
        sender.sendToAllPlayers(payload);
        for (CustomPacketPayload extra : payloads) {
            sender.sendToAllPlayers(extra);
        }
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        if (sender == null) {
            return;
        }
        sender.sendToPlayer(player, payload);
        for (CustomPacketPayload extra : payloads) {
            sender.sendToPlayer(player, extra);
        }
    }
}
