/*
 * An invisible arrow-based entity that moves under gravity and leaves a server-side particle trail
 * whose style comes from synced flags. Mushroom takes precedence over nuclear, then trail, then
 * plain smoke. Each tick counts life in synced data and discards the entity after 200 ticks, or
 * once it has risen targetRiseHeight above spawnY. Particles are sent only when a synced cooldown
 * reaches zero. A block hit may place fire for nuclear trails and then bounces the entity, up to
 * twice, before discarding it. An entity hit discards it at once, and it is never saved with the
 * world.
 */
package com.project.explosive.entity;

import com.project.explosive.util.ParticleUtil;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Invisible projectile entity that creates a smoke trail.
 */
public class SmokeTrail extends AbstractArrow {
    /**
     * Ticks lived so far; tick() increments it first and compares it against the 200-tick limit.
     */
    private static final EntityDataAccessor<Integer> LIFE_TICKS = 
        SynchedEntityData.defineId(SmokeTrail.class, EntityDataSerializers.INT);
    /**
     * Ticks left before the next particle burst; after a burst it is set to 2 for default and
     * nuclear smoke and 0 for the trail and mushroom styles.
     */
    private static final EntityDataAccessor<Integer> PARTICLE_COOLDOWN = 
        SynchedEntityData.defineId(SmokeTrail.class, EntityDataSerializers.INT);
    /**
     * Block hits already bounced off; onHit discards once this reaches 2.
     */
    private static final EntityDataAccessor<Integer> BOUNCE_COUNT = 
        SynchedEntityData.defineId(SmokeTrail.class, EntityDataSerializers.INT);
    /**
     * Nuclear style: ash or large smoke particles, plus fire placement on impact in onHit.
     */
    private static final EntityDataAccessor<Boolean> IS_NUCLEAR = 
        SynchedEntityData.defineId(SmokeTrail.class, EntityDataSerializers.BOOLEAN);
    /**
     * Trail style is used only when neither the mushroom nor the nuclear flag is set.
     */
    private static final EntityDataAccessor<Boolean> USE_TRAIL_PARTICLE = 
        SynchedEntityData.defineId(SmokeTrail.class, EntityDataSerializers.BOOLEAN);
    /**
     * Mushroom style wins over every other flag in tick().
     */
    private static final EntityDataAccessor<Boolean> USE_MUSHROOM_PARTICLE = 
        SynchedEntityData.defineId(SmokeTrail.class, EntityDataSerializers.BOOLEAN);
        
    // Natural smoke drift fields
    private double spawnY = 0;
    /**
     * Zero or less disables both the height-based discard and the fading progress of the trail
     * style.
     */
    private double targetRiseHeight = 0; // How far to rise before disappearing
    
    /**
     * This path leaves spawnY at 0, so a rise target set without setTargetRiseHeight would be
     * measured from world height 0.
     */
    public SmokeTrail(EntityType<? extends AbstractArrow> entityType, Level level) {
        super(entityType, level);
        this.setNoGravity(false); // Add gravity to make it fall
    }
    
    public SmokeTrail(Level level, double x, double y, double z) {
        // Created with no owner and an empty pickup stack.
        super(ModEntities.SMOKETRAIL.get(), x, y, z, level, ItemStack.EMPTY, null);
        this.setNoGravity(false);
        this.spawnY = y; // Record spawn height
    }
    
    /**
     * Sets how far this smoke trail should rise before disappearing
     * @param riseHeight Height in blocks to rise
     */
    public void setTargetRiseHeight(double riseHeight) {
        this.targetRiseHeight = riseHeight;
        // The rise is measured from where the entity is now, so call this after positioning it,
        // not before.
        this.spawnY = this.getY(); // Reset spawn height when set
    }
    
    public void setNuclear(boolean nuclear) {
        this.entityData.set(IS_NUCLEAR, nuclear);
    }
    
    public boolean isNuclear() {
        return this.entityData.get(IS_NUCLEAR);
    }

    public void setUseTrailParticle(boolean v) {
        this.entityData.set(USE_TRAIL_PARTICLE, v);
    }

    public boolean usesTrailParticle() {
        return this.entityData.get(USE_TRAIL_PARTICLE);
    }

    public void setUseMushroomParticle(boolean v) {
        this.entityData.set(USE_MUSHROOM_PARTICLE, v);
    }

    public boolean usesMushroomParticle() {
        return this.entityData.get(USE_MUSHROOM_PARTICLE);
    }
    
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Every counter starts at 0 and every style flag starts false, which selects the default
        // smoke.
        builder.define(LIFE_TICKS, 0);
        builder.define(PARTICLE_COOLDOWN, 0);
        builder.define(BOUNCE_COUNT, 0);
        builder.define(IS_NUCLEAR, false);
        builder.define(USE_TRAIL_PARTICLE, false);
        builder.define(USE_MUSHROOM_PARTICLE, false);
    }
    
    @Override
    public void tick() {
        super.tick();
        
        // Increment life counter
        int lifeTicks = this.entityData.get(LIFE_TICKS) + 1;
        // Stored in synced data, so the counter is visible to clients as well as the server.
        this.entityData.set(LIFE_TICKS, lifeTicks);
        
        // Discard after 10 seconds (200 ticks)
        if (lifeTicks > 200) {
            // The counter reaches 201 on the 201st tick, so the entity lives 200 full ticks.
            this.discard();
            return;
        }
        
        // Check if entity should discard when reaching target height
        if (targetRiseHeight > 0) {
            // This is negative while falling, so only upward travel can trigger the height
            // discard.
            double heightRisen = this.getY() - spawnY;
            if (heightRisen >= targetRiseHeight) {
                this.discard(); // Vanish by raising enough
                return;
            }
        }
        
        // Spawn smoke particles at intervals
        int cooldown = this.entityData.get(PARTICLE_COOLDOWN);
        // The value read before this decrement gates spawning, so a reset to 2 gives spawn, skip,
        // skip, spawn: one burst every third tick.
        if (cooldown > 0) {
            this.entityData.set(PARTICLE_COOLDOWN, cooldown - 1);
        }
        
        // Particles are sent only from the server level, which broadcasts them to clients.
        if (this.level() instanceof ServerLevel serverLevel && cooldown <= 0) {
            Vec3 motion = this.getDeltaMovement();
            Vec3 pos = this.position();
            
            // Calculate trailing position behind the missile
            double offsetX = -motion.x * 0.3;
            // Trails a bit behind the motion; with motion (0, 1, 0) the smoke sits 0.2 below the
            // entity.
            double offsetY = -motion.y * 0.3 + 0.1; // Slightly above trail line
            double offsetZ = -motion.z * 0.3;
            
            double smokeX = pos.x + offsetX;
            double smokeY = pos.y + offsetY;
            double smokeZ = pos.z + offsetZ;
            
            if (this.usesMushroomParticle()) {
                // Mushroom cloud particle for rocket tail (long-range sprite)
                int segments = 3;
                for (int i = 0; i < segments; i++) {
                    // t is 1/3, 2/3 and 1, so points fall at two thirds and one third of the last
                    // step back and at the entity itself, filling the gap travelled this tick.
                    double t = (i + 1) / (double) segments;
                    double sx = pos.x - motion.x * (1 - t);
                    double sy = pos.y - motion.y * (1 - t);
                    double sz = pos.z - motion.z * (1 - t);
                    ParticleUtil.spawnLongDistanceParticles(
                        serverLevel,
                        com.project.explosive.particle.ModParticles.MUSHROOM_CLOUD_CAP_PARTICLE.get(),
                        sx, sy, sz,
                        1,
                        0.0,
                        0.02,
                        0.0
                    );
                }
            } else if (this.isNuclear()) {
                // Ash/smoke particles for nuclear rocket
                if (serverLevel.random.nextBoolean()) {
                    // A coin flip per burst chooses two slightly spread ash particles or one
                    // unspread large smoke.
                    serverLevel.sendParticles(
                        net.minecraft.core.particles.ParticleTypes.ASH,
                        smokeX, smokeY, smokeZ,
                        2, // particle count
                        0.02, 0.02, 0.02, // spread
                        0.01 // speed
                    );
                } else {
                    serverLevel.sendParticles(
                        net.minecraft.core.particles.ParticleTypes.LARGE_SMOKE,
                        smokeX, smokeY, smokeZ,
                        1, // particle count
                        0.0, 0.0, 0.0, // no spread
                        0.01 // speed
                    );
                }
            } else if (this.usesTrailParticle()) {
                // Use rocket trail particle: stream a short segment behind the missile to make a contiguous trail
                int segments = 4;
                // compute progress (0..1) based on how far we've risen compared to target
                double progress = 0.0;
                // Fraction of the rise target already climbed, clamped to 0..1 so falling or
                // overshooting stays in range.
                if (targetRiseHeight > 0) {
                    progress = (this.getY() - spawnY) / targetRiseHeight;
                    progress = Math.max(0.0, Math.min(1.0, progress));
                }
                // baseFactor decreases over time: 1.0 -> 0.4 as progress goes 0 -> 1
                double baseFactor = Math.max(0.4, 1.0 - progress * 0.6);

                for (int i = 0; i < segments; i++) {
                    // t is 0.25, 0.5, 0.75 and 1, giving four evenly spaced points along the last
                    // tick's travel.
                    double t = (i + 1) / (double) segments;
                    double sx = pos.x - motion.x * (1 - t);
                    double sy = pos.y - motion.y * (1 - t);
                    double sz = pos.z - motion.z * (1 - t);
                    // baseFactor sits in the slot where the mushroom style passes 0.02 and the
                    // default smoke passes 0.0.
                    ParticleUtil.spawnLongDistanceParticles(
                        serverLevel,
                        com.project.explosive.particle.ModParticles.TRAIL_SMOKE_PARTICLE.get(),
                        sx, sy, sz,
                        1,
                        0.0,
                        baseFactor,
                        0.0
                    );
                }
            } else {
                // Default smoke for generic rockets
                ParticleUtil.spawnLongDistanceParticles(
                    serverLevel,
                    com.project.explosive.particle.ModParticles.SMOKE_PARTICLE.get(),
                    smokeX,
                    smokeY,
                    smokeZ,
                    1,
                    0.0,
                    0.0,
                    0.0
                );
            }
            
            // Reset cooldown: 2 ticks between particle spawns for default and nuclear smoke
            // For trail or mushroom particles we want a near-continuous stream
            this.entityData.set(PARTICLE_COOLDOWN, (this.usesTrailParticle() || this.usesMushroomParticle()) ? 0 : 2);
        }
        
        // Make the entity invisible
        this.setInvisible(true);
    }
    
    /**
     * Runs on any hit: fire placement first, for nuclear trails on the server only, then the
     * bounce-or-discard logic.
     */
    @Override
    protected void onHit(net.minecraft.world.phys.HitResult result) {
        // If nuclear, try to spawn fire at the impact location
        if (this.isNuclear() && this.level() instanceof ServerLevel serverLevel) {
            net.minecraft.core.BlockPos firePos = null;
            if (result.getType() == net.minecraft.world.phys.HitResult.Type.BLOCK && result instanceof net.minecraft.world.phys.BlockHitResult blockHit) {
                // Fire goes into the block touching the struck face, not into the struck block.
                firePos = blockHit.getBlockPos().relative(blockHit.getDirection());
            } else {
                // For any other hit type, the block above the entity's position is tried.
                firePos = this.blockPosition().above();
            }

            net.minecraft.world.level.block.state.BlockState below = firePos != null ? serverLevel.getBlockState(firePos.below()) : null;
            // Fire is placed only in air that rests on a non-air, non-fire block; flag 3 updates
            // neighbours and sends the change to clients.
            if (firePos != null && serverLevel.getBlockState(firePos).isAir() && below != null && !below.isAir() && below.getBlock() != net.minecraft.world.level.block.Blocks.FIRE) {
                serverLevel.setBlock(firePos, net.minecraft.world.level.block.Blocks.FIRE.defaultBlockState(), 3);
            }
        }
        
        // Read before the checks, so a third block hit (count 2) discards the entity instead of
        // bouncing.
        int bounces = this.entityData.get(BOUNCE_COUNT);
        
        // After 2 bounces, discard the entity
        if (bounces >= 2) {
            this.discard();
            return;
        }
        
        // Bounce: reverse and dampen Y velocity
        Vec3 motion = this.getDeltaMovement();
        // The bounce factor is 0.15 on the first bounce and 0.10 on the second.
        double currentBounce = 0.15 - (bounces * 0.05);
        // abs makes the bounce always upward; for example, a falling motion.y of -2 becomes 0.3,
        // while horizontal speed halves.
        this.setDeltaMovement(motion.x * 0.5, Math.abs(motion.y) * currentBounce, motion.z * 0.5);
        this.entityData.set(BOUNCE_COUNT, bounces + 1);
        // Clearing this stops the arrow logic from treating the entity as stuck, so it keeps
        // moving after the bounce.
        this.inGround = false;
    }
    
    @Override
    protected void onHitEntity(net.minecraft.world.phys.EntityHitResult result) {
        // Entity hits skip the bounce path and end the trail right after the parent handling.
        super.onHitEntity(result);
        this.discard();
    }
    
    @Override
    protected ItemStack getDefaultPickupItem() {
        // Nothing can be picked up from this arrow.
        return ItemStack.EMPTY;
    }
    
    @Override
    public boolean isPushedByFluid() {
        return true; // Allow water to affect the smoke trail
    }
    
    @Override
    public boolean isIgnoringBlockTriggers() {
        // Makes the entity skip block triggers such as pressure plates.
        return true;
    }
    
    @Override
    public boolean isAttackable() {
        // Cannot be attacked, so hits from other entities do not target it.
        return false;
    }
    
    @Override
    public boolean shouldBeSaved() {
        // Trails vanish when the chunk unloads instead of reappearing on reload.
        return false; // Don't save to disk
    }
    
    /**
     * For example, a velocity of 1.5 launches the entity at 4.5.
     */
    @Override
    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        // Triple the launch velocity
        super.shoot(x, y, z, velocity * 3.0F, inaccuracy);
    }
}
