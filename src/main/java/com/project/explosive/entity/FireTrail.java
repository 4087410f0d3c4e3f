/*
 * A burning projectile that falls under gravity and drops flame, small fire and smoke particles,
 * plus occasional embers, every other tick. The particles come from a point just behind its
 * motion. The life counter and particle cooldown are held in synchronized entity data. The trail
 * is removed after 150 ticks, on landing, or on a hit. A hit starts fire propagation at the impact
 * point and sprays a ring of rising flames and embers.
 */
package com.project.explosive.entity;

import com.project.explosive.particle.ModParticles;
import com.project.explosive.util.FirePropagationManager;
import com.project.explosive.util.ParticleUtil;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class FireTrail extends AbstractArrow {
    /**
     * Counts ticks lived; tick reads and rewrites it each tick.
     */
    private static final EntityDataAccessor<Integer> LIFE_TICKS =
            SynchedEntityData.defineId(FireTrail.class, EntityDataSerializers.INT);
    /**
     * 1 right after emitting and 0 when the next emission is due.
     */
    private static final EntityDataAccessor<Integer> PARTICLE_COOLDOWN =
            SynchedEntityData.defineId(FireTrail.class, EntityDataSerializers.INT);

    public FireTrail(EntityType<? extends AbstractArrow> entityType, Level level) {
        super(entityType, level);
        this.setNoGravity(false); // Enable gravity for realistic physics
    }

    public FireTrail(Level level, double x, double y, double z) {
        // Created with no pickup stack and no firing weapon.
        super(ModEntities.FIRE_TRAIL.get(), x, y, z, level, ItemStack.EMPTY, null);
        this.setNoGravity(false); // Enable gravity for realistic physics
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(LIFE_TICKS, 0);
        builder.define(PARTICLE_COOLDOWN, 0);
    }

    @Override
    protected ItemStack getDefaultPickupItem() {
        // Air as the pickup item leaves nothing to collect.
        return new ItemStack(Items.AIR);
    }

    @Override
    public void tick() {
        // The superclass moves the trail and may call onHit, which discards it.
        super.tick();

        // Increment life ticks and auto-destroy after 150 ticks
        int lifeTicks = this.entityData.get(LIFE_TICKS) + 1;
        this.entityData.set(LIFE_TICKS, lifeTicks);

        if (lifeTicks > 150) {
            this.discard();
            return;
        }

        // Handle particle cooldown
        int particleCooldown = this.entityData.get(PARTICLE_COOLDOWN);
        // The old value decides emission below. After an emission sets 1, the next tick reads 1
        // and only lowers it to 0, and the tick after that emits again.
        if (particleCooldown > 0) {
            this.entityData.set(PARTICLE_COOLDOWN, particleCooldown - 1);
        }

        // Spawn fire particles server-side only
        if (this.level() instanceof ServerLevel serverLevel && particleCooldown <= 0) {
            Vec3 velocity = this.getDeltaMovement();
            Vec3 center = this.position();

            // Trail offset behind the entity based on velocity
            double trailLength = 0.2;
            double xOffset = -velocity.x * trailLength;
            double zOffset = -velocity.z * trailLength;
            // Slight upward bias on the vertical offset
            double yOffset = -velocity.y * trailLength + 0.1;
            
            double x1 = center.x + xOffset;
            double y1 = center.y + yOffset;
            double z1 = center.z + zOffset;
            
            // Spawn trail particles
            ParticleUtil.spawnLongDistanceParticles(serverLevel, ModParticles.FIRE_FLAME_PARTICLE.get(), x1, y1, z1, 4, 0.05, 0.05, 0.05);
            ParticleUtil.spawnLongDistanceParticles(serverLevel, ModParticles.SMALL_FIRE_PARTICLE.get(), x1, y1, z1, 2, 0.08, 0.08, 0.08);
            ParticleUtil.spawnLongDistanceParticles(serverLevel, ModParticles.FIRE_SMOKE_PARTICLE.get(), x1, y1, z1, 2, 0.05, 0.05, 0.05);
            
            // Add occasional embers
            if (random.nextFloat() < 0.4f) {
                ParticleUtil.spawnLongDistanceParticles(serverLevel, ModParticles.EMBER_PARTICLE.get(), x1, y1, z1, 2, 0.1, 0.1, 0.1);
            }

            this.entityData.set(PARTICLE_COOLDOWN, 1); // Particles every other tick
        }

        // Landing also ends the trail, even without a hit.
        if (!this.level().isClientSide && this.onGround()) {
            this.discard();
        }
    }

    @Override
    protected void onHit(HitResult hitResult) {
        super.onHit(hitResult);

        if (!this.level().isClientSide) {
            if (this.level() instanceof ServerLevel serverLevel) {
                // Start fire propagation at the impact point
                Vec3 hitLoc = hitResult.getLocation();
                // The propagation starts where the ray hit, not at the entity's own position.
                FirePropagationManager.getInstance()
                        .startFirePropagation(serverLevel, hitLoc.x, hitLoc.y, hitLoc.z, 20);

                // Visual burst
                for (int i = 0; i < 25; i++) {
                    double angle = serverLevel.random.nextDouble() * 2 * Math.PI;
                    double horizontalSpeed = 0.2 + serverLevel.random.nextDouble() * 0.4;
                    double verticalSpeed = 0.1 + serverLevel.random.nextDouble() * 0.3;
                    double vx = Math.cos(angle) * horizontalSpeed;
                    double vy = verticalSpeed;
                    double vz = Math.sin(angle) * horizontalSpeed;
                    ParticleUtil.spawnLongDistanceParticles(serverLevel, ModParticles.FIRE_FLAME_PARTICLE.get(), hitLoc.x, hitLoc.y, hitLoc.z, 1, vx, vy, vz);
                    if (i % 2 == 0) {
                        ParticleUtil.spawnLongDistanceParticles(serverLevel, ModParticles.EMBER_PARTICLE.get(),
                                hitLoc.x, hitLoc.y, hitLoc.z, 1, vx * 0.7, vy * 0.7, vz * 0.7);
                    }
                }
            }

            // Removed on the server after any hit, whether on a block or an entity.
            this.discard();
        }
    }
}
