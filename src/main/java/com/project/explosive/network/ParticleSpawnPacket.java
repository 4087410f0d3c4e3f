/*
 * Sends a request to spawn a burst of particles of a named type at a point with one shared
 * velocity. The packet is built on the server, where the constructor chain fills defaults and
 * clamps the count. It is written by encode and read back by decode, which goes through the same
 * clamping constructor. On the client, handle queues spawnParticleOnClient on the main thread.
 * That method reduces the count for low quality and for distance from the player, resolves the
 * name in the particle registry, and adds the particles with a tiny random spread.
 */
package com.project.explosive.network;

import com.project.explosive.Config;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class ParticleSpawnPacket implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<ParticleSpawnPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("projectexplosive", "particle_spawn"));

    public static final StreamCodec<FriendlyByteBuf, ParticleSpawnPacket> STREAM_CODEC = StreamCodec
            .ofMember(ParticleSpawnPacket::encode, ParticleSpawnPacket::decode);

    private final double x;
    private final double y;
    private final double z;
    private final double velocityX;
    private final double velocityY;
    private final double velocityZ;
    private final String particleTypeName;
    private final boolean windResistant;
    private final float sizeFactor;
    private final int count;
    /**
     * Upper bound for count, enforced in the constructor, so a decoded value of 0 becomes 1 and
     * 10000 becomes 512.
     */
    private static final int MAX_PARTICLES_PER_PACKET = 512;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public ParticleSpawnPacket(double x, double y, double z, double velocityX, double velocityY, double velocityZ,
                               String particleTypeName) {
        // The overloads chain down to the full constructor, supplying windResistant false,
        // sizeFactor 1.0 and count 1 where omitted.
        this(x, y, z, velocityX, velocityY, velocityZ, particleTypeName, false);
    }

    public ParticleSpawnPacket(double x, double y, double z, double velocityX, double velocityY, double velocityZ,
                               String particleTypeName, boolean windResistant) {
        this(x, y, z, velocityX, velocityY, velocityZ, particleTypeName, windResistant, 1.0f);
    }

    /**
     * This overload differs from the boolean one only by the float parameter type, so a literal
     * such as 2.0f selects it.
     */
    public ParticleSpawnPacket(double x, double y, double z, double velocityX, double velocityY, double velocityZ,
                               String particleTypeName, float sizeFactor) {
        this(x, y, z, velocityX, velocityY, velocityZ, particleTypeName, false, sizeFactor);
    }

    public ParticleSpawnPacket(double x, double y, double z, double velocityX, double velocityY, double velocityZ,
                               String particleTypeName, boolean windResistant, float sizeFactor) {

        this(x, y, z, velocityX, velocityY, velocityZ, particleTypeName, windResistant, sizeFactor, 1);
    }

    public ParticleSpawnPacket(double x, double y, double z, double velocityX, double velocityY, double velocityZ,
                               String particleTypeName, boolean windResistant, float sizeFactor, int count) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.velocityX = velocityX;
        this.velocityY = velocityY;
        this.velocityZ = velocityZ;
        this.particleTypeName = particleTypeName;
        this.windResistant = windResistant;
        this.sizeFactor = sizeFactor;
        // Clamping here also covers packets read by decode, because decode builds through this
        // constructor.
        this.count = Mth.clamp(count, 1, MAX_PARTICLES_PER_PACKET);
    }

    public static void encode(ParticleSpawnPacket msg, FriendlyByteBuf buf) {
        buf.writeDouble(msg.x);
        buf.writeDouble(msg.y);
        buf.writeDouble(msg.z);
        buf.writeDouble(msg.velocityX);
        buf.writeDouble(msg.velocityY);
        buf.writeDouble(msg.velocityZ);
        buf.writeUtf(msg.particleTypeName);
        buf.writeBoolean(msg.windResistant);
        buf.writeFloat(msg.sizeFactor);
        // The count is a VarInt, so the usual values up to 127 take a single byte.
        buf.writeVarInt(msg.count);
    }

    /**
     * Fields are read into locals in exactly the order encode wrote them before the constructor is
     * called.
     */
    public static ParticleSpawnPacket decode(FriendlyByteBuf buf) {
        double x = buf.readDouble();
        double y = buf.readDouble();
        double z = buf.readDouble();
        double velocityX = buf.readDouble();
        double velocityY = buf.readDouble();
        double velocityZ = buf.readDouble();
        String particleTypeName = buf.readUtf();
        boolean windResistant = buf.readBoolean();
        float sizeFactor = buf.readFloat();
        int count = buf.readVarInt();

        return new ParticleSpawnPacket(x, y, z, velocityX, velocityY, velocityZ, particleTypeName, windResistant,
                sizeFactor, count);
    }

    /**
     * Network handlers run off the main thread; enqueueWork moves the client world access onto it.
     */
    public static void handle(ParticleSpawnPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            spawnParticleOnClient(msg);
        });
    }

    /**
     * Client-only, since it touches Minecraft and ClientLevel; the dedicated server never calls
     * it.
     */
    @OnlyIn(Dist.CLIENT)
    @SuppressWarnings({"rawtypes"})
    private static void spawnParticleOnClient(ParticleSpawnPacket msg) {
        Minecraft mc = Minecraft.getInstance();

        // With no loaded level there is nowhere to add particles, so the packet is dropped.
        if (mc.level == null) {
            return;
        }

        int spawnCount = msg.count;

        if (Config.qualityMode == Config.QualityMode.POTATO) {
            // Integer halving with a floor of 1, for example 5 becomes 2 and 1 stays 1.
            spawnCount = Math.max(1, spawnCount / 2);
        }

        // Distance scaling needs the player's position and is skipped for single particles, which
        // cannot be reduced further.
        if (mc.player != null && spawnCount > 1) {
            double dx = msg.x - mc.player.getX();
            double dy = msg.y - mc.player.getY();
            double dz = msg.z - mc.player.getZ();

            double distSquared = dx * dx + dy * dy + dz * dz;
            final double LOD_NEAR = 64.0;
            final double LOD_FAR = 320.0;

            // Comparing squared distances avoids a square root for the common near case; within 64
            // blocks the count is untouched.
            if (distSquared > LOD_NEAR * LOD_NEAR) {
                double dist = Math.sqrt(distSquared);
                // The scale falls linearly from 1.0 at 64 blocks to 0.3 at 320 blocks and stays at
                // 0.3 beyond that; at 192 blocks it is 1 - (128 / 256) * 0.7 = 0.65, so 100
                // particles become 65.
                float scale = (float) Mth.clamp(1.0 - (dist - LOD_NEAR) / (LOD_FAR - LOD_NEAR) * 0.7, 0.3, 1.0);
                spawnCount = Math.max(1, Math.round(spawnCount * scale));
            }
        }

        // ResourceLocation.parse treats a name with no namespace as minecraft and throws on
        // characters it does not allow.
        ResourceLocation particleLocation = ResourceLocation.parse(msg.particleTypeName);

        // Attempt to resolve the particle type via registry. In 1.21 the
        // global PARTICLE_TYPE registry is typed so this returns a
        // ParticleType<?>; we cast to SimpleParticleType to keep the
        // ClientLevel#addParticle call type-safe.
        ParticleType<?> particleType = BuiltInRegistries.PARTICLE_TYPE.get(particleLocation);

        // An unregistered name does not pass this instanceof check, and neither do particle types
        // that need extra options, so both end in the silent branch.
        if (particleType instanceof SimpleParticleType) {
            SimpleParticleType simple = (SimpleParticleType) particleType;
            java.util.concurrent.ThreadLocalRandom tlr = java.util.concurrent.ThreadLocalRandom.current();
            for (int i = 0; i < spawnCount; i++) {
                // Offsets are drawn in -0.5 to 0.5 and scaled by 0.02, keeping each particle
                // within 0.01 blocks of the target on every axis.
                double jitterScale = 0.02;
                double jx = tlr.nextDouble() - 0.5;
                double jy = tlr.nextDouble() - 0.5;
                double jz = tlr.nextDouble() - 0.5;

                // The first particle lands exactly on the requested point, so a count of 1
                // reproduces it with no offset.
                if (i == 0) {
                    jx = jy = jz = 0.0;
                }

                double spawnX = msg.x + jx * jitterScale;
                double spawnY = msg.y + jy * jitterScale;
                double spawnZ = msg.z + jz * jitterScale;

                // The true flag selects the always-render form of addParticle, and every particle
                // in the burst gets the same velocity.
                mc.level.addParticle(simple, true, spawnX, spawnY, spawnZ, msg.velocityX, msg.velocityY, msg.velocityZ);
            }
        } else {
            // Unknown or non-simple particle types are silently ignored.
            return;
        }
    }
}
