/*
 * Sends a map from player UUID to a float radiation level to the client, which hands it to the
 * radiation overlay. encode writes the entry count and then one UUID and float pair per entry, in
 * map iteration order. decode rebuilds the pairs into a fresh HashMap, and handle passes that map
 * to RadiationOverlayRenderer on the main thread.
 */
package com.project.explosive.network;

import com.project.explosive.client.RadiationOverlayRenderer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * S->C packet for syncing client radiation levels.
 * Updates the client radiation overlay.
 */
public class RadiationSyncPacket implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<RadiationSyncPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("projectexplosive", "radiation_sync"));

    public static final StreamCodec<FriendlyByteBuf, RadiationSyncPacket> STREAM_CODEC = StreamCodec
            .ofMember(RadiationSyncPacket::encode, RadiationSyncPacket::decode);

    /**
     * Stored as the reference given to the constructor, so on the sending side later changes to
     * that map before encoding would be sent.
     */
    private final Map<UUID, Float> radiationLevels;

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public RadiationSyncPacket(Map<UUID, Float> radiationLevels) {
        this.radiationLevels = radiationLevels;
    }

    public static void encode(RadiationSyncPacket msg, FriendlyByteBuf buf) {
        // The count is written first so decode knows how many pairs follow; an empty map encodes
        // as just a zero.
        buf.writeInt(msg.radiationLevels.size());
        for (Map.Entry<UUID, Float> entry : msg.radiationLevels.entrySet()) {
            buf.writeUUID(entry.getKey());
            // Each value is unboxed to a primitive float here, so the map must not hold null
            // values.
            buf.writeFloat(entry.getValue());
        }
    }

    public static RadiationSyncPacket decode(FriendlyByteBuf buf) {
        int size = buf.readInt();
        Map<UUID, Float> radiationLevels = new HashMap<>();
        for (int i = 0; i < size; i++) {
            UUID playerId = buf.readUUID();
            float radiation = buf.readFloat();
            // Should a UUID appear twice, put keeps the later value.
            radiationLevels.put(playerId, radiation);
        }
        return new RadiationSyncPacket(radiationLevels);
    }

    public static void handle(RadiationSyncPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            RadiationOverlayRenderer.updateRadiationLevels(msg.radiationLevels);
        });
    }
}
