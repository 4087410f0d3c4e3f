/*
 * Holds one client-side camera shake at a time plus a separate, slowly easing radiation tremor,
 * all in static state. setScreenShake, called directly or through a ShakeProfile, replaces any
 * running shake. update must run once per tick to count the shake's timer down and ease the
 * radiation level. getShakeOffset and getAngleOffset are read each frame: they sample smooth
 * gradient noise along time and shape it with an attack-then-decay envelope, and the positional
 * offsets are also scaled by distance and view direction captured when the shake started.
 */
package com.project.explosive.client;

import com.project.explosive.Config;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class ScreenShakeManager {
    private static final Random RANDOM = new Random();
    /**
     * Reused result buffers: both getters return these same arrays on every call, so callers must
     * copy the values before the next call overwrites them.
     */
    private static final float[] SHAKE_OFFSET_SCRATCH = new float[3];
    private static final float[] ANGLE_OFFSET_SCRATCH = new float[3];

    /**
     * timer counts down from duration, and timer / duration is the remaining fraction that drives
     * the envelope; intensity already includes the user multiplier.
     */
    private static float intensity = 0.0f;
    private static int duration = 0;
    private static int timer = 0;

    /**
     * The live value chases the target by 10% per update while the target itself decays, so the
     * tremor fades unless setRadiationShake keeps being called.
     */
    private static float radiationShakeIntensity = 0.0f;
    private static float targetRadiationShakeIntensity = 0.0f;

    private static Vec3 explosionPos = Vec3.ZERO;
    private static boolean hasExplosionPos = false;

    /**
     * Random per-shake starting points along each noise axis, so successive shakes follow
     * different noise paths.
     */
    private static float noiseOffsetX = 0;
    private static float noiseOffsetY = 0;
    private static float noiseOffsetZ = 0;
    private static float radiationNoiseTime = 0;

    /**
     * Captured by calculateDirectionalFactors when a shake starts and not refreshed while it runs;
     * the direction is a unit vector unless the player stands within 0.001 of the explosion.
     */
    private static Vec3 playerPos = Vec3.ZERO;
    private static float distanceToExplosion = 0;
    private static Vec3 directionToExplosion = Vec3.ZERO;

    /**
     * Preset pairs of intensity and duration in ticks, passed straight to setScreenShake.
     */
    public enum ShakeProfile {
        EXPLOSION_LIGHT(0.5f, 20),
        EXPLOSION_MEDIUM(1.0f, 30),
        EXPLOSION_HEAVY(2.0f, 45),
        NUCLEAR(3.0f, 60);

        private final float baseIntensity;
        private final int baseDuration;

        ShakeProfile(float intensity, int duration) {
            this.baseIntensity = intensity;
            this.baseDuration = duration;
        }
    }

    /**
     * Starts a new shake instead of adding to a running one, and does nothing when shake is
     * disabled in the config; a null position turns off the distance and direction scaling.
     */
    public static void setScreenShake(float shakeIntensity, int shakeDuration, Vec3 explosionPosition) {
        if (!Config.enableScreenShake) return;

        // 玩家倍率用户可配：与爆炸等级独立，只缩放最终偏移量。
        float userMul = Config.screenShakeIntensityMultiplier;

        intensity = shakeIntensity * userMul;
        // Starting timer at duration makes progress begin at 1.0, where the envelope is 0, so the
        // shake ramps in instead of jumping.
        duration = shakeDuration;
        timer = shakeDuration;

        if (explosionPosition != null) {
            explosionPos = explosionPosition;
            hasExplosionPos = true;
            calculateDirectionalFactors();
        } else {
            hasExplosionPos = false;
            distanceToExplosion = 0;
            directionToExplosion = Vec3.ZERO;
        }

        // Values in [0, 1000) pick a fresh stretch of the noise field for this shake.
        noiseOffsetX = RANDOM.nextFloat() * 1000;
        noiseOffsetY = RANDOM.nextFloat() * 1000;
        noiseOffsetZ = RANDOM.nextFloat() * 1000;
    }

    public static void setScreenShake(ShakeProfile profile, Vec3 explosionPosition) {
        setScreenShake(profile.baseIntensity, profile.baseDuration, explosionPosition);
    }

    private static void calculateDirectionalFactors() {
        // With no player loaded, the previous distance and direction stay as they were.
        if (!hasExplosionPos || Minecraft.getInstance().player == null) return;

        playerPos = Minecraft.getInstance().player.position();
        directionToExplosion = explosionPos.subtract(playerPos);
        distanceToExplosion = (float) directionToExplosion.length();

        if (distanceToExplosion > 0.001f) {
            directionToExplosion = directionToExplosion.normalize();
        }
    }

    public static void setRadiationShake(float radiationLevel) {
        // Maps a radiation level to a target tremor strength; for example, level 10 gives 0.3,
        // which update then eases toward.
        targetRadiationShakeIntensity = radiationLevel * 0.03f;
    }

    public static void update() {
        // Disabling shake in the config clears both the timed shake and the radiation tremor on
        // the next tick.
        if (!Config.enableScreenShake) {
            timer = 0;
            intensity = 0.0f;
            hasExplosionPos = false;
            targetRadiationShakeIntensity = 0.0f;
            radiationShakeIntensity = 0.0f;
            return;
        }

        if (timer > 0) {
            timer--;
            // The last tick of the countdown clears intensity and the position flag, so the
            // getters and hasShake report no timed shake from then on.
            if (timer <= 0) {
                intensity = 0.0f;
                timer = 0;
                hasExplosionPos = false;
            }
        }

        // Example: with a target of 0.3 and a start from rest, one update gives 0.03, and the
        // target then drops to 0.285.
        radiationShakeIntensity += (targetRadiationShakeIntensity - radiationShakeIntensity) * 0.1f;

        if (radiationShakeIntensity > 0.001f) {
            radiationNoiseTime += 0.3f;
        }

        targetRadiationShakeIntensity *= 0.95f;
    }

    public static float[] getShakeOffset() {
        float x = 0.0f;
        float y = 0.0f;
        float z = 0.0f;

        if (timer > 0 && !(intensity <= 0.0f) && duration > 0) {
            float progress = (float) timer / duration;
            // time advances 0.5 per tick and is scaled by 0.7 below, so each noise axis moves 0.35
            // lattice units per tick.
            float time = (duration - timer) * 0.5f;

            float noiseX = gradientNoise(time * 0.7f + noiseOffsetX, 0.0f, 0.0f);
            float noiseY = gradientNoise(0.0f, time * 0.7f + noiseOffsetY, 0.0f);
            float noiseZ = gradientNoise(0.0f, 0.0f, time * 0.7f + noiseOffsetZ);

            // The envelope rises over the first 18% of the duration and then falls off
            // quadratically.
            float currentIntensity = intensity * shakeEnvelope(progress);

            float distanceFactor = 1.0f;
            float directionalFactor = 1.0f;

            if (hasExplosionPos && distanceToExplosion > 0.001f) {
                // Example: at 20 blocks the factor is 1 / (1 + 2) = 0.333, and from 90 blocks on
                // it stays at the 0.1 floor.
                distanceFactor = Math.max(0.1f, 1.0f / (1.0f + distanceToExplosion * 0.1f));

                if (Minecraft.getInstance().player != null) {
                    Vec3 lookDir = Minecraft.getInstance().player.getLookAngle();
                    // The absolute cosine between the view and the explosion direction is mapped
                    // to [0.5, 1]: facing toward or away gives 1, and looking sideways gives 0.5.
                    directionalFactor = Math.abs((float) directionToExplosion.dot(lookDir)) * 0.5f + 0.5f;
                }
            }

            currentIntensity *= distanceFactor * directionalFactor;

            x = noiseX * currentIntensity * 0.5f;
            y = noiseY * currentIntensity * 0.5f;
            z = noiseZ * currentIntensity * 0.2f;

            // Axes aligned with the blast direction get extra amplitude, up to 1.5x vertically and
            // 1.3x horizontally for a full unit component.
            if (hasExplosionPos && distanceToExplosion > 0.001f) {
                y *= (1.0 + Math.abs(directionToExplosion.y) * 0.5);
                x *= (1.0 + Math.abs(directionToExplosion.x) * 0.3f);
                z *= (1.0 + Math.abs(directionToExplosion.z) * 0.3f);
            }
        }

        SHAKE_OFFSET_SCRATCH[0] = x;
        SHAKE_OFFSET_SCRATCH[1] = y;
        SHAKE_OFFSET_SCRATCH[2] = z;
        return SHAKE_OFFSET_SCRATCH;
    }

    /**
     * Returns pitch, yaw and roll in that order. The timed part samples the same noise 100 units
     * further along each axis, so rotation does not move in step with translation, and it ignores
     * distance and view direction.
     */
    public static float[] getAngleOffset() {
        float pitchOffset = 0.0f;
        float yawOffset = 0.0f;
        float rollOffset = 0.0f;

        if (timer > 0 && intensity > 0.0f && duration > 0) {
            float progress = (float) timer / duration;
            float time = (duration - timer) * 0.5f;

            float noiseX = gradientNoise(time * 0.7f + noiseOffsetX + 100.0f, 0.0f, 0.0f);
            float noiseY = gradientNoise(0.0f, time * 0.7f + noiseOffsetY + 100.0f, 0.0f);
            float noiseZ = gradientNoise(0.0f, 0.0f, time * 0.7f + noiseOffsetZ + 100.0f);

            float currentIntensity = intensity * shakeEnvelope(progress);

            pitchOffset += noiseX * currentIntensity * 2.0f;
            yawOffset += noiseY * currentIntensity * 2.0f;
            rollOffset += noiseZ * currentIntensity * 1.0f;
        }

        if (radiationShakeIntensity > 0.001f) {
            // On about one call in ten, a random jerk in [-1, 1) per axis is added, giving
            // irregular kicks instead of a smooth wobble.
            if (RANDOM.nextFloat() < 0.1f) {
                float jerkX = (RANDOM.nextFloat() - 0.5f) * 2.0f;
                float jerkY = (RANDOM.nextFloat() - 0.5f) * 2.0f;
                float jerkZ = (RANDOM.nextFloat() - 0.5f) * 2.0f;

                pitchOffset += jerkX * radiationShakeIntensity * 2.0f;
                yawOffset += jerkY * radiationShakeIntensity * 1.5f;
                rollOffset += jerkZ * radiationShakeIntensity * 1.0f;
            }
        }

        ANGLE_OFFSET_SCRATCH[0] = pitchOffset;
        ANGLE_OFFSET_SCRATCH[1] = yawOffset;
        ANGLE_OFFSET_SCRATCH[2] = rollOffset;
        return ANGLE_OFFSET_SCRATCH;
    }

    /**
     * Example with duration 30: at timer 28, age 0.067 gives k = 0.37 and an envelope of 0.31; at
     * timer 15, (0.5 / 0.82)^2 = 0.37. Both branches meet at 1 when progress is 0.82.
     */
    private static float shakeEnvelope(float progress) {
        float age = 1.0f - progress;
        float attack = 0.18f;
        if (age < attack) {
            float k = age / attack;
            return k * k * (3.0f - 2.0f * k);
        }
        float decay = progress / 0.82f;
        return decay * decay;
    }

    /**
     * Blends gradient dot products from the eight corners of the unit lattice cell around the
     * point. Corner hashes come from a linear mix instead of a permutation table. With the other
     * coordinates at 0, grad sees only the low four bits of the cell index, so the pattern along a
     * single axis repeats every 16 units.
     */
    private static float gradientNoise(float x, float y, float z) {
        int X = (int) Math.floor(x) & 255;
        int Y = (int) Math.floor(y) & 255;
        int Z = (int) Math.floor(z) & 255;

        x -= (float) Math.floor(x);
        y -= (float) Math.floor(y);
        z -= (float) Math.floor(z);

        float u = fade(x);
        float v = fade(y);
        float w = fade(z);

        int A = X + Y * 57 + Z * 101 & 255;
        int B = X + 1 + Y * 57 + Z * 101 & 255;
        int C = X + (Y + 1) * 57 + Z * 101 & 255;
        int D = X + 1 + (Y + 1) * 57 + Z * 101 & 255;
        int E = X + Y * 57 + (Z + 1) * 101 & 255;
        int F = X + 1 + Y * 57 + (Z + 1) * 101 & 255;
        int G = X + (Y + 1) * 57 + (Z + 1) * 101 & 255;
        int H = X + 1 + (Y + 1) * 57 + (Z + 1) * 101 & 255;

        float a = grad(A, x, y, z);
        float b = grad(B, x - 1, y, z);
        float c = grad(C, x, y - 1, z);
        float d = grad(D, x - 1, y - 1, z);
        float e = grad(E, x, y, z - 1);
        float f = grad(F, x - 1, y, z - 1);
        float g = grad(G, x, y - 1, z - 1);
        float h = grad(H, x - 1, y - 1, z - 1);

        float i1 = interpolate(a, b, u);
        float i2 = interpolate(c, d, u);
        float i3 = interpolate(e, f, u);
        float i4 = interpolate(g, h, u);

        float i5 = interpolate(i1, i2, v);
        float i6 = interpolate(i3, i4, v);

        return interpolate(i5, i6, w);
    }

    private static float fade(float t) {
        // Quintic 6t^5 - 15t^4 + 10t^3: it is 0 at t = 0 and 1 at t = 1, with flat first and
        // second derivatives at both ends.
        return t * t * t * (t * (t * 6.0f - 15.0f) + 10.0f);
    }

    private static float interpolate(float a, float b, float blend) {
        // Cosine blend applied to a weight that fade has already eased; a blend of 0.5 gives f =
        // 0.5.
        double theta = blend * Math.PI;
        float f = (float) (1.0f - Math.cos(theta)) * 0.5f;
        return a * (1.0f - f) + b * f;
    }

    private static float grad(int hash, float x, float y, float z) {
        // The low four bits pick two of the offset components as u and v, and bits 0 and 1 flip
        // their signs, so the result is a sum or difference of two of x, y and z.
        int h = hash & 15;
        float u = h < 8 ? x : y;
        float v = h < 4 ? y : h == 12 || h == 14 ? x : z;
        return ((h & 1) == 0 ? u : -u) + ((h & 2) == 0 ? v : -v);
    }

    public static boolean hasShake() {
        // True while a timed shake runs or the radiation tremor is above its 0.001 threshold.
        return (timer > 0 && intensity > 0.0f) || radiationShakeIntensity > 0.001f;
    }

    public static Vec3 getExplosionPos() {
        return explosionPos;
    }

    public static boolean hasExplosionPos() {
        // A position exactly at the world origin is reported as absent, as is any position after a
        // timed shake ends.
        return hasExplosionPos && explosionPos != null && !explosionPos.equals(Vec3.ZERO);
    }
}
