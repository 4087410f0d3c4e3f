/*
 * Sends particle effects from the server. One path uses vanilla `sendParticles`; the other builds
 * a `ParticleSpawnPacket` and sends it to each player through `ModNetwork`. Counts are scaled by
 * `Config.particleDensityMultiplier`, and particle types are turned into registry id strings
 * cached in a shared concurrent map. The ring, sphere and random-scatter helpers compute positions
 * and call `spawnLongDistanceParticles` once per particle with a count of 1.
 * `spawnUltraLongDistanceParticles` ignores both the config toggle and the distance limit.
 */
package com.project.explosive.util;

import com.project.explosive.Config;
import com.project.explosive.network.ModNetwork;
import com.project.explosive.network.ParticleSpawnPacket;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * 长距离粒子效果工具类
 * 通过网络包把粒子发送给玩家
 */
public class ParticleUtil {

    // 粒子类型名称缓存
    private static final Map<SimpleParticleType, String> particleNameCache = new ConcurrentHashMap<>();

    /**
     * 获取粒子类型的名称
     */
    private static String getParticleTypeName(SimpleParticleType particleType) {
        // `ConcurrentHashMap` stores no null values, so an unregistered type yields null, nothing
        // is cached, and the lookup is retried on the next call.
        return particleNameCache.computeIfAbsent(particleType, pt -> {
            ResourceLocation loc = BuiltInRegistries.PARTICLE_TYPE.getKey(pt);
            return loc != null ? loc.toString() : null;
        });
    }

    /**
     * 发送长距离粒子效果（未开启时退回原版粒子，数量减半）
     * @param level 服务器世界
     * @param particleType 粒子类型（简单粒子）
     * @param x, y, z 聚焦点位置
     * @param count 粒子数量（会根据全局密度调整）
     * @param velocityX, velocityY, velocityZ 速度
     */
    public static void spawnLongDistanceParticles(ServerLevel level, SimpleParticleType particleType,
                                                  double x, double y, double z,
                                                  int count, double velocityX, double velocityY, double velocityZ) {
        // With the feature off, vanilla particles are used with half the count and no density
        // scaling: 10 becomes 5, and 1 stays 1. In this `sendParticles` call the three velocity
        // values fill the x/y/z offset (spread) slots, and 0.01 is the speed.
        if (!Config.enableLongDistanceParticles) {
            level.sendParticles(particleType, x, y, z, Math.max(1, count / 2), velocityX, velocityY, velocityZ, 0.01);
            return;
        }

        String particleTypeName = getParticleTypeName(particleType);
        // An unregistered type sends nothing.
        if (particleTypeName == null) return;

        // 调整粒子数量（最小为1）
        int adjustedCount = Math.max(1, (int)(count * Config.particleDensityMultiplier));

        // One packet instance is built once and sent to every player that passes the distance
        // check.
        ParticleSpawnPacket packet = new ParticleSpawnPacket(
                x, y, z,
                velocityX, velocityY, velocityZ,
                particleTypeName,
                false,
                1.0f,
                adjustedCount
        );

        // 发送给所有附近的玩家（带距离裁剪）
        double maxDistSq = (double) Config.maxParticleDistance * Config.maxParticleDistance;
        List<ServerPlayer> players = level.players();

        for (int p = 0; p < players.size(); p++) {
            ServerPlayer player = players.get(p);
            // Squared distances are compared, so no square root is needed. A limit of 256 blocks
            // becomes 65536.
            if (player.distanceToSqr(x, y, z) > maxDistSq) continue;
            ModNetwork.sendToClient(packet, player);
        }
    }

    /**
     * 发送超远距离粒子效果(无裁剪)
     */
    public static void spawnUltraLongDistanceParticles(ServerLevel level, SimpleParticleType particleType,
                                                       double x, double y, double z,
                                                       int count, double velocityX, double velocityY, double velocityZ) {
        // There is no toggle check and no distance cut, so every player in this level receives the
        // packet.
        String particleTypeName = getParticleTypeName(particleType);
        if (particleTypeName == null) return;

        int adjustedCount = Math.max(1, (int)(count * Config.particleDensityMultiplier));

        ParticleSpawnPacket packet = new ParticleSpawnPacket(
                x, y, z,
                velocityX, velocityY, velocityZ,
                particleTypeName,
                false,
                1.0f,
                adjustedCount
        );

        List<ServerPlayer> players = level.players();
        for (int p = 0; p < players.size(); p++) {
            ModNetwork.sendToClient(packet, players.get(p));
        }
    }

    /**
     * 发送随机分布的远距离粒子效果
     */
    public static void spawnLongDistanceParticlesRandomized(ServerLevel level, SimpleParticleType particleType,
                                                            double x, double y, double z,
                                                            int count, double spread, double velocityY) {
        // Each particle is a separate call with a count of 1, and the floor of 1 in both paths
        // keeps it at 1, so exactly `count` particles go out whatever the density. Offsets lie in
        // [-spread/2, spread/2) for x and z and [0, spread/2) for y, so particles only rise from
        // the base height.
        for (int i = 0; i < count; i++) {
            double offsetX = (level.random.nextDouble() - 0.5) * spread;
            double offsetZ = (level.random.nextDouble() - 0.5) * spread;
            double offsetY = level.random.nextDouble() * spread * 0.5;

            spawnLongDistanceParticles(level, particleType,
                    x + offsetX, y + offsetY, z + offsetZ,
                    1, 0, velocityY, 0);
        }
    }

    /**
     * 发送复杂粒子（数量按全局密度调整）
     */
    public static void spawnLongDistanceComplexParticles(ServerLevel level, ParticleOptions particleType,
                                                         double x, double y, double z,
                                                         int count, double velocityX, double velocityY, double velocityZ) {
        // This always uses vanilla particles and doubles the density-scaled count: count 10 at
        // density 0.5 becomes 5, then 10 are sent. The velocity values again act as spread.
        int adjustedCount = Math.max(1, (int)(count * Config.particleDensityMultiplier));
        level.sendParticles(particleType, x, y, z, adjustedCount * 2, velocityX, velocityY, velocityZ, 0.01);
    }

    /**
     * 生成向外扩散的环形粒子
     */
    public static void spawnParticleRing(ServerLevel level, SimpleParticleType particleType,
                                         double centerX, double centerY, double centerZ,
                                         double radius, int particleCount) {
        // At least 4 points, evenly spaced: 8 points gives a step of 45°. Each point drifts
        // outward at 0.05 and upward at 0.02.
        int adjustedCount = Math.max(4, (int)(particleCount * Config.particleDensityMultiplier));
        double angleStep = 2 * Math.PI / adjustedCount;

        for (int i = 0; i < adjustedCount; i++) {
            double angle = i * angleStep;
            double x = centerX + Math.cos(angle) * radius;
            double z = centerZ + Math.sin(angle) * radius;
            double vx = Math.cos(angle) * 0.05;
            double vz = Math.sin(angle) * 0.05;

            spawnLongDistanceParticles(level, particleType, x, centerY, z, 1, vx, 0.02, vz);
        }
    }

    /**
     * 生成向外扩散的球形粒子
     */
    public static void spawnParticleSphere(ServerLevel level, SimpleParticleType particleType,
                                           double centerX, double centerY, double centerZ,
                                           double radius, int particleCount) {
        // At least 8 particles, each sent through its own call.
        int adjustedCount = Math.max(8, (int)(particleCount * Config.particleDensityMultiplier));

        for (int i = 0; i < adjustedCount; i++) {
            double theta = level.random.nextDouble() * 2 * Math.PI;
            // Taking phi as the acos of a uniform value in [-1,1) spreads points evenly over the
            // sphere surface instead of bunching them at the poles.
            double phi = Math.acos(2 * level.random.nextDouble() - 1);

            double x = centerX + radius * Math.sin(phi) * Math.cos(theta);
            double y = centerY + radius * Math.sin(phi) * Math.sin(theta);
            double z = centerZ + radius * Math.cos(phi);

            // Each velocity is the unit outward direction scaled to 0.1.
            double vx = (x - centerX) / radius * 0.1;
            double vy = (y - centerY) / radius * 0.1;
            double vz = (z - centerZ) / radius * 0.1;

            spawnLongDistanceParticles(level, particleType, x, y, z, 1, vx, vy, vz);
        }
    }
}
