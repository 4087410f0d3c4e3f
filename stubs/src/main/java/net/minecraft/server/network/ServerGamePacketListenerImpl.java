// Stand-in for Minecraft's net.minecraft.server.network.ServerGamePacketListenerImpl (the host is not served by any registry): only what the mod uses.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

/** A server player's connection: packets sent to the player wait here until the host delivers them. */
public class ServerGamePacketListenerImpl {
    private final List<Packet<?>> outgoing = new ArrayList<>();

    public ServerGamePacketListenerImpl(ServerPlayer player) {
    }

    public void send(Packet<?> packet) {
        synchronized (outgoing) {
            outgoing.add(packet);
        }
    }

    /** Hands the packets sent since the last call to the host, in order. */
    public List<Packet<?>> takeSentPackets() {
        synchronized (outgoing) {
            List<Packet<?>> packets = new ArrayList<>(outgoing);
            outgoing.clear();
            return packets;
        }
    }
}
