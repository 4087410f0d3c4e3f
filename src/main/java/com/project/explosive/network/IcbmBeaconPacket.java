package com.project.explosive.network;

import com.project.explosive.client.IcbmBeaconRenderer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server-to-client position beacon of an ICBM in flight: entity id, position, velocity, whether
 * it has exploded, and its warhead id. Lets clients draw the missile's trail at any distance.
 */
public class IcbmBeaconPacket implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<IcbmBeaconPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("projectexplosive", "icbm_beacon"));

    /**
     * encode and decode must keep the same field order. Each packet is 57 bytes: int 4, six
     * doubles of 8 each, boolean 1, int 4.
     */
    public static final StreamCodec<FriendlyByteBuf, IcbmBeaconPacket> STREAM_CODEC = StreamCodec
            .ofMember(IcbmBeaconPacket::encode, IcbmBeaconPacket::decode);

    private final int entityId;
    private final double x, y, z;
    private final double vx, vy, vz;
    private final boolean exploded;
    private final int warheadId;

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public IcbmBeaconPacket(int entityId, double x, double y, double z,
                            double vx, double vy, double vz, boolean exploded, int warheadId) {
        this.entityId = entityId;
        this.x = x; this.y = y; this.z = z;
        this.vx = vx; this.vy = vy; this.vz = vz;
        this.exploded = exploded;
        this.warheadId = warheadId;
    }

    public static IcbmBeaconPacket decode(FriendlyByteBuf buf) {
        // Arguments evaluate left to right, matching encode.
        return new IcbmBeaconPacket(buf.readInt(),
                buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readBoolean(), buf.readInt());
    }

    public static void encode(IcbmBeaconPacket p, FriendlyByteBuf buf) {
        buf.writeInt(p.entityId);
        buf.writeDouble(p.x); buf.writeDouble(p.y); buf.writeDouble(p.z);
        buf.writeDouble(p.vx); buf.writeDouble(p.vy); buf.writeDouble(p.vz);
        buf.writeBoolean(p.exploded);
        buf.writeInt(p.warheadId);
    }

    public static void handle(IcbmBeaconPacket p, IPayloadContext ctx) {
        // IcbmBeaconRenderer keeps its beacons in an unlocked map, so the update must run on the
        // client's main thread.
        ctx.enqueueWork(() -> IcbmBeaconRenderer.update(p.entityId, p.x, p.y, p.z,
                p.vx, p.vy, p.vz, p.exploded, p.warheadId));
    }
}
