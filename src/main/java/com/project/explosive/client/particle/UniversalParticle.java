/*
 * Drives client-side smoke, flame, spark, ember, dust, splash and mushroom-cloud particles, one
 * class for every variant of the ParticleType enum, with each nested provider building a particle
 * and passing it to FastParticles.spawn instead of returning it. The constructor rolls lifetime,
 * size, color, friction and gravity per variant. tick() then applies drag, a wind shared through
 * static fields, fire turbulence, a color ramp from an initial to a target color and per-variant
 * alpha fades before moving the particle. Mushroom stem and cap puffs also join a static list of
 * cloud tracks, so puffs of one cloud share an axis and a top altitude that drive their shading
 * and the culling of stray puffs far below the top. The render hooks adjust glow, flame swelling
 * and blending, and onEngineCleared resets all static state.
 */
package com.project.explosive.client.particle;

import com.project.explosive.client.particle.fast.FastParticle;
import com.project.explosive.client.particle.fast.FastParticleEngine;
import com.project.explosive.client.particle.fast.FastParticles;
import com.project.explosive.client.particle.fast.FastRenderType;

import java.util.ArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Extends FastParticle, whose inherited fields (age, lifetime, quadSize, rCol/gCol/bCol, alpha,
 * friction, gravity, xd/yd/zd) are seeded per variant in the constructor and rewritten each tick.
 */
public class UniversalParticle extends FastParticle {

    /**
     * Kept so tick() can pick the sprite for the current age again at the end of every tick.
     */
    private final SpriteSet sprites;
    /**
     * Fixed at construction by the provider. Every branch in the constructor, tick() and the
     * render hooks keys off this value.
     */
    private final ParticleType type;
    private boolean isExplosionParticle = false;

    /**
     * Start of the color ramp. Cases that do not set these get them copied from the rolled
     * rCol/gCol/bCol after the switch, so they always hold the particle's first color.
     */
    private float initialRed;
    private float initialGreen;
    private float initialBlue;
    /**
     * End of the color ramp. One of the assign* helpers rolls it once, on the first tick that
     * needs it (FIRE_SMOKE does it in the constructor), and it is zero before then. The mushroom
     * palette reads only the average of the three.
     */
    private float targetRed;
    private float targetGreen;
    private float targetBlue;
    /**
     * Guards the one-time roll of the target color, so the random target is not redrawn every
     * tick. FIRE_SMOKE sets this in its constructor case because it picks its target there.
     */
    private boolean colorsCalculated = false;
    /**
     * Per-particle multiplier in [0.5, 1.5) on wind push and fire eddy strength, so neighbouring
     * particles drift at different speeds.
     */
    private float windSpeedFactor;

    /**
     * Shared by fire eddies, flame sway, light flicker, ember pulse and flame size shiver, which
     * keeps each particle's oscillations out of step with its neighbours'.
     */
    private float turbulencePhase;

    // 1.0 normally; lowered for mushroom cloud particles far from the cloud's axis as they
    // fall between 120 and 165 blocks below the cloud's front.
    private float wakeFade = 1.0F;

    // The mushroom cloud this particle belongs to, so every puff of a cloud shares one axis
    // and one front altitude.
    private MushroomCloudTrack cloud;

    // Per-particle multiply of the mushroom cloud shade, so puffs vary gently instead of
    // looking like rigid layers.
    private float mushShade = 1.0F;

    /**
     * Static, so one setting applies to every live particle at once. The setter keeps it within
     * [0, 5], and onEngineCleared resets it to 1.
     */
    private static float globalWindSpeedMultiplier = 1.0F;
    /**
     * Kept as a unit vector by the setter. tick() reads only its x and z, so wind never pushes
     * vertically.
     */
    private static Vec3 globalWindDirection = new Vec3(-1.0, 0.0, 0.0);

    // A mushroom cloud's own column and leading edge, SHARED by all of its particles.
    static final class MushroomCloudTrack {
        /**
         * Horizontal axis position, eased toward each joining spawn by noteMushroomSpawn.
         */
        double axisX;
        double axisZ;
        /**
         * Highest spawn altitude seen for this cloud. It is only ever raised.
         */
        double frontY;
        /**
         * Game time of the latest spawn that joined this track, used to expire it.
         */
        long lastSpawnTick;
    }

    /**
     * Client-wide registry of live cloud tracks, scanned linearly on every mushroom spawn, and the
     * cap below keeps that scan short. Particles hold a direct reference, so a track dropped from
     * the list keeps working for the puffs that already hold it.
     */
    private static final ArrayList<MushroomCloudTrack> activeClouds = new ArrayList<>();

    // Particles within 150 blocks horizontally of a tracked cloud's axis join that cloud.
    private static final double MERGE_RADIUS_SQ = 150.0 * 150.0;

    private static final int MAX_TRACKED_CLOUDS = 16;

    // Returns this particle's cloud track: the nearest active cloud within MERGE_RADIUS_SQ, else
    // a new cloud. The axis drifts slowly toward each new spawn and frontY follows the highest
    // spawn. Clouds with no spawn for more than 60 ticks are forgotten.
    private static MushroomCloudTrack noteMushroomSpawn(Level level, double x, double y, double z) {
        // Expiry uses the level's game time, so a track survives while spawns keep arriving at
        // least every 60 ticks. A track last stamped at tick 1000 is dropped by the first call
        // after tick 1060.
        long now = level.getGameTime();
        activeClouds.removeIf(c -> now - c.lastSpawnTick > 60L);

        MushroomCloudTrack best = null;
        // Starting from the merge radius means only tracks strictly inside 150 blocks can win, and
        // among several in range the closest one wins.
        double bestDistSq = MERGE_RADIUS_SQ;
        for (int i = 0; i < activeClouds.size(); i++) {
            MushroomCloudTrack c = activeClouds.get(i);
            // Horizontal-only distance
            double dx = x - c.axisX, dz = z - c.axisZ;
            double d2 = dx * dx + dz * dz;
            // Example: a track at axis (0, 0) and a spawn at x 90, z 120 give d2 = 8100 + 14400 =
            // 22500, which is not below the radius, so a new track is started at the spawn.
            if (d2 < bestDistSq) {
                bestDistSq = d2;
                best = c;
            }
        }
        if (best == null) {
            best = new MushroomCloudTrack();
            best.axisX = x;
            best.axisZ = z;
            best.frontY = y;
            // The new track starts with its axis and front at this spawn, so the first puff of a
            // cloud defines it.
            if (activeClouds.size() < MAX_TRACKED_CLOUDS) activeClouds.add(best);
            // over the cap: an untracked cloud still works (each particle is its own cloud)
        } else {
            // glide, don't chase: the axis moves 2% toward each new spawn
            best.axisX += (x - best.axisX) * 0.02;
            best.axisZ += (z - best.axisZ) * 0.02;
            // The front only rises, so a low stem spawn never pulls it down. Cap shading and wake
            // culling both measure depth from this highest point.
            if (y > best.frontY) best.frontY = y;
        }
        // Both new and joined tracks are stamped, which keeps a busy cloud from expiring.
        best.lastSpawnTick = now;
        return best;
    }

    public static void setGlobalWindSpeedMultiplier(float multiplier) {
        // Clamps to [0, 5]: 7.0 becomes 5.0, and -1.0 becomes 0.0, which stops all wind push
        // without touching any other motion.
        globalWindSpeedMultiplier = Math.max(0.0F, Math.min(5.0F, multiplier));
    }

    public static float getGlobalWindSpeedMultiplier() {
        return globalWindSpeedMultiplier;
    }

    public static void setGlobalWindDirection(Vec3 direction) {
        // Normalizing means strength comes only from the multiplier. Because tick() uses only x
        // and z, a tilted input such as (1, 1, 0) pushes horizontally at about 0.707 of full
        // strength.
        globalWindDirection = direction.normalize();
    }

    public static Vec3 getGlobalWindDirection() {
        return globalWindDirection;
    }

    // Resets cloud tracking and wind state when the particle engine is cleared.
    public static void onEngineCleared() {
        // With the list empty, the next mushroom spawn starts a fresh track, while particles still
        // holding old tracks keep using them.
        activeClouds.clear();
        globalWindSpeedMultiplier = 1.0F;
        globalWindDirection = new Vec3(-1, 0, 0);
    }

    public enum ParticleType {
        /**
         * Selects every per-variant setting. A new constant needs its own constructor case,
         * because the default case sets no lifetime, size or color of its own.
         */
        SMOKE, EXPLOSION_SMOKE, SMOKE2, SMOKE3, SMOKE_BIG, SMOKE_BIG_SHORT, SMOKE3_BIG, SECONDARY_SHOCKWAVE, WATER_SPLASH, MUSHROOM_CLOUD_STEM, MUSHROOM_CLOUD_CAP, SPARK, EMBER, DUST, FIRE_SMOKE, SMALL_FIRE, FIRE_FLAME, CRATER_SMOKE, TRAIL_SMOKE, WHITE_SHORT
    }

    /**
     * Construction order matters: first the random wind factor, phase and shade, then cloud
     * registration, then the per-type switch. After that, two exclusion lists fill in initial
     * colors and zero gravity, and last the passed velocity is written, with TRAIL_SMOKE's
     * vertical part cleared.
     */
    protected UniversalParticle(ClientLevel level, double xCoord, double yCoord, double zCoord, SpriteSet spriteSet, double xd, double yd, double zd, ParticleType type) {
        super(level, xCoord, yCoord, zCoord, xd, yd, zd);
        this.type = type;
        this.sprites = spriteSet;

        // nextFloat is in [0, 1), so the factor lies in [0.5, 1.5).
        this.windSpeedFactor = 0.5F + level.random.nextFloat();

        this.turbulencePhase = level.random.nextFloat() * 6.283F;  // random phase in radians

        // Base shade for mushroom cloud particles
        this.mushShade = 0.72F + level.random.nextFloat() * 0.4F;

        // Each stem and cap spawn passes through noteMushroomSpawn, so spawning itself moves the
        // shared axis and front that later puffs of the same cloud read.
        if (type == ParticleType.MUSHROOM_CLOUD_CAP || type == ParticleType.MUSHROOM_CLOUD_STEM) {
            this.cloud = noteMushroomSpawn(level, xCoord, yCoord, zCoord);
        }
        if (type == ParticleType.MUSHROOM_CLOUD_CAP && this.cloud != null) {
            // the further below the cloud's front (up to 80 blocks), the darker the cap puff
            float depth = (float) (this.cloud.frontY - yCoord);
            // Example: a depth of 40 gives top = 0.5 and a factor of 0.62 + 0.275 = 0.895, depth 0
            // gives 1.17, and a depth of 80 or more gives 0.62. The front already includes this
            // spawn, so the depth is never negative.
            float top = 1.0F - Math.max(0.0F, Math.min(1.0F, depth / 80.0F));
            this.mushShade *= 0.62F + 0.55F * top;
        }

        this.hasPhysics = true;

        // Each case rolls a lifetime in ticks, a friction applied to velocity every tick, a base
        // size and a color. A gravity set here survives only for the types named in the second
        // list after the switch.
        switch (type) {
            case SMOKE:
                this.lifetime = 200 + level.random.nextInt(80);
                this.friction = 0.96F;
                this.quadSize = 0.75F + level.random.nextFloat() * 2.0F;
                // SMOKE lives 200 to 279 ticks. A brightness of 0.3 gives a warm grey of (0.324,
                // 0.3, 0.258).
                float brightness = 0.18F + level.random.nextFloat() * 0.3F;
                this.rCol = brightness * 1.08F;
                this.gCol = brightness;
                this.bCol = brightness * 0.86F;
                this.alpha = 0.9F;
                break;
            case EXPLOSION_SMOKE:
                // Lives 160 to 219 ticks. It starts orange and, with tick()'s default timing,
                // ramps to grey from age 28 to 128, before its fade begins at 65% of life.
                this.lifetime = 160 + level.random.nextInt(60);
                this.friction = 0.96F;
                this.quadSize = 0.75F + level.random.nextFloat() * 2.5F;
                this.initialRed = 0.9F + level.random.nextFloat() * 0.1F;
                this.initialGreen = 0.3F + level.random.nextFloat() * 0.2F;
                this.initialBlue = level.random.nextFloat() * 0.1F;
                this.rCol = initialRed;
                this.gCol = initialGreen;
                this.bCol = initialBlue;
                this.alpha = 1.0F;
                this.isExplosionParticle = true;
                break;
            case SMOKE2:
                // Short (30 to 50 ticks) and faint at alpha 0.28, so overlapping puffs build up
                // density gradually.
                this.lifetime = 30 + level.random.nextInt(21);
                this.friction = 0.95F;
                this.quadSize = 0.8F + level.random.nextFloat() * 1.7F;
                float brightness2 = 0.08F + level.random.nextFloat() * 0.18F;
                this.rCol = brightness2;
                this.gCol = brightness2;
                this.bCol = brightness2;
                this.alpha = 0.28F;
                break;
            case SMOKE3:
                this.lifetime = 50 + level.random.nextInt(90);
                this.friction = 0.92F;
                this.quadSize = 0.5F + level.random.nextFloat() * 2.25F;
                float darkness = 0.03F + level.random.nextFloat() * 0.1F;
                this.rCol = darkness;
                this.gCol = darkness;
                this.bCol = darkness;
                this.alpha = 0.95F;
                break;
            case SMOKE_BIG:
                // The longest-lived variant, at 900 to 1199 ticks. tick() gives it a tenth of the
                // normal wind push, so it hangs in place.
                this.lifetime = 900 + level.random.nextInt(300);
                this.friction = 0.96F;
                this.quadSize = 2.25F + level.random.nextFloat() * 6.0F;
                float brightnessBig = 0.15F + level.random.nextFloat() * 0.2F;
                this.rCol = brightnessBig;
                this.gCol = brightnessBig;
                this.bCol = brightnessBig;
                this.alpha = 0.9F;
                break;
            case SMOKE_BIG_SHORT:
                this.lifetime = 100 + level.random.nextInt(60);
                this.friction = 0.96F;
                this.quadSize = 2.25F + level.random.nextFloat() * 6.0F;
                float brightnessShort = 0.15F + level.random.nextFloat() * 0.2F;
                this.rCol = brightnessShort;
                this.gCol = brightnessShort;
                this.bCol = brightnessShort;
                this.alpha = 0.9F;
                break;
            case SMOKE3_BIG:
                this.lifetime = 300 + level.random.nextInt(200);
                this.friction = 0.92F;
                this.quadSize = 1.5F + level.random.nextFloat() * 6.75F;
                float darknessBig = 0.03F + level.random.nextFloat() * 0.1F;
                this.rCol = darknessBig;
                this.gCol = darknessBig;
                this.bCol = darknessBig;
                this.alpha = 0.95F;
                break;
            case SECONDARY_SHOCKWAVE:
                // Lasts only 6 to 10 ticks, and tick() fades its alpha linearly to zero over that
                // span.
                this.lifetime = 6 + level.random.nextInt(5);
                this.friction = 0.96F;
                this.quadSize = 1.5F + level.random.nextFloat() * 1.0F;
                this.rCol = 1.0F;
                this.gCol = 1.0F;
                this.bCol = 1.0F;
                this.alpha = 0.7F;
                break;
            case WATER_SPLASH:
                this.lifetime = 40 + level.random.nextInt(25);
                this.friction = 0.94F;
                this.quadSize = 1.8F + level.random.nextFloat() * 2.2F;
                float blueIntensity = 0.7F + level.random.nextFloat() * 0.3F;
                this.rCol = 0.1F * blueIntensity;
                this.gCol = 0.5F * blueIntensity;
                this.bCol = blueIntensity;
                this.alpha = 0.9F;
                // Kept by the gravity list below. tick() subtracts 0.04 × 0.2 = 0.008 from yd each
                // tick, so splashes arc and fall.
                this.gravity = 0.2F;
                break;
            case MUSHROOM_CLOUD_STEM:
                // The rolled start color shows only until the first tick, when
                // applyMushroomHeatColor overwrites rCol, gCol and bCol from age, and the same
                // holds for the cap.
                this.lifetime = 200 + level.random.nextInt(120);
                this.friction = 0.95F;
                this.quadSize = 3.5F + level.random.nextFloat() * 5.0F;
                this.initialRed = 1.0F;
                this.initialGreen = 0.72F + level.random.nextFloat() * 0.20F;
                this.initialBlue = 0.02F + level.random.nextFloat() * 0.04F;
                this.rCol = initialRed;
                this.gCol = initialGreen;
                this.bCol = initialBlue;
                this.alpha = 0.96F;
                this.isExplosionParticle = true;
                this.gravity = 0.0F;
                break;
            case MUSHROOM_CLOUD_CAP:
                this.lifetime = 240 + level.random.nextInt(140);
                this.friction = 0.95F;
                this.quadSize = 4.5F + level.random.nextFloat() * 5.5F;
                this.initialRed = 0.62F + level.random.nextFloat() * 0.14F;
                this.initialGreen = 0.48F + level.random.nextFloat() * 0.12F;
                this.initialBlue = 0.36F + level.random.nextFloat() * 0.10F;
                this.rCol = initialRed;
                this.gCol = initialGreen;
                this.bCol = initialBlue;
                this.alpha = 0.86F;
                this.isExplosionParticle = true;
                this.gravity = 0.0F;
                break;
            case SPARK:
                // Lives 15 to 25 ticks with strong drag (0.88). Its ramp (from age 5 over 15
                // ticks) is unfinished on short sparks: at lifetime 15 the progress reaches only
                // 10/15, eased to about 0.89.
                this.lifetime = 15 + level.random.nextInt(11);
                this.friction = 0.88F;
                this.quadSize = 0.30F + level.random.nextFloat() * 0.50F;
                this.rCol = 1.0F;
                this.gCol = 0.75F + level.random.nextFloat() * 0.15F;
                this.bCol = 0.15F + level.random.nextFloat() * 0.2F;
                this.initialRed = rCol;
                this.initialGreen = gCol;
                this.initialBlue = bCol;
                this.alpha = 1.0F;
                this.isExplosionParticle = true;
                this.gravity = 0.15F;
                break;
            case EMBER:
                this.lifetime = 80 + level.random.nextInt(80);
                this.friction = 0.98F;
                this.quadSize = 0.6F + level.random.nextFloat() * 1.2F;
                this.rCol = 1.0F;
                this.gCol = 0.4F + level.random.nextFloat() * 0.2F;
                this.bCol = 0.05F + level.random.nextFloat() * 0.1F;
                this.initialRed = rCol;
                this.initialGreen = gCol;
                this.initialBlue = bCol;
                this.alpha = 0.9F;
                this.isExplosionParticle = true;
                // Negative gravity lifts the ember: tick() subtracts 0.04 × -0.02, adding 0.0008
                // to yd each tick.
                this.gravity = -0.02F;
                break;
            case DUST:
                // Sandy dust with light gravity, 80-140 ticks alive.
                this.lifetime = 80 + level.random.nextInt(61);
                this.friction = 0.94F;
                this.quadSize = 1.5F + level.random.nextFloat() * 2.5F;
                float dustBrightness = 0.55F + level.random.nextFloat() * 0.15F;
                this.rCol = dustBrightness + 0.05F;
                this.gCol = dustBrightness - 0.05F;
                this.bCol = dustBrightness - 0.15F;
                this.alpha = 0.7F;
                this.gravity = 0.05F;
                break;
            case FIRE_SMOKE:
                // Lives 80 to 160 ticks. Its ramp runs from age 20 to 80, so it reaches the target
                // grey before dying.
                this.lifetime = 80 + level.random.nextInt(81);
                this.friction = 0.97F;
                this.quadSize = 0.90F + level.random.nextFloat() * 2.00F;
                this.rCol = 0.25F + level.random.nextFloat() * 0.08F;
                this.gCol = 0.18F + level.random.nextFloat() * 0.06F;
                this.bCol = 0.13F + level.random.nextFloat() * 0.05F;
                this.alpha = 0.65F;
                // The lift is 0.02 to 0.04, kept by the gravity list, and it adds 0.0008 to 0.0016
                // per tick to the 0.003 push tick() gives this type.
                this.gravity = -(0.02F + level.random.nextFloat() * 0.02F);
                this.isExplosionParticle = true;
                this.initialRed = rCol;
                this.initialGreen = gCol;
                this.initialBlue = bCol;
                // Its tail fades to neutral grey, never smoky red.
                assignNeutralGrayTarget(level);
                // Marking the colors done here keeps tick() from rolling a different target on its
                // first update.
                this.colorsCalculated = true;
                break;
            case SMALL_FIRE:
                // Scales up with the spawn's vertical speed above 0.03, capped at 2.5x.
                float smallFireBaseYd = 0.03F;
                // Example: yd = 0.1 gives 1 + 0.07 × 15 = 2.05, and any yd at or below 0.03 gives
                // 1.0.
                float smallFireScale = 1.0F + Math.max(0.0F, ((float)yd - smallFireBaseYd) * 15.0F);
                smallFireScale = Math.min(2.5F, smallFireScale);

                // With scale 2.05 the lifetime is 32 plus nextInt(41), or 32 to 72 ticks, and with
                // scale 1.0 it is 16 to 35 ticks.
                this.lifetime = (int)(16 * smallFireScale) + level.random.nextInt((int)(20 * smallFireScale));
                this.friction = 0.95F;
                this.quadSize = (0.35F + level.random.nextFloat() * 0.4F) * smallFireScale;
                this.rCol = 1.0F;
                this.gCol = 0.95F + level.random.nextFloat() * 0.05F;
                this.bCol = 0.75F + level.random.nextFloat() * 0.15F;
                this.initialRed = rCol;
                this.initialGreen = gCol;
                this.initialBlue = bCol;
                this.alpha = 0.9F;
                this.gravity = 0.0F;
                this.isExplosionParticle = true;
                break;
            case FIRE_FLAME:
                // Larger flame; scales with the spawn's vertical speed above 0.03, capped at 3.5x
                float largeFireBaseYd = 0.03F;
                // Example: yd = 0.1 gives 1 + 0.07 × 20 = 2.4, and yd = 0.16 or more reaches the
                // 3.5 cap.
                float largeFireScale = 1.0F + Math.max(0.0F, ((float)yd - largeFireBaseYd) * 20.0F);
                largeFireScale = Math.min(3.5F, largeFireScale);

                // With scale 2.4 the lifetime is 57 plus nextInt(57), or 57 to 113 ticks, and with
                // scale 1.0 it is 24 to 47 ticks.
                this.lifetime = (int)(24 * largeFireScale) + level.random.nextInt((int)(24 * largeFireScale));
                this.friction = 0.92F;
                this.quadSize = (0.5F + level.random.nextFloat() * 0.6F) * largeFireScale;
                this.rCol = 1.0F;
                this.gCol = 1.0F;
                this.bCol = 0.85F + level.random.nextFloat() * 0.15F;
                this.initialRed = rCol;
                this.initialGreen = gCol;
                this.initialBlue = bCol;
                this.alpha = 0.9F;
                this.gravity = 0.0F;
                this.isExplosionParticle = true;
                break;
            case CRATER_SMOKE:
                // Random lifetime between 60 and 760 ticks, weighted toward the middle
                int craterLifeA = 60 + level.random.nextInt(701);
                int craterLifeB = 60 + level.random.nextInt(701);
                // Averaging two uniform rolls gives a triangular spread: 60 and 760 stay possible
                // but rare, and the mean is 410 ticks.
                this.lifetime = (craterLifeA + craterLifeB) / 2;
                // Very low drag keeps crater smoke moving, and tick()'s steady 0.0015 lift settles
                // its rise speed near 0.15 blocks per tick.
                this.friction = 0.99F;
                this.quadSize = 2.0F + level.random.nextFloat() * 4.5F;
                float craterBright = 0.18F + level.random.nextFloat() * 0.18F;
                this.rCol = craterBright;
                this.gCol = craterBright;
                this.bCol = craterBright;
                this.alpha = 0.85F;
                this.gravity = 0.0F;
                break;
            case TRAIL_SMOKE:
                // Trail behind a fast-moving projectile
                this.lifetime = 50 + level.random.nextInt(30);
                this.friction = 0.96F;
                // yd in (0.01, 1.0] is reused as a size factor; its vertical motion is dropped below.
                float trailSizeFactor = (yd > 0.01 && yd <= 1.0) ? (float)yd : 1.0F;
                this.quadSize = 1.2F * trailSizeFactor;
                // Same orange/red starting color as EXPLOSION_SMOKE
                this.initialRed = 0.9F + level.random.nextFloat() * 0.1F;
                this.initialGreen = 0.3F + level.random.nextFloat() * 0.2F;
                this.initialBlue = level.random.nextFloat() * 0.1F;
                this.rCol = initialRed;
                this.gCol = initialGreen;
                this.bCol = initialBlue;
                this.alpha = 1.0F;
                this.isExplosionParticle = true;
                this.gravity = 0.0F;
                break;
            case WHITE_SHORT:
                // The briefest flash, at 8 to 11 ticks. tick() keeps full alpha for the first half
                // of life, then fades it linearly.
                this.lifetime = 8 + level.random.nextInt(4);
                this.friction = 0.96F;
                this.quadSize = 2.25F + level.random.nextFloat() * 6.0F;
                this.rCol = 1.0F;
                this.gCol = 1.0F;
                this.bCol = 1.0F;
                this.alpha = 0.9F;
                break;
            default:
                break;
        }

        // Copies the rolled color into the ramp start for every type whose case does not set it,
        // so tick() never lerps from a zero start. FIRE_SMOKE and TRAIL_SMOKE also pass this test,
        // but their initial values already equal rCol/gCol/bCol, so nothing changes for them.
        if (this.type != ParticleType.EXPLOSION_SMOKE &&
            this.type != ParticleType.MUSHROOM_CLOUD_STEM &&
            this.type != ParticleType.MUSHROOM_CLOUD_CAP &&
            this.type != ParticleType.SPARK &&
            this.type != ParticleType.EMBER &&
            this.type != ParticleType.SMALL_FIRE &&
            this.type != ParticleType.FIRE_FLAME) {
            this.initialRed = rCol;
            this.initialGreen = gCol;
            this.initialBlue = bCol;
        }

        // Zeroes gravity for every type outside this list, so only the listed types keep the
        // gravity their case set. Smoke types, for example, get their rise only from tick()'s own
        // yd pushes.
        if (this.type != ParticleType.MUSHROOM_CLOUD_STEM &&
            this.type != ParticleType.MUSHROOM_CLOUD_CAP &&
            this.type != ParticleType.SPARK &&
            this.type != ParticleType.EMBER &&
            this.type != ParticleType.DUST &&
            this.type != ParticleType.FIRE_SMOKE &&
            this.type != ParticleType.WATER_SPLASH &&
            this.type != ParticleType.SMALL_FIRE &&
            this.type != ParticleType.FIRE_FLAME &&
            this.type != ParticleType.CRATER_SMOKE) {
            this.gravity = 0.0F;
        }

        // Written after the base constructor has run, so whatever that constructor did to xd, yd
        // and zd is replaced by the values the provider passed.
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;

        if (this.type == ParticleType.TRAIL_SMOKE) {
            this.yd = 0.0D;
        }

        setSpriteFromAge(spriteSet);
    }

    /**
     * Picks a random neutral grey with a slight warm tint as the cooling target.
     */
    private void assignNeutralGrayTarget(ClientLevel level) {
        // The grey falls in [0.22, 0.40), and the 1.08 and 0.86 multipliers warm it slightly: 0.25
        // gives (0.27, 0.25, 0.215).
        float gray = 0.22F + random.nextFloat() * 0.18F;
        this.targetRed = gray * 1.08F;
        this.targetGreen = gray;
        this.targetBlue = gray * 0.86F;
    }

    /**
     * Mushroom cloud age palette: the stem runs a bright yellow-orange to red heat ramp
     * before cooling to grey; the cap starts as a warm brown and cools to grey much sooner.
     * The per-particle shade is applied in the final grey band.
     */
    private void applyMushroomHeatColor() {
        // Stem and cap share one three-band ramp (glow, then red, then grey) with different band
        // edges and colors.
        final boolean core = this.type == ParticleType.MUSHROOM_CLOUD_STEM;
        // Progress through life in [0, 1]. The max(1, ...) keeps a zero lifetime from dividing by
        // zero.
        float t = Math.min(1.0F, (float) this.age / Math.max(1, this.lifetime));
        // The stem holds its glow far longer than the cap.
        final float orangeHold = core ? 0.42F : 0.04F;
        final float redEnd = core ? 0.82F : 0.18F;
        // Example stem band 1: lifetime 300 and age 63 give t = 0.21 and p = 0.5, so the color is
        // (1.0, 0.84, 0.14).
        if (t < orangeHold) {
            float p = t / orangeHold;
            if (core) {
                this.rCol = 1.00F;
                this.gCol = lerp(1.00F, 0.68F, p);
                this.bCol = lerp(0.22F, 0.06F, p);
            } else {
                this.rCol = lerp(0.78F, 0.52F, p);
                this.gCol = lerp(0.52F, 0.32F, p);
                this.bCol = lerp(0.34F, 0.18F, p);
            }
            return;
        }
        if (t < redEnd) {
            // Example cap band 2: lifetime 300 and age 30 give t = 0.1 and p = 0.06 / 0.14 ≈ 0.43,
            // so the color is about (0.43, 0.28, 0.17).
            float p = (t - orangeHold) / (redEnd - orangeHold);
            if (core) {
                this.rCol = lerp(1.00F, 0.70F, p);
                this.gCol = lerp(0.68F, 0.24F, p);
                this.bCol = lerp(0.04F, 0.02F, p);
            } else {
                this.rCol = lerp(0.52F, 0.30F, p);
                this.gCol = lerp(0.32F, 0.22F, p);
                this.bCol = lerp(0.18F, 0.16F, p);
            }
            return;
        }
        // The grey band needs the target rolled already: tick() calls assignNeutralGrayTarget
        // before this method, and without that the targets are zero and puffs would darken toward
        // black.
        float p = (t - redEnd) / (1.0F - redEnd);
        float gray = (targetRed + targetGreen + targetBlue) / 3.0F;
        if (core) {
            // Example: stem lifetime 300, age 270 and grey 0.3 give p ≈ 0.44 and red ≈ 0.70 +
            // (0.38 - 0.70) × 0.44 ≈ 0.56, before the shade is applied.
            this.rCol = lerp(0.70F, Math.min(1.0F, gray + 0.08F), p);
            this.gCol = lerp(0.20F, Math.min(1.0F, gray + 0.06F), p);
            this.bCol = lerp(0.02F, gray * 0.92F, p);
        } else {
            // Cap: eases to the neutral grey target
            this.rCol = lerp(0.30F, gray * 1.12F, p);
            this.gCol = lerp(0.22F, gray * 1.00F, p);
            this.bCol = lerp(0.16F, gray * 0.84F, p);
        }
        // The earlier bands return early, so only the grey band gets the per-particle shade, which
        // is why glowing puffs look uniform and cooled ones vary.
        this.rCol *= mushShade;
        this.gCol *= mushShade;
        this.bCol *= mushShade;
    }

    private static float lerp(float from, float to, float t) {
        // Callers pass only t in [0, 1] here, and values outside that range would extrapolate past
        // both ends.
        return from + (to - from) * t;
    }

    private void assignFireCoolTarget(ClientLevel level) {
        // Pale orange, never an ember red.
        this.targetRed = 0.95F + random.nextFloat() * 0.05F;
        this.targetGreen = 0.28F + random.nextFloat() * 0.14F;
        this.targetBlue = 0.02F + random.nextFloat() * 0.04F;
    }

    private void assignEmberCoolTarget(ClientLevel level) {
        // Red lands in [0.45, 0.65), green in [0.04, 0.10) and blue is 0, so the ramp ends darker
        // than a spark's or ember's start.
        this.targetRed = 0.45F + random.nextFloat() * 0.2F;
        this.targetGreen = 0.04F + random.nextFloat() * 0.06F;
        this.targetBlue = 0.0F;
    }

    private void assignWarmExplosionAshTargets(ClientLevel level) {
        // Explosion smoke keeps the same neutral grey target as burning terrain smoke.
        assignNeutralGrayTarget(level);
    }

    /**
     * Order of one tick: save the previous position, age and remove when expired, cull stray
     * mushroom puffs, apply drag, add wind and turbulence, update color, update alpha per type,
     * apply gravity, move, damp on ground, then refresh light and sprite. Alpha blocks later in
     * this order win over earlier ones for the same type.
     */
    @Override
    public void tick() {
        // The previous position is saved before any motion, so rendering can interpolate between
        // it and the new position.
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;

        // The test uses the age before the increment: with lifetime 20, the particle still updates
        // at age 20 and is removed on the next call.
        if (this.age++ >= this.lifetime) {
            // About 30% of dying embers leave two vanilla lava particles at their last position,
            // both given the same small velocity rolled here.
            if (this.type == ParticleType.EMBER && random.nextFloat() < 0.3F) {
                // Copied into locals because the lambda needs fixed values, and the particle is
                // removed before the task runs.
                double cx = this.x, cy = this.y, cz = this.z;
                double v0 = (random.nextDouble() - 0.5) * 0.05;
                double v1 = random.nextDouble() * 0.06;
                double v2 = (random.nextDouble() - 0.5) * 0.05;
                // Queued through Minecraft.execute instead of being added from inside this
                // particle's update.
                Minecraft.getInstance().execute(() -> {
                    for (int i = 0; i < 2; i++) {
                        level.addParticle(ParticleTypes.LAVA, cx, cy, cz, v0, v1, v2);
                    }
                });
            }
            this.remove();
            return;
        }

        // Mushroom cloud particles more than 64 blocks horizontally from the cloud's axis fade
        // out between 120 and 165 blocks below the cloud's front and are removed past that.
        this.wakeFade = 1.0F;
        // wakeFade was reset to 1 just above, so a puff that drifts back within 64 blocks of the
        // axis, or sits inside the cull band again after the front moves, regains full opacity on
        // that tick.
        if ((this.type == ParticleType.MUSHROOM_CLOUD_CAP || this.type == ParticleType.MUSHROOM_CLOUD_STEM) && cloud != null) {
            double mushAxisX = cloud.axisX;
            double mushAxisZ = cloud.axisZ;
            double mushFrontY = cloud.frontY;
            double ddx = this.x - mushAxisX;
            double ddz = this.z - mushAxisZ;
            // Compares squared horizontal distance against 64², with no square root.
            boolean nearAxis = ddx * ddx + ddz * ddz < 64.0 * 64.0;
            if (!nearAxis) {
                double below = mushFrontY - this.y;
                final double CULL_START = 120.0;
                final double CULL_END = 165.0;
                if (below >= CULL_END) {
                    this.remove();
                    return;
                }
                if (below > CULL_START) {
                    // Example: 142.5 blocks below the front gives (165 - 142.5) / 45 = 0.5, which
                    // tick() later multiplies into the mushroom alpha.
                    this.wakeFade = (float) ((CULL_END - below) / (CULL_END - CULL_START));
                }
            }
        }

        // Drag is applied before this tick's pushes, so the wind and turbulence added below reach
        // move() at full strength.
        this.xd *= friction;
        this.yd *= friction;
        this.zd *= friction;

        // The first four ticks after spawn pass without wind or eddies, so the initial burst keeps
        // its direction.
        if (this.age >= 5) {
            double windStrength;
            if (this.type == ParticleType.SPARK) {
                windStrength = 0.0;
            } else if (
                type == ParticleType.MUSHROOM_CLOUD_CAP ||
                type == ParticleType.MUSHROOM_CLOUD_STEM ||
                type == ParticleType.SMOKE_BIG ||
                type == ParticleType.SMOKE_BIG_SHORT ||
                type == ParticleType.SMOKE3_BIG) {

                // A tenth of the normal wind for large or long-lived puffs, so big clouds drift
                // slowly as a whole.
                windStrength = 0.00015;
            } else {
                windStrength = 0.0015;
            }

            // Example: direction (-1, 0, 0), strength 0.0015, factor 1.2 and multiplier 2 add
            // -0.0036 to xd each tick.
            double windX = globalWindDirection.x * windStrength * windSpeedFactor * getGlobalWindSpeedMultiplier();
            double windZ = globalWindDirection.z * windStrength * windSpeedFactor * getGlobalWindSpeedMultiplier();

            this.xd += windX;
            this.zd += windZ;

            // Fire particles get sine eddies with a per-particle phase, so each one
            // sways on its own instead of drifting in one straight line.
            if (type == ParticleType.FIRE_SMOKE || type == ParticleType.FIRE_FLAME || type == ParticleType.SMALL_FIRE) {
                // Fire smoke's phase advances at 0.05 per tick against 0.12 for flames, so its
                // eddies are slower and wider.
                float t = this.age * (type == ParticleType.FIRE_SMOKE ? 0.05F : 0.12F) + this.turbulencePhase;
                // At a wind factor of 1, a flame gets up to ±0.005 per tick on each horizontal
                // axis and fire smoke ±0.003.
                double eddyStrength = (type == ParticleType.FIRE_SMOKE ? 0.003 : 0.005) * windSpeedFactor;
                this.xd += Math.sin(t * 1.7) * eddyStrength;
                this.zd += Math.cos(t * 2.3) * eddyStrength;
                if (random.nextFloat() < 0.08F) {
                    // Occasional random vertical kick, mostly upward.
                    this.yd += (random.nextFloat() - 0.3F) * (type == ParticleType.FIRE_SMOKE ? 0.006 : 0.012);
                }
            }
        }

        if (type == ParticleType.EXPLOSION_SMOKE ||
            type == ParticleType.MUSHROOM_CLOUD_STEM ||
            type == ParticleType.MUSHROOM_CLOUD_CAP ||
            type == ParticleType.SPARK ||
            type == ParticleType.EMBER ||
            type == ParticleType.SMALL_FIRE ||
            type == ParticleType.FIRE_FLAME ||
            type == ParticleType.FIRE_SMOKE ||
            type == ParticleType.TRAIL_SMOKE) {

            // FIRE_SMOKE skips this roll because its constructor already set the target and the
            // flag.
            if (!colorsCalculated) {
                // Compute random target cooling colors once
                if (type == ParticleType.FIRE_FLAME || type == ParticleType.SMALL_FIRE) {
                    // Fire cools to a pale orange glow, not dark red.
                    assignFireCoolTarget(level);
                } else if (type == ParticleType.EMBER || type == ParticleType.SPARK) {
                    // Embers cool down to dark brownish red
                    assignEmberCoolTarget(level);
                } else {
                    // Smoke and mushroom clouds settle to neutral grey.
                    assignNeutralGrayTarget(level);
                }
                this.colorsCalculated = true;
            }

            if (type == ParticleType.MUSHROOM_CLOUD_STEM || type == ParticleType.MUSHROOM_CLOUD_CAP) {
                // Mushroom puffs take their color from age alone in applyMushroomHeatColor, and
                // the start-to-target lerp below is not used for them.
                applyMushroomHeatColor();
            } else {
                // After how many ticks of life to start the color transition
                int transitionStart;
                // Duration of the transition (how many ticks the fade takes)
                int transitionDuration;

                if (type == ParticleType.SPARK) {
                    transitionStart = 5;
                    transitionDuration = 15;
                } else if (type == ParticleType.EMBER) {
                    transitionStart = 40;
                    transitionDuration = 60;
                } else if (type == ParticleType.FIRE_FLAME || type == ParticleType.SMALL_FIRE) {
                    // Start cooling almost immediately so the mid-stage color is visible
                    transitionStart = 2;
                    // Example: a 40-tick flame ramps from age 2 over 28 ticks, so it finishes
                    // cooling at age 30, before it dies.
                    transitionDuration = (int)(lifetime * 0.7F);
                } else if (type == ParticleType.FIRE_SMOKE) {
                    transitionStart = 20;
                    transitionDuration = 60;
                } else if (type == ParticleType.TRAIL_SMOKE) {
                    transitionStart = 15;
                    transitionDuration = 50;
                } else {
                    // This default branch is reached only by EXPLOSION_SMOKE, since every other
                    // type in this block has its own timing above.
                    transitionStart = 28;
                    transitionDuration = 100;
                }

                if (age >= transitionStart) {
                    // Clamped at 1, so the color holds at the target once the transition is over.
                    float progress = Math.min(1.0F, (float)(age - transitionStart) / transitionDuration);

                    // Quadratic ease-out: progress 0.5 gives 0.75, so most of the change happens
                    // early in the transition.
                    float easedProgress = 1.0F - (1.0F - progress) * (1.0F - progress);

                    rCol = initialRed + (targetRed - initialRed) * easedProgress;
                    gCol = initialGreen + (targetGreen - initialGreen) * easedProgress;
                    bCol = initialBlue + (targetBlue - initialBlue) * easedProgress;

                    // Once the transition is complete, smoke types settle on a slightly warm
                    // grey; fire, embers and sparks keep their cooled color.
                    if (progress >= 1.0F && type != ParticleType.FIRE_FLAME
                                          && type != ParticleType.SMALL_FIRE
                                          && type != ParticleType.EMBER
                                          && type != ParticleType.SPARK) {
                        // Example: a finished color of (0.30, 0.25, 0.20) averages 0.25 and
                        // becomes (0.27, 0.25, 0.215).
                        float gray = (rCol + gCol + bCol) / 3.0F;
                        rCol = gray * 1.08F;
                        gCol = gray;
                        bCol = gray * 0.86F;
                    }
                }
            }
        }

        // SPARK and fire particles fast fade near end of life
        if (type == ParticleType.SPARK || type == ParticleType.FIRE_FLAME || type == ParticleType.SMALL_FIRE) {
            int remaining = lifetime - age;
            // Sparks fade over their last 5 ticks, so 2 remaining give alpha 0.36. Flames fade
            // over their last 40%, but past 65% of life the flame block below sets alpha instead,
            // so this fade decides only between 60% and 65% of life.
            int fadeTicks = (type == ParticleType.SPARK) ? 5 : (int)(lifetime * 0.4F);
            if (remaining < fadeTicks) {
                alpha = 0.9F * ((float) remaining / fadeTicks);
            }
        }

        // EMBER fades out over the final 20 ticks
        if (type == ParticleType.EMBER) {
            int remaining = lifetime - age;
            if (remaining < 20) {
                // Example: 10 ticks remaining give 0.9 × 0.5 = 0.45.
                alpha = 0.9F * (remaining / 20.0F);
            }
        }

        // DUST holds its alpha, then fades in the last 30 ticks to avoid abrupt disappearance.
        if (type == ParticleType.DUST) {
            int remaining = lifetime - age;
            if (remaining < 30) {
                // Example: 15 ticks remaining give 0.7 × 0.5 = 0.35.
                alpha = 0.7F * (remaining / 30.0F);
            }
        }

        // Mushroom cloud: fade out over the final 80 ticks
        if (type == ParticleType.MUSHROOM_CLOUD_CAP || type == ParticleType.MUSHROOM_CLOUD_STEM) {
            int remaining = lifetime - age;
            final int fadeTicks = 80;
            // Example: 40 ticks remaining give lifeFade 0.5, which a wake fade of 0.5 halves again
            // to 0.25.
            float lifeFade = remaining < fadeTicks ? (float) remaining / fadeTicks : 1.0F;
            // the wake fade layers on top for the far-below-the-front dissolve
            alpha = lifeFade * this.wakeFade;
        }

        // Flames accelerate toward a rise speed that grows with age, sway along a
        // per-particle direction, and fade out over the last 35% of life.
        // getQuadSize handles their swelling.
        if (type == ParticleType.FIRE_FLAME || type == ParticleType.SMALL_FIRE) {
            float ageFraction = (float) age / lifetime;
            double targetRise = 0.055 * (0.25 + 0.75 * ageFraction);
            // The rise speed closes 15% of its gap to the target rise each tick. With the 0.92
            // drag applied earlier, a FIRE_FLAME settles near 0.69 of the target rise (0.15 /
            // 0.218).
            this.yd += (targetRise - this.yd) * 0.15;
            double sway =
                Math.sin(age * 0.35 + turbulencePhase) * 0.004 +
                Math.sin(age * 0.13 + turbulencePhase * 2.0) * 0.0025;
            // The cosine and sine of the fixed phase form one horizontal unit direction per
            // particle, so each flame sways back and forth along its own line, plus a little
            // jitter.
            this.xd += sway * Math.cos(turbulencePhase) + (random.nextDouble() - 0.5) * 0.0015;
            this.zd += sway * Math.sin(turbulencePhase) + (random.nextDouble() - 0.5) * 0.0015;
            if (ageFraction > 0.65F) {
                // Example: at 82.5% of life the alpha is 1 - 0.175 / 0.35 = 0.5.
                this.alpha = 1.0F - (ageFraction - 0.65F) / 0.35F;
            }
        }

        // Fire smoke keeps rising, swells slightly while young, and fades over its last 20 ticks.
        if (type == ParticleType.FIRE_SMOKE) {
            float ageFraction = (float) age / lifetime;
            // With 0.97 drag and the negative gravity also lifting it, fire smoke's rise settles
            // between about 0.127 and 0.153 blocks per tick.
            this.yd += 0.003;
            // The growth shrinks as the smoke ages and compounds per tick: over a 120-tick life
            // the size rises about 1.35×.
            this.quadSize *= 1.0F + 0.005F * (1.0F - ageFraction);
            int remaining = lifetime - age;
            if (remaining < 20) {
                float t = remaining / 20.0F;
                // The quadratic fade drops quickly: 10 ticks remaining give 0.65 × 0.25 ≈ 0.16.
                this.alpha = 0.65F * t * t;
            }
        }

        if (type == ParticleType.CRATER_SMOKE) {
            this.yd += 0.0015;
            float ageFraction = (float) age / lifetime;
            if (ageFraction > 0.7F) {
                // Example: at 85% of life the alpha is 0.85 × 0.5 = 0.425.
                this.alpha = 0.85F * (1.0F - (ageFraction - 0.7F) / 0.3F);
            }
        }

        if (type == ParticleType.SMOKE || type == ParticleType.SMOKE3 || type == ParticleType.EXPLOSION_SMOKE) {
            if (age < 40) {
                // The size grows 1% per tick from age 1 to 39, or about 1.47× in all, and then
                // holds.
                this.quadSize *= 1.01F;
            }
            if (type == ParticleType.SMOKE) {
                // Against 0.96 drag, this push settles SMOKE's rise at 0.0008 / 0.04 = 0.02 blocks
                // per tick.
                this.yd += 0.0008;
            }
        }

        if (type == ParticleType.SECONDARY_SHOCKWAVE) {
            // A linear fade from 0.7 at birth to 0 at death.
            this.alpha = 0.7F * (1.0F - (float)age / lifetime);
        }

        if (type == ParticleType.WHITE_SHORT) {
            float whiteAge = (float)age / lifetime;
            if (whiteAge > 0.5F) {
                // Example: at 75% of life the alpha is 0.9 × 0.5 = 0.45.
                alpha = 0.9F * (1.0F - (whiteAge - 0.5F) / 0.5F);
            }
        }

        // Smooth fade-out for all smoke types in the last ~25% of lifetime (avoids abrupt cutoffs)
        if (type == ParticleType.SMOKE || type == ParticleType.SMOKE_BIG
            || type == ParticleType.SMOKE_BIG_SHORT || type == ParticleType.SMOKE2
            || type == ParticleType.SMOKE3 || type == ParticleType.SMOKE3_BIG) {
            float smokeAgeFraction = (float)age / lifetime;
            if (smokeAgeFraction > 0.75F) {
                float fade = 1.0F - ((smokeAgeFraction - 0.75F) / 0.25F);
                // Taking the min keeps any lower alpha set earlier. At 87.5% of life the cap is
                // 0.95 × 0.5 = 0.475.
                alpha = Math.min(alpha, 0.95F * fade);
            }
        }

        // Smooth fade out for EXPLOSION_SMOKE
        if (type == ParticleType.EXPLOSION_SMOKE) {
            float ageFraction = (float)age / lifetime;
            if (ageFraction > 0.65F) {
                // Example: at 82.5% of life the fade is 0.5, capping alpha there.
                float fade = 1.0F - ((ageFraction - 0.65F) / 0.35F);
                alpha = Math.min(alpha, fade);
            }
        }

        // Fade out for TRAIL_SMOKE near end of lifetime
        if (type == ParticleType.TRAIL_SMOKE) {
            float ageFraction = (float)age / lifetime;
            if (ageFraction > 0.6F) {
                // Example: at 80% of life the fade is 0.5.
                float fade = 1.0F - ((ageFraction - 0.6F) / 0.4F);
                alpha = Math.min(alpha, fade);
            }
        }

        // Gravity is scaled by 0.04 and applied after every other velocity change of the tick, so
        // positive values pull down and negative values lift.
        this.yd -= 0.04 * this.gravity;

        this.move(this.xd, this.yd, this.zd);

        if (this.onGround) {
            // Horizontal speed loses 30% on every tick spent on the ground, so landed particles
            // stop sliding within a few ticks.
            this.xd *= 0.7;
            this.zd *= 0.7;
        }

        // Refresh the cached light every 64 ticks.
        if ((this.age & 63) == 0) this.markLightDirty();

        setSpriteFromAge(this.sprites);
    }

    @Override
    public FastRenderType getRenderType() {
        // Flames use additive blending, sparks and embers the lit type, and every other variant,
        // mushroom puffs included, is translucent.
        if (type == ParticleType.FIRE_FLAME || type == ParticleType.SMALL_FIRE) {
            return FastRenderType.ADDITIVE;
        } else if (type == ParticleType.SPARK || type == ParticleType.EMBER) {
            return FastRenderType.LIT;
        } else if (type == ParticleType.MUSHROOM_CLOUD_CAP || type == ParticleType.MUSHROOM_CLOUD_STEM) {
            // Mushroom cloud puffs blend, so the fade that tick() sets dissolves them.
            return FastRenderType.TRANSLUCENT;
        } else {
            return FastRenderType.TRANSLUCENT;
        }
    }

    @Override
    public int getLightColor(float partialTick) {
        if (type == ParticleType.FIRE_FLAME || type == ParticleType.SMALL_FIRE ||
            type == ParticleType.SPARK || type == ParticleType.EMBER) {

            // While the shader flag is set, glowing types return full block and sky light (15 each
            // in packed form) and skip the flicker and pulse below.
            if (FastParticleEngine.shaderPackThisFrame) return 0xF000F0;
            if (type == ParticleType.FIRE_FLAME || type == ParticleType.SMALL_FIRE) {
                // A flame flickers: a few decorrelated sine octaves of the particle's
                // age plus a little noise dim the light between 196 and 240.
                float t = this.age + partialTick;
                float wave =
                    (float)(Math.sin(t * 0.7 + turbulencePhase) * 0.5 +
                            Math.sin(t * 1.9 + turbulencePhase * 1.7) * 0.3 +
                            Math.sin(t * 4.3) * 0.2);
                float n = (random.nextFloat() - 0.5F) * 0.18F;
                // The sine octaves sum to at most ±1, so the dim value lands near 0 to 44 before
                // clamping. Example: wave 0 and no noise give dim 20 and a light value of 220.
                int dim = (int)((0.5F + 0.5F * wave + n) * 40.0F);
                dim = Math.max(0, Math.min(44, dim));
                int v = 240 - dim;
                // Puts the same value in the block half and the sky half of the packed light,
                // where 240 means level 15, matching 0xF000F0.
                return v | (v << 16);
            }
            if (type == ParticleType.EMBER) {
                // Embers pulse and dim with age instead of holding a fixed glow.
                float af = (float) age / lifetime;
                float pulse = (float)(Math.sin((age + partialTick) * 0.5 + turbulencePhase) * 0.5 + 0.5);
                // Example: at half life with a mid pulse of 0.5 the value is 240 × 0.75 × 0.91 ≈
                // 163. Late in life at pulse 0 it falls to about 98.
                int v = (int)(240.0F * (1.0F - af * 0.5F) * (0.82F + 0.18F * pulse));
                v = Math.max(48, Math.min(240, v));
                return v | (v << 16);
            }
            return 0xF000F0;
        } else if (type == ParticleType.MUSHROOM_CLOUD_CAP || type == ParticleType.MUSHROOM_CLOUD_STEM) {
            // The cloud keeps at least block light 7 so it never goes fully dark.
            int raw = super.getLightColor(partialTick);
            // The block level sits in bits 4 to 7 and the sky level in bits 20 to 23 of the packed
            // light.
            int block = (raw >> 4) & 0xF;
            int sky = (raw >> 20) & 0xF;
            block = Math.max(block, 7);
            // Example: raw block 2 and sky 12 repack as block 7 and sky 12.
            return LightTexture.pack(block, sky);
        }
        return super.getLightColor(partialTick);
    }

    @Override
    public double getCullDistanceSq() {
        // With the maximum double as the limit, any squared distance compared against it passes,
        // so distance does not cull these particles.
        return Double.MAX_VALUE;
    }

    @Override
    public float getQuadSize(float scaleFactor) {
        if (type == ParticleType.FIRE_FLAME || type == ParticleType.SMALL_FIRE) {
            // Flames swell from a small seed, peak mid-life and pinch off as they die,
            // with a slight shiver.
            float ageFraction = (age + scaleFactor) / lifetime;
            // The 0.7 power moves the sine's peak earlier: the swell is greatest when
            // ageFraction^0.7 = 0.5, at about 37% of life, and is back to 0 at death.
            float baseSwell = (float) Math.sin(Math.pow(ageFraction, 0.7) * Math.PI);
            float shiver = (float) Math.sin(age * 0.4 + turbulencePhase) * 0.05F;
            float scale = 0.35F + baseSwell * 0.85F + shiver;  // 0.35 seed -> 1.2 peak -> 0.35 pinch
            // The 0.1 floor keeps the size positive whatever the shiver does.
            return quadSize * Math.max(0.1F, scale);
        }
        return quadSize;
    }

    @Override
    public int getLifetime() {
        return lifetime;
    }

    /**
     * Every provider below follows one pattern: build a UniversalParticle of a fixed variant with
     * the provider's sprite set, pass it to FastParticles.spawn, and return null. The vanilla
     * engine adds nothing for a null result, so the particle reaches the game only through
     * FastParticles.spawn.
     */
    public static class SmokeProvider implements ParticleProvider<SimpleParticleType> {

        private final SpriteSet sprites;

        public SmokeProvider(SpriteSet spriteSet) {
            this.sprites = spriteSet;
        }

        @Override
        public Particle createParticle(SimpleParticleType particleType, ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
            FastParticles.spawn(new UniversalParticle(level, x, y, z, this.sprites, xd, yd, zd, ParticleType.SMOKE));
            return null;
        }
    }

    public static class Smoke2Provider implements ParticleProvider<SimpleParticleType> {

        private final SpriteSet sprites;

        public Smoke2Provider(SpriteSet spriteSet) {
            this.sprites = spriteSet;
        }

        @Override
        public Particle createParticle(SimpleParticleType particleType, ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
            FastParticles.spawn(new UniversalParticle(level, x, y, z, this.sprites, xd, yd, zd, ParticleType.SMOKE2));
            return null;
        }
    }

    public static class Smoke2DecreasingProvider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        public Smoke2DecreasingProvider(SpriteSet spriteSet) {
            this.sprites = spriteSet;
        }
        @Override
        public Particle createParticle(SimpleParticleType particleType, ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
            UniversalParticle particle = new UniversalParticle(level, x, y, z, this.sprites, xd, yd, zd, ParticleType.SMOKE2);
            // Scaled after construction because the constructor's SMOKE2 case sets quadSize, so
            // 1.0 there becomes 0.25.
            particle.quadSize *= 0.25F; // Scale down to 25%
            FastParticles.spawn(particle);
            return null;
        }
    }

    public static class ExplosionSmokeProvider implements ParticleProvider<SimpleParticleType> {

        private final SpriteSet sprites;

        public ExplosionSmokeProvider(SpriteSet spriteSet) {
            this.sprites = spriteSet;
        }

        @Override
        public Particle createParticle(SimpleParticleType particleType, ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
            FastParticles.spawn(new UniversalParticle(level, x, y, z, this.sprites, xd, yd, zd, ParticleType.EXPLOSION_SMOKE));
            return null;
        }
    }

    public static class Smoke3Provider implements ParticleProvider<SimpleParticleType> {

        private final SpriteSet sprites;

        public Smoke3Provider(SpriteSet spriteSet) {
            this.sprites = spriteSet;
        }

        @Override
        public Particle createParticle(SimpleParticleType particleType, ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
            FastParticles.spawn(new UniversalParticle(level, x, y, z, this.sprites, xd, yd, zd, ParticleType.SMOKE3));
            return null;
        }
    }

    public static class SecondaryShockwaveProvider implements ParticleProvider<SimpleParticleType> {

        private final SpriteSet sprites;

        public SecondaryShockwaveProvider(SpriteSet spriteSet) {
            this.sprites = spriteSet;
        }

        @Override
        public Particle createParticle(SimpleParticleType particleType, ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
            FastParticles.spawn(new UniversalParticle(level, x, y, z, this.sprites, xd, yd, zd, ParticleType.SECONDARY_SHOCKWAVE));
            return null;
        }
    }

    public static class WaterSplashProvider implements ParticleProvider<SimpleParticleType> {

        private final SpriteSet sprites;

        public WaterSplashProvider(SpriteSet spriteSet) {
            this.sprites = spriteSet;
        }

        @Override
        public Particle createParticle(SimpleParticleType particleType, ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
            FastParticles.spawn(new UniversalParticle(level, x, y, z, this.sprites, xd, yd, zd, ParticleType.WATER_SPLASH));
            return null;
        }
    }

    /**
     * Creating a stem puff also updates the shared cloud track, so the rate and position of stem
     * spawns move the cloud's axis and front.
     */
    public static class MushroomCloudStemProvider implements ParticleProvider<SimpleParticleType> {

        private final SpriteSet sprites;

        public MushroomCloudStemProvider(SpriteSet spriteSet) {
            this.sprites = spriteSet;
        }

        @Override
        public Particle createParticle(SimpleParticleType particleType, ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
            FastParticles.spawn(new UniversalParticle(level, x, y, z, this.sprites, xd, yd, zd, ParticleType.MUSHROOM_CLOUD_STEM));
            return null;
        }
    }

    public static class MushroomCloudCapProvider implements ParticleProvider<SimpleParticleType> {

        private final SpriteSet sprites;

        public MushroomCloudCapProvider(SpriteSet spriteSet) {
            this.sprites = spriteSet;
        }

        @Override
        public Particle createParticle(SimpleParticleType particleType, ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
            FastParticles.spawn(new UniversalParticle(level, x, y, z, this.sprites, xd, yd, zd, ParticleType.MUSHROOM_CLOUD_CAP));
            return null;
        }
    }

    public static class SmokeBigProvider implements ParticleProvider<SimpleParticleType> {

        private final SpriteSet sprites;

        public SmokeBigProvider(SpriteSet spriteSet) {
            this.sprites = spriteSet;
        }

        @Override
        public Particle createParticle(SimpleParticleType particleType, ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
            FastParticles.spawn(new UniversalParticle(level, x, y, z, this.sprites, xd, yd, zd, ParticleType.SMOKE_BIG));
            return null;
        }
    }

    public static class SmokeBigShortProvider implements ParticleProvider<SimpleParticleType> {

        private final SpriteSet sprites;

        public SmokeBigShortProvider(SpriteSet spriteSet) {
            this.sprites = spriteSet;
        }

        @Override
        public Particle createParticle(SimpleParticleType particleType, ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
            FastParticles.spawn(new UniversalParticle(level, x, y, z, this.sprites, xd, yd, zd, ParticleType.SMOKE_BIG_SHORT));
            return null;
        }
    }

    public static class Smoke3BigProvider implements ParticleProvider<SimpleParticleType> {

        private final SpriteSet sprites;

        public Smoke3BigProvider(SpriteSet spriteSet) {
            this.sprites = spriteSet;
        }

        @Override
        public Particle createParticle(SimpleParticleType particleType, ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
            FastParticles.spawn(new UniversalParticle(level, x, y, z, this.sprites, xd, yd, zd, ParticleType.SMOKE3_BIG));
            return null;
        }
    }

    public static class SparkProvider implements ParticleProvider<SimpleParticleType> {

        private final SpriteSet sprites;

        public SparkProvider(SpriteSet spriteSet) {
            this.sprites = spriteSet;
        }

        @Override
        public Particle createParticle(SimpleParticleType particleType, ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
            FastParticles.spawn(new UniversalParticle(level, x, y, z, this.sprites, xd, yd, zd, ParticleType.SPARK));
            return null;
        }
    }

    public static class EmberProvider implements ParticleProvider<SimpleParticleType> {

        private final SpriteSet sprites;

        public EmberProvider(SpriteSet spriteSet) {
            this.sprites = spriteSet;
        }

        @Override
        public Particle createParticle(SimpleParticleType particleType, ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
            FastParticles.spawn(new UniversalParticle(level, x, y, z, this.sprites, xd, yd, zd, ParticleType.EMBER));
            return null;
        }
    }

    public static class DustProvider implements ParticleProvider<SimpleParticleType> {

        private final SpriteSet sprites;

        public DustProvider(SpriteSet spriteSet) {
            this.sprites = spriteSet;
        }

        @Override
        public Particle createParticle(SimpleParticleType particleType, ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
            FastParticles.spawn(new UniversalParticle(level, x, y, z, this.sprites, xd, yd, zd, ParticleType.DUST));
            return null;
        }
    }

    public static class FireSmokeProvider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        public FireSmokeProvider(SpriteSet spriteSet) { this.sprites = spriteSet; }
        @Override
        public Particle createParticle(SimpleParticleType particleType, ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
            FastParticles.spawn(new UniversalParticle(level, x, y, z, this.sprites, xd, yd, zd, ParticleType.FIRE_SMOKE));
            return null;
        }
    }

    /**
     * The spawn's yd sets both the particle's size and lifetime scale, so callers pass faster rise
     * speeds for bigger flames.
     */
    public static class SmallFireProvider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        public SmallFireProvider(SpriteSet spriteSet) { this.sprites = spriteSet; }
        @Override
        public Particle createParticle(SimpleParticleType particleType, ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
            FastParticles.spawn(new UniversalParticle(level, x, y, z, this.sprites, xd, yd, zd, ParticleType.SMALL_FIRE));
            return null;
        }
    }

    /**
     * The spawn's yd is read as a size factor in (0.01, 1.0], and the particle then starts with no
     * vertical motion.
     */
    public static class TrailSmokeProvider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        public TrailSmokeProvider(SpriteSet spriteSet) { this.sprites = spriteSet; }
        @Override
        public Particle createParticle(SimpleParticleType particleType, ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
            FastParticles.spawn(new UniversalParticle(level, x, y, z, this.sprites, xd, yd, zd, ParticleType.TRAIL_SMOKE));
            return null;
        }
    }

    public static class CraterSmokeProvider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        public CraterSmokeProvider(SpriteSet spriteSet) { this.sprites = spriteSet; }
        @Override
        public Particle createParticle(SimpleParticleType particleType, ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
            FastParticles.spawn(new UniversalParticle(level, x, y, z, this.sprites, xd, yd, zd, ParticleType.CRATER_SMOKE));
            return null;
        }
    }

    /**
     * As with the small fire, yd sets the scale, which here is capped at 3.5× instead of 2.5×.
     */
    public static class FireFlameProvider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        public FireFlameProvider(SpriteSet spriteSet) { this.sprites = spriteSet; }
        @Override
        public Particle createParticle(SimpleParticleType particleType, ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
            FastParticles.spawn(new UniversalParticle(level, x, y, z, this.sprites, xd, yd, zd, ParticleType.FIRE_FLAME));
            return null;
        }
    }

    public static class WhiteShortProvider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        public WhiteShortProvider(SpriteSet spriteSet) { this.sprites = spriteSet; }
        @Override
        public Particle createParticle(SimpleParticleType particleType, ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
            FastParticles.spawn(new UniversalParticle(level, x, y, z, this.sprites, xd, yd, zd, ParticleType.WHITE_SHORT));
            return null;
        }
    }
}
