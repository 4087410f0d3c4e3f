/*
 * A thrown fire bomb that, on the server, trails flame, smoke and ember particles every other tick
 * and detonates once. It detonates when it lands, hits something, comes within two blocks above
 * the surface of its column, or has flown more than 200 ticks. tick and onHit both lead to
 * explode, and the hasExploded flag limits that to a single run. explode plays sounds and sends
 * each player within 400 blocks a notify sound and a screen-shake packet. It then bursts
 * particles, starts fire spread through the FirePropagationManager singleton, launches FireTrail
 * projectiles, burns nearby living entities and discards the bomb.
 */
package com.project.explosive.entity;

import com.project.explosive.network.ModNetwork;
import com.project.explosive.network.ScreenShakePacket;
import com.project.explosive.particle.ModParticles;
import com.project.explosive.util.FirePropagationManager;
import com.project.explosive.util.ParticleUtil;
import com.project.explosive.util.SoundUtil;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class FireBomb extends ThrowableProjectile {

    // Particle effect timing
    private static final int TICKS_BETWEEN_PARTICLES = 2; // Spawn particles every 2 ticks

    // Ball radius for particle effects
    private static final double PARTICLE_BALL_RADIUS = 1.5;

    // Long distance particle view distance
    private static final int PARTICLE_VIEW_DISTANCE = 1000;

    // Track fall time for delays
    protected int fallTime = 0;

    // Track if explosion has occurred
    protected boolean hasExploded = false;

    // Client-side rendering cooldown
    protected int particleSpawnCooldown = 0;


    // Constructors
    public FireBomb(EntityType<? extends ThrowableProjectile> entityType, Level level) {
        super(entityType, level);
    }

    /**
     * Records the shooter as owner and lets the superclass place the bomb at the shooter.
     */
    public FireBomb(Level level, LivingEntity shooter) {
        super(ModEntities.FIRE_BOMB.get(), shooter, level);
    }

    public FireBomb(Level level, double x, double y, double z) {
        super(ModEntities.FIRE_BOMB.get(), x, y, z, level);
    }

    /**
     * The bomb keeps no synchronized data; fallTime and hasExploded live only on the side that
     * ticks them.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public void tick() {
        // The superclass moves the bomb and may call onHit first, which can already have exploded
        // and discarded it; the later checks therefore test hasExploded.
        super.tick();

        // Increment fall timer
        fallTime++;

        // fallTime counts up on both sides, but only the server emits particles and detonates.
        if (!this.level().isClientSide) {
            // Generate ball particle effects every few ticks
            if (fallTime % TICKS_BETWEEN_PARTICLES == 0 && level() instanceof ServerLevel serverLevel) {
                Vec3 velocity = this.getDeltaMovement();
                // Fire-only sparks in a tight ball + smoke behind
                for (int i = 0; i < 4; i++) {
                    // Each offset lies within ±0.275 blocks, so the four flames form a small
                    // cluster around a point 0.2 above the bomb.
                    double ox = (serverLevel.random.nextDouble() - 0.5) * 0.55;
                    double oy = (serverLevel.random.nextDouble() - 0.5) * 0.55;
                    double oz = (serverLevel.random.nextDouble() - 0.5) * 0.55;
                    double riseVy = 0.06 + serverLevel.random.nextDouble() * 0.07;
                    // Flames drift backwards at 8% of the horizontal motion and rise 0.06 to 0.13
                    // per tick.
                    ParticleUtil.spawnLongDistanceParticles(serverLevel, ModParticles.FIRE_FLAME_PARTICLE.get(),
                        this.getX() + ox, this.getY() + 0.2 + oy, this.getZ() + oz, 1,
                        -velocity.x * 0.08, riseVy, -velocity.z * 0.08);
                }
                // Smoke sits 0.35 of a tick's motion behind the bomb; falling straight down at 1
                // block per tick puts it 0.35 above the 0.2 offset.
                ParticleUtil.spawnLongDistanceParticles(serverLevel, ModParticles.FIRE_SMOKE_PARTICLE.get(),
                    this.getX() - velocity.x * 0.35, this.getY() + 0.2 - velocity.y * 0.35, this.getZ() - velocity.z * 0.35, 1,
                    0.02, 0.05, 0.02);
                // Add a few ember particles for embers effect
                for (int i = 0; i < 2; i++) {
                    ParticleUtil.spawnLongDistanceParticles(serverLevel, ModParticles.EMBER_PARTICLE.get(),
                        this.getX(), this.getY() + 0.2, this.getZ(), 1,
                        (serverLevel.random.nextDouble() - 0.5) * 0.25, (serverLevel.random.nextDouble() - 0.5) * 0.12, (serverLevel.random.nextDouble() - 0.5) * 0.25);
                }
            }

            // If the bomb has fallen too far without exploding, explode anyway
            if (fallTime > 200 && !hasExploded) {
                // At 20 ticks a second this is a 10-second fuse for a bomb that never finds
                // ground.
                this.explode();
            }
        }

        // Simplified collision detection
        if (!this.level().isClientSide && !hasExploded) {
            // The explode on the fuse line sets hasExploded, so this block does nothing in that
            // tick.
            if (this.onGround()) {
                this.explode();
            } else {
                // Check if we're close to the ground, not under it (a roof or cave ceiling then
                // tops the column)
                int groundY = this.level().getHeight(Heightmap.Types.MOTION_BLOCKING, 
                    Mth.floor(this.getX()), 
                    Mth.floor(this.getZ()));

                // Detonates only 0 to 2 blocks above that surface; with groundY 64, y 65.5
                // explodes, while y 63 (under a roof that tops the column) does not.
                if (this.getY() >= groundY && this.getY() - groundY <= 2.0) {
                    this.explode();
                }
            }
        }
    }


    private void explode() {
        // Both tick and onHit can reach here in one tick, so the flag is set before any effect
        // runs.
        if (hasExploded) return; // Prevent multiple explosions
        hasExploded = true;

        // Create explosion effect with particles
        if (this.level() instanceof ServerLevel serverLevel) {
            // Play explosion sounds
            SoundUtil.playAt(serverLevel, this.getX(), this.getY(), this.getZ(), SoundEvents.GLASS_BREAK, SoundSource.NEUTRAL, 1.5F, 0.8F + serverLevel.random.nextFloat() * 0.4F);
            SoundUtil.playAt(serverLevel, this.getX(), this.getY(), this.getZ(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.NEUTRAL, 2.0F, 0.6F);
            SoundUtil.playAt(serverLevel, this.getX(), this.getY(), this.getZ(), SoundEvents.DRAGON_FIREBALL_EXPLODE, SoundSource.NEUTRAL, 2.0F, 1.0F);
            
            // Play additional long-distance notification sound for people who might be very far away
            double maxSoundDist = 400.0;
            for (Player player : serverLevel.players()) {
                double d = Math.sqrt(Math.pow(player.getX() - this.getX(), 2.0)
                        + Math.pow(player.getY() - this.getY(), 2.0)
                        + Math.pow(player.getZ() - this.getZ(), 2.0));
                if (d > maxSoundDist) continue;
                // The volume fades with distance: at 200 blocks ratio 0.5 gives 1.5 × (1 − 0.425)
                // ≈ 0.86; at 400 blocks it gives 0.225.
                float ratio = (float) Math.min(1.0, d / maxSoundDist);
                float vol = Math.max(0.1F, 1.5F * (1.0F - ratio * 0.85F));
                if (player instanceof ServerPlayer sp) {
                    SoundUtil.playNotify(sp, SoundEvents.BLAZE_SHOOT, SoundSource.BLOCKS, vol * 1.2F, 0.8F + player.getRandom().nextFloat() * 0.4F);
                }
                // Add screen shake scaled by distance
                if (player instanceof ServerPlayer sp) {
                    // Shake falls 0.005 per block from 0.5 (50 blocks gives 0.25) and bottoms out
                    // at 0.03 from about 94 blocks on.
                    float intensity = Math.max(0.03F, 0.5F - (float) (d / 200.0));
                    ScreenShakePacket packet = new ScreenShakePacket(intensity, 20, this.getX(), this.getY(), this.getZ());
                    ModNetwork.sendToClient(packet, sp);
                }
            }

            // Vanilla-like dense fire burst: incendiary sparks + flash
            // Flash at the center
            for (int i = 0; i < 12; i++) {
                // The flashes spread ±0.4 horizontally but only upwards (0 to 0.8) from the bomb.
                double fx = this.getX() + (serverLevel.random.nextDouble() - 0.5) * 0.8;
                double fy = this.getY() + (serverLevel.random.nextDouble()) * 0.8;
                double fz = this.getZ() + (serverLevel.random.nextDouble() - 0.5) * 0.8;
                serverLevel.sendParticles(ParticleTypes.FLASH, fx, fy, fz, 1, 0.0, 0.0, 0.0, 0.0);
            }
            // Spherical incendiary sparks
            for (int i = 0; i < 45; i++) {
                double theta = serverLevel.random.nextDouble() * Math.PI * 2.0;
                // Taking phi as acos of a uniform value in [−1, 1] spreads directions evenly over
                // a sphere; speeds run 1.2 to 3.0.
                double phi = Math.acos(2.0 * serverLevel.random.nextDouble() - 1.0);
                double speed = 1.2 + serverLevel.random.nextDouble() * 1.8;
                double vx = Math.sin(phi) * Math.cos(theta) * speed;
                // The vertical part is flattened to 60% and lifted by 0.3, so the sparks lean
                // upward.
                double vy = Math.sin(phi) * Math.sin(theta) * speed * 0.6 + 0.3;
                double vz = Math.cos(phi) * speed;
                ParticleUtil.spawnLongDistanceParticles(serverLevel, ModParticles.SPARK_PARTICLE.get(), this.getX(), this.getY() + 0.4, this.getZ(), 1, vx, vy, vz);
            }

            // Radial firework-like fire explosion
            for (int i = 0; i < 80; i++) {
                double angle = serverLevel.random.nextDouble() * Math.PI * 2.0;
                // Here phi is uniform in [0, π], which bunches directions near straight up and
                // straight down, unlike the spark loop.
                double phi = serverLevel.random.nextDouble() * Math.PI;
                double speed = 0.5 + serverLevel.random.nextDouble() * 1.8;
                double vx = Math.sin(phi) * Math.cos(angle) * speed;
                double vy = Math.cos(phi) * speed;
                double vz = Math.sin(phi) * Math.sin(angle) * speed;
                ParticleUtil.spawnLongDistanceParticles(serverLevel, ModParticles.FIRE_FLAME_PARTICLE.get(), this.getX(), this.getY(), this.getZ(), 1, vx, vy, vz);
                // Even i adds an ember at 80% of the flame's velocity, giving 40 embers.
                if (i % 2 == 0) {
                    ParticleUtil.spawnLongDistanceParticles(serverLevel, ModParticles.EMBER_PARTICLE.get(), this.getX(), this.getY(), this.getZ(), 1, vx * 0.8, vy * 0.8, vz * 0.8);
                }
            }

            // Ground ring (subtle)
            int ringCount = 64;
            for (int i = 0; i < ringCount; i++) {
                // Angles are evenly spaced 2π/64 apart, so the ring has no gaps, while speeds of
                // 1.4 to 2.0 roughen its edge.
                double a = (Math.PI * 2.0) * i / ringCount;
                double rSpeed = 1.4 + serverLevel.random.nextDouble() * 0.6;
                double rx = Math.cos(a) * rSpeed;
                double rz = Math.sin(a) * rSpeed;
                ParticleUtil.spawnLongDistanceParticles(serverLevel, ModParticles.FIRE_FLAME_PARTICLE.get(), this.getX(), this.getY() + 0.2, this.getZ(), 1, rx, 0.05 + serverLevel.random.nextDouble() * 0.15, rz);
                // Every third index (0, 3, …, 63) adds an ember, giving 22.
                if (i % 3 == 0) {
                    ParticleUtil.spawnLongDistanceParticles(serverLevel, ModParticles.EMBER_PARTICLE.get(), this.getX(), this.getY() + 0.3, this.getZ(), 1, rx * 0.7, 0.2, rz * 0.7);
                }
            }

            // Limited FIRE_SMOKE_PARTICLE near center
            for (int i = 0; i < 40; i++) {
                double a = serverLevel.random.nextDouble() * Math.PI * 2.0;
                // Smoke starts within a 1.2-block disc and rises 0.25 to 0.6 per tick with little
                // sideways drift.
                double rr = serverLevel.random.nextDouble() * 1.2;
                double px = this.getX() + Math.cos(a) * rr;
                double pz = this.getZ() + Math.sin(a) * rr;
                double pvx = (serverLevel.random.nextDouble() - 0.5) * 0.1;
                double pvy = 0.25 + serverLevel.random.nextDouble() * 0.35;
                double pvz = (serverLevel.random.nextDouble() - 0.5) * 0.1;
                ParticleUtil.spawnLongDistanceParticles(serverLevel, ModParticles.FIRE_SMOKE_PARTICLE.get(), px, this.getY() + 0.5, pz, 1, pvx, pvy, pvz);
            }

            // Limited FIRE_FLAME_PARTICLE near center
            for (int i = 0; i < 28; i++) {
                double a = serverLevel.random.nextDouble() * Math.PI * 2.0;
                // These flames cover a wider 2.4-block disc at ground level.
                double rr = serverLevel.random.nextDouble() * 2.4;
                double px = this.getX() + Math.cos(a) * rr;
                double pz = this.getZ() + Math.sin(a) * rr;
                double riseVy = 0.14 + serverLevel.random.nextDouble() * 0.12;
                ParticleUtil.spawnLongDistanceParticles(serverLevel, ModParticles.FIRE_FLAME_PARTICLE.get(), px, this.getY() + 0.1, pz, 1, (serverLevel.random.nextDouble() - 0.5) * 0.1, riseVy, (serverLevel.random.nextDouble() - 0.5) * 0.1);
            }


            // Start fire propagation around the impact
            FirePropagationManager.getInstance()
                    .startFirePropagation(serverLevel, this.getX(), this.getY(), this.getZ(), 28, 6.0);

            // Trails and entity damage come after the particle burst but before discard, while the
            // bomb's position is still valid.
            this.launchFireTrails(serverLevel);
            this.igniteNearbyEntities(serverLevel);
        }

        // Remove the entity
        this.discard();
    }

    /**
     * The inflated box gathers candidates in a cube; the distance check trims them to an 8-block
     * sphere. Any living entity in range is affected, the shooter included. At 4 blocks, prox 0.5
     * gives 4 + 3 = 7 seconds of burning and 3 + 3.5 = 6.5 damage. At the centre it is 10 seconds
     * and 10 damage.
     */
    private void igniteNearbyEntities(ServerLevel serverLevel) {
        double radius = 8.0;
        AABB box = this.getBoundingBox().inflate(radius);
        List<LivingEntity> targets = serverLevel.getEntitiesOfClass(LivingEntity.class, box);
        for (LivingEntity target : targets) {
            double dist = Math.sqrt(target.distanceToSqr(this.getX(), this.getY(), this.getZ()));
            if (dist > radius) continue;
            float prox = (float) (1.0 - dist / radius);
            target.igniteForSeconds(4 + Math.round(prox * 6.0f));
            target.hurt(this.damageSources().onFire(), 3.0f + prox * 7.0f);
        }
    }

    @Override
    protected void onHit(HitResult hitResult) {
        // The superclass handles the hit first; detonation is then left to the server and runs
        // only once.
        super.onHit(hitResult);

        if (!this.level().isClientSide && !hasExploded) {
            this.explode();
        }
    }

    @Override
    protected double getDefaultGravity() {
        // The projectile physics pull the bomb down by this much each tick.
        return 0.08F;
    }

    private void launchFireTrails(ServerLevel serverLevel) {
        // nextInt(11) yields 0 to 10, so 15 to 25 trails.
        int numTrails = 15 + serverLevel.random.nextInt(11);

        for (int i = 0; i < numTrails; i++) {
            double horizontalSpread = 0.1 + serverLevel.random.nextDouble() * 0.2;
            double angle = serverLevel.random.nextDouble() * 2 * Math.PI;
            double vx = Math.cos(angle) * horizontalSpread;
            // Downward speed of 0.5 to 1.0 against a horizontal spread of 0.1 to 0.3 keeps each
            // trail between about 6° and 31° from straight down.
            double vy = -0.5 - serverLevel.random.nextDouble() * 0.5;
            double vz = Math.sin(angle) * horizontalSpread;

            FireTrail fireTrail = new FireTrail(serverLevel, this.getX(), this.getY(), this.getZ());
            // shoot normalizes the direction and sets speed 1.5 with inaccuracy 1.0, so the values
            // above only choose the direction.
            fireTrail.shoot(vx, vy, vz, 1.5f, 1.0f);
            serverLevel.addFreshEntity(fireTrail);
        }
    }

}
