/*
 * Server-side splash and sound effect for a blast under water. It first finds the water surface
 * above the blast point, then emits six particle groups: a rising column, a surface ring, a crown,
 * bubbles, mist and splashes. It finishes with three sounds. Counts scale with `scale` and the
 * density multiplier (capped at 1) and are halved-capped in potato mode. Custom splash particles
 * go through `ParticleUtil.spawnLongDistanceParticles`, while bubbles, clouds and vanilla splashes
 * use `sendParticles` directly.
 */
package com.project.explosive.util;

import com.project.explosive.Config;
import com.project.explosive.particle.ModParticles;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

/**
 * 水柱喷射共享视觉 + 音效。
 * 全部为静态，入口为 {@link #spawn}。
 */
public final class WaterJetEffect {

    private WaterJetEffect() {}

    /**
     * Still and flowing water both count, including water held by a waterlogged block, since the
     * fluid state is read.
     */
    public static boolean isInWater(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        FluidState fs = state.getFluidState();
        return fs.getType() == Fluids.WATER || fs.getType() == Fluids.FLOWING_WATER;
    }

    /**
     * 从 (x, y) 向上搜水面，返回水面 y（不含浮点偏移）
     */
    public static double findWaterSurfaceY(ServerLevel level, double x, double y, double z) {
        int bx = Mth.floor(x);
        int bz = Mth.floor(z);
        int by = Mth.floor(y);
        // The scan starts at the floored start block and returns the y of the first non-water
        // block, the block just above the water. Example: water at 60–63 and air at 64 with y=60.4
        // gives 64.0. If the start is not in water, the result is floor(y).
        for (int i = 0; i < 32; i++) {
            BlockPos p = new BlockPos(bx, by + i, bz);
            BlockState s = level.getBlockState(p);
            FluidState fs = s.getFluidState();
            if (fs.getType() != Fluids.WATER && fs.getType() != Fluids.FLOWING_WATER) {
                return by + i + 0d;
            }
        }
        // This fallback is used when all 32 scanned blocks are water.
        return y + 2.0d;
    }

    /**
     * 视觉+音效的水柱喷发。
     * @param scale 缩放系数（影响高度/宽度/粒子数/音量）
     */
    public static void spawn(ServerLevel level, double x, double y, double z, double scale) {
        double surfaceY = findWaterSurfaceY(level, x, y, z);
        // The depth is at least 0.5 and sets the height band the bubbles fill.
        double depth = Math.max(0.5d, surfaceY - y);
        net.minecraft.util.RandomSource rnd = level.random;
        boolean potato = Config.isPotatoMode();
        // Capping at 1 means a multiplier above 1 never adds particles, while a lower multiplier
        // still reduces them.
        double density = Math.min(1.0f, Config.particleDensityMultiplier);

        // 上升水柱（圆柱形）
        int columnCount = (int) (120 * scale * density);
        // At scale 1 and density 1 this is 120 particles, or 60 in potato mode.
        if (potato) columnCount = Math.min(columnCount, 60);
        double columnRadius = 0.6d + 0.4d * scale;
        for (int i = 0; i < columnCount; i++) {
            // The square root spreads points evenly over the disc area instead of clustering them
            // at the centre.
            double r = Math.sqrt(rnd.nextDouble()) * columnRadius;
            double a = rnd.nextDouble() * Math.PI * 2d;
            double px = x + Math.cos(a) * r;
            double pz = z + Math.sin(a) * r;
            double heightFrac = rnd.nextDouble();
            double py = surfaceY + heightFrac * 0.3d;
            double vyBase = 0.8d + 1.5d * scale;
            // Particles rise faster near the axis: at scale 1 the base is 2.3, so the centre gets
            // 2.3–2.6 and the rim, at 60% of the base, gets 1.38–1.68.
            double vy = vyBase * (1.0d - r / columnRadius * 0.4d) + rnd.nextDouble() * 0.3d;
            double vx = Math.cos(a) * 0.08d;
            double vz = Math.sin(a) * 0.08d;
            ParticleUtil.spawnLongDistanceParticles(level,
                    ModParticles.WATER_SPLASH_PARTICLE.get(),
                    px, py, pz, 1, vx, vy, vz);
        }

        // 水面径向扩散环
        int ringCount = (int) (96 * scale * density);
        if (potato) ringCount = Math.min(ringCount, 48);
        double ringRadius = 0.3d * scale;
        double ringSpeed = 0.6d + 0.6d * scale;
        for (int i = 0; i < ringCount; i++) {
            // Angles are evenly spaced around the circle with up to ±0.05 rad of jitter, so the
            // ring has no gaps.
            double a = Math.PI * 2d * i / ringCount + (rnd.nextDouble() - 0.5d) * 0.1d;
            double cosA = Math.cos(a);
            double sinA = Math.sin(a);
            double px = x + cosA * ringRadius;
            double pz = z + sinA * ringRadius;
            double py = surfaceY + rnd.nextDouble() * 0.2d;
            double s = ringSpeed + rnd.nextDouble() * 0.4d;
            double vx = cosA * s;
            double vz = sinA * s;
            double vy = 0.3d + rnd.nextDouble() * 0.5d;
            ParticleUtil.spawnLongDistanceParticles(level,
                    ModParticles.WATER_SPLASH_PARTICLE.get(),
                    px, py, pz, 1, vx, vy, vz);
        }

        // 顶部散开（冠部）
        int crownCount = (int) (60 * scale * density);
        if (potato) crownCount = Math.min(crownCount, 30);
        for (int i = 0; i < crownCount; i++) {
            double a = rnd.nextDouble() * Math.PI * 2d;
            // The tilt from vertical ranges from 0.15π to 0.4π (27° to 72°), and `cos(phi)` gives
            // the upward share of the speed.
            double phi = Math.PI * 0.15d + rnd.nextDouble() * Math.PI * 0.25d;
            double sp = 1.0d + 1.0d * scale + rnd.nextDouble() * 0.5d;
            double vx = Math.sin(phi) * Math.cos(a) * sp;
            double vy = Math.cos(phi) * sp;
            double vz = Math.sin(phi) * Math.sin(a) * sp;
            ParticleUtil.spawnLongDistanceParticles(level,
                    ModParticles.WATER_SPLASH_PARTICLE.get(),
                    x, surfaceY + 0.1d, z, 1, vx, vy, vz);
        }

        // 水下气泡
        int bubbleCount = (int) (40 * scale);
        if (potato) bubbleCount = Math.min(bubbleCount, 20);
        for (int i = 0; i < bubbleCount; i++) {
            double r = rnd.nextDouble() * 1.2d * scale;
            double a = rnd.nextDouble() * Math.PI * 2d;
            double bx = x + Math.cos(a) * r;
            double bz = z + Math.sin(a) * r;
            // Bubbles fill the water between the blast height and the surface.
            double by = y + rnd.nextDouble() * depth;
            level.sendParticles(net.minecraft.core.particles.ParticleTypes.BUBBLE,
                    bx, by, bz, 1, 0, 0.1, 0, 0.1);
        }

        // 上升水柱雾化 cloud
        int mistCount = (int) (30 * scale * density);
        if (potato) mistCount = Math.min(mistCount, 15);
        for (int i = 0; i < mistCount; i++) {
            double a = rnd.nextDouble() * Math.PI * 2d;
            double r = rnd.nextDouble() * columnRadius * 1.5d;
            double mx = x + Math.cos(a) * r;
            double mz = z + Math.sin(a) * r;
            // Mist rises from 0.5 to 0.5+2×scale above the surface.
            double my = surfaceY + 0.5d + rnd.nextDouble() * 2.0d * scale;
            level.sendParticles(net.minecraft.core.particles.ParticleTypes.CLOUD,
                    mx, my, mz, 1,
                    (rnd.nextDouble() - 0.5) * 0.05,
                    0.05 + rnd.nextDouble() * 0.08,
                    (rnd.nextDouble() - 0.5) * 0.05,
                    0.02);
        }

        // 水面溅射粒子
        int splashCount = (int) (40 * scale * density);
        if (potato) splashCount = Math.min(splashCount, 20);
        for (int i = 0; i < splashCount; i++) {
            double a = rnd.nextDouble() * Math.PI * 2d;
            double r = rnd.nextDouble() * columnRadius * 1.2d;
            double sx = x + Math.cos(a) * r;
            double sz = z + Math.sin(a) * r;
            level.sendParticles(net.minecraft.core.particles.ParticleTypes.SPLASH,
                    sx, surfaceY, sz, 1, 0, 0.1, 0, 0.1);
        }

        // 音效
        SoundUtil.playAt(level, x, y, z,
                SoundEvents.GENERIC_EXPLODE.value(), SoundSource.BLOCKS,
                2.0f * (float) scale, 0.3f);
        // Volumes grow linearly with scale, and each pitch gets a further small jitter in
        // `SoundUtil`.
        SoundUtil.playAt(level, x, surfaceY, z,
                SoundEvents.GENERIC_SPLASH, SoundSource.BLOCKS,
                3.0f * (float) scale, 0.6f + level.random.nextFloat() * 0.2f);
        // The ambient water sound plays at the surface with pitch 0.7, also jittered in
        // `SoundUtil`.
        SoundUtil.playAt(level, x, surfaceY, z,
                SoundEvents.WATER_AMBIENT, SoundSource.BLOCKS,
                2.0f * (float) scale, 0.7f);
    }
}
