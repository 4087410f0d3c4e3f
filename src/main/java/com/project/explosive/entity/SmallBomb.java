/*
 * Drives a falling bomb from launch to detonation, then keeps the spent entity in place to run
 * timed blast effects. On the server, tick() plays launch sounds, pushes nearby villagers away and
 * checks for other bombs until a hit, a landing, a nearby bomb or 60 fall ticks call explode().
 * explode() runs a vanilla explosion with no block damage, sends packets to clients, digs a crater
 * and raises six effect flags. On each later tick, tick() runs the matching process methods, and
 * each one advances its own counter and clears its own flag when done. Once all flags are clear,
 * or after 3000 ticks, the entity discards itself, and remove() hands chunk loading to
 * BombChunkTickets.
 */
package com.project.explosive.entity;

import com.project.explosive.Config;
import com.project.explosive.block.ModBlocks;
import com.project.explosive.network.ModNetwork;
import com.project.explosive.network.ScreenShakePacket;
import com.project.explosive.network.ShockwaveTriggerPacket;
import com.project.explosive.network.SkyRingPacket;
import com.project.explosive.particle.ModParticles;
import com.project.explosive.sound.ModSounds;
import com.project.explosive.util.BlastCrumble;
import com.project.explosive.util.BombChunkTickets;
import com.project.explosive.util.CraterUtil;
import com.project.explosive.util.ParticleUtil;
import com.project.explosive.util.SoundUtil;
import com.project.explosive.util.WaterJetEffect;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Server-side state machine: before hasExploded it flies as a projectile with its own gravity;
 * afterwards it stands still at the blast point and its fields hold the counters of the running
 * effects.
 */
public class SmallBomb extends ThrowableProjectile {

    // ========== PARTICLE CONSTANTS ==========
    private static final int TICKS_BETWEEN_PARTICLES = 1;
    private static final double PARTICLE_BALL_RADIUS = 2.0;
    private static final int PARTICLE_VIEW_DISTANCE = 2000;
    
    // ========== VARIABLES ==========
    protected int fallTime = 0;
    /**
     * Set once by explode() and never cleared; it gates every pre-blast step in tick() and
     * switches the chunk radius and the item clearing to their post-blast form.
     */
    protected boolean hasExploded = false;
    protected int particleSpawnCooldown = 0;
    protected boolean soundPlayed = false;
    /**
     * Saved so that a reloaded bomb does not replay its launch sounds.
     */
    protected boolean launchSoundPlayed = false;
    
    // ========== DELAYED ARRIVAL SYSTEM ==========
    private boolean delayedArrivalEnabled = false;
    /**
     * Block the bomb is moved onto when the delay runs out; when null the bomb stays where it is
     * but still counts as arrived.
     */
    private BlockPos targetPosition;
    /**
     * Number of server ticks to wait; with 0 the bomb arrives on the first tick it counts, because
     * the counter is raised before the comparison.
     */
    private int arrivalDelayTicks = 0;
    /**
     * Raised by one each tick while waiting; arrival happens once it reaches arrivalDelayTicks.
     */
    private int currentDelayTicks = 0;
    private boolean hasArrived = false;
    
    // ========== BOMB INTERACTION ==========
    private boolean triggeredByBomb = false;

    // Blast scaling (0.4 = default size), clamped to 0.05..1.0.
    private float blastScale = 0.4f;
    /**
     * Example: 2.0 is stored as 1.0 and 0.0 as 0.05; explode() divides by 0.4, so a scale of 1.0
     * raises the vanilla explosion power from 7 to 17.5.
     */
    public void setBlastScale(float s) { this.blastScale = Mth.clamp(s, 0.05f, 1.0f); }
    
    // ========== SHOCKWAVE SYSTEM ==========
    private boolean shockwaveActive = false;
    /**
     * Counts ticks since explode(); the ring radius is this count times SHOCKWAVE_SPEED.
     */
    private int shockwaveTicks = 0;
    /**
     * With SHOCKWAVE_SPEED 2.2 the last ring, drawn on tick 20, has a radius of 44 blocks, the
     * same reach that terrainBlastChunkRadius() keeps loaded.
     */
    private static final int MAX_SHOCKWAVE_AGE = 20;
     private static final double SHOCKWAVE_SPEED = 2.2;
    /**
     * Block position at the moment of explosion; every ring, circle and sound distance is measured
     * from its centre, offset by 0.5 on each axis.
     */
    private BlockPos originPos;
   
    /**
     * Ids of entities already damaged by the ring, so that each living entity takes the damage and
     * knockback at most once per blast, even though later, wider rings contain it again.
     */
    private final Set<Integer> entitiesHitByShockwave = new HashSet<>();

       // Chunk radius kept loaded for terrain effects
   private int terrainBlastChunkRadius() {
    // With 44 blocks: ceil(44 / 16) = 3, plus 1 gives a radius of 4 chunks.
    double maxBlocks = 44.0; // horizontal explosion reach in blocks
    return (int) Math.ceil(maxBlocks / 16.0) + 1; // +1 buffer
}
    // Cache for surface height (terrain following)
    private final Map<Long, Double> terrainHeightCache = new HashMap<>();
    
    // ========== TRANSPARENT SHOCKWAVE SYSTEM ==========
    private boolean transparentShockwaveActive = false;
    /**
     * Ticks of the faster, fainter ring, which grows 5.5 blocks per tick for 70 ticks and so
     * reaches 385 blocks.
     */
    private int transparentShockwaveTicks = 0;
    /**
     * Flag and counter of the dark smoke ring that is emitted once on its first tick.
     */
    private boolean darkCircleActive = false;
    private int darkCircleTicks = 0;
    private static final int DARK_CIRCLE_MAX_AGE = 30;
    
    // ========== SOUND PROPAGATION SYSTEM ==========
    private boolean soundPropagationActive = false;
    /**
     * Counts ticks; the sound front lies this many times SOUND_PROPAGATION_SPEED blocks from the
     * origin.
     */
    private int soundPropagationTicks = 0;
    private static final double SOUND_PROPAGATION_SPEED = 5.0;
    /**
     * At 5 blocks per tick the front passes 500 blocks on tick 101, which ends propagation.
     */
    private static final double SOUND_MAX_DISTANCE = 500.0;
    /**
     * Ids of players who have already heard the blast; explode() clears it, so each player hears
     * each blast once.
     */
    private final Set<Integer> playersReachedBySound = new HashSet<>();
    /**
     * Ids of players already shaken by the transparent wave, so that the shake packet goes to each
     * player once.
     */
    private final Set<Integer> playersShakenByTransparentWave = new HashSet<>();
    
    // ========== EXPLOSION SYSTEM ==========
    private boolean explosionAnimActive = false;
    private int explosionAnimTicks = 0;
    /**
     * The animation draws on ticks 1 to 24; on the 25th call the flag is cleared before anything
     * is spawned.
     */
    private static final int EXPLOSION_ANIM_MAX_TICKS = 25;
    /**
     * Multiplies the particle counts of the explosion animation; at 1.0 it leaves them unchanged.
     */
    private static final double VISUAL_SCALE = 1.0;
    private boolean craterSmokeActive = false;
    private int craterSmokeTicks = 0;
    private int craterSmokeNextSpawnTick = 0;
    /**
     * No crater smoke appears before this tick; the first spawn tick that explode() picks, 154 to
     * 189, already lies past it.
     */
    private static final int CRATER_SMOKE_DELAY = 140;
    /**
     * explode() picks the duration as MIN plus nextInt(MAX − MIN), giving 1340 to 2539 ticks; the
     * 3000-tick cap in tick() still bounds the entity's life.
     */
    private static final int CRATER_SMOKE_MIN_DURATION = 1340;
    private static final int CRATER_SMOKE_MAX_DURATION = 2540;
    /**
     * Default value, which explode() overwrites with a random one.
     */
    private int craterSmokeDuration = 1800;
    
    /**
     * Blast point captured in explode() for the animation and the crater smoke; unlike originPos,
     * these are exact coordinates and not snapped to a block.
     */
    private double explosionCenterX;
    private double explosionCenterY;
    private double explosionCenterZ;

    /**
     * Cap on how far above the origin the ring particles and block effects may rise; without it, a
     * ring crossing a hill would follow the hilltop.
     */
    private static final double WAVE_RIDE_CLAMP = 8.0;

    
    /**
     * Passes only the type and the level on; position and all flags keep their defaults.
     */
    public SmallBomb(EntityType<SmallBomb> entityType, Level level) {
        super(entityType, level);
    }
    
    public SmallBomb(Level level, LivingEntity shooter) {
        super(ModEntities.SMALL_BOMB.get(), level);
        // Starts at the shooter's horizontal position, 0.1 below eye height; the velocity is left
        // to the caller.
        this.setPos(shooter.getX(), shooter.getEyeY() - 0.1F, shooter.getZ());
    }

    /**
     * Spawns at an exact point and records whether another bomb set it off.
     */
    public SmallBomb(Level level, double x, double y, double z, boolean triggeredByBomb) {
        super(ModEntities.SMALL_BOMB.get(), level);
        this.setPos(x, y, z);
        this.triggeredByBomb = triggeredByBomb;
    }

    /**
     * Same as the constructor above, with triggeredByBomb false.
     */
    public SmallBomb(Level level, double x, double y, double z) {
        super(ModEntities.SMALL_BOMB.get(), level);
        this.setPos(x, y, z);
        this.triggeredByBomb = false;
    }
    
    /**
     * No synced fields: all effect state lives on the server, and clients learn of the blast
     * through the packets sent in explode().
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}
    
    // ========== SAVE/LOAD SYSTEM ==========
    
    @Override
    protected void addAdditionalSaveData(CompoundTag compound) {
        // Every runtime flag and counter is written, so a bomb unloaded mid-fall or mid-effect
        // resumes at the same tick.
        super.addAdditionalSaveData(compound);
        compound.putBoolean("HasExploded", this.hasExploded);
        compound.putInt("FallTime", this.fallTime);

        compound.putBoolean("SoundPlayed", this.soundPlayed);
        compound.putBoolean("LaunchSoundPlayed", this.launchSoundPlayed);
        compound.putBoolean("TriggeredByBomb", this.triggeredByBomb);
        // Stored as a double; readAdditionalSaveData casts it back to float.
        compound.putDouble("BlastScale", this.blastScale);
        
        // SHOCKWAVE DATA
        compound.putBoolean("ShockwaveActive", this.shockwaveActive);
        compound.putInt("ShockwaveTicks", this.shockwaveTicks);
        
        // TRANSPARENT SHOCKWAVE DATA
        compound.putBoolean("TransparentShockwaveActive", this.transparentShockwaveActive);
        compound.putInt("TransparentShockwaveTicks", this.transparentShockwaveTicks);
        compound.putBoolean("DarkCircleActive", this.darkCircleActive);
        compound.putInt("DarkCircleTicks", this.darkCircleTicks);
        compound.putBoolean("SoundPropagationActive", this.soundPropagationActive);
        compound.putInt("SoundPropagationTicks", this.soundPropagationTicks);
        
        // EXPLOSION DATA
        compound.putBoolean("ExplosionAnimActive", this.explosionAnimActive);
        compound.putInt("ExplosionAnimTicks", this.explosionAnimTicks);
        compound.putBoolean("CraterSmokeActive", this.craterSmokeActive);
        compound.putInt("CraterSmokeTicks", this.craterSmokeTicks);
        compound.putInt("CraterSmokeNextSpawnTick", this.craterSmokeNextSpawnTick);
        compound.putInt("CraterSmokeDuration", this.craterSmokeDuration);
        compound.putDouble("ExplosionCenterX", this.explosionCenterX);
        compound.putDouble("ExplosionCenterY", this.explosionCenterY);
        compound.putDouble("ExplosionCenterZ", this.explosionCenterZ);
        
        // DELAYED ARRIVAL DATA
        compound.putBoolean("DelayedArrivalEnabled", delayedArrivalEnabled);
        compound.putInt("ArrivalDelayTicks", arrivalDelayTicks);
        compound.putInt("CurrentDelayTicks", currentDelayTicks);
        compound.putBoolean("HasArrived", hasArrived);
        
        // TARGET POSITION
        if (targetPosition != null) {
            // Written only when set, so that on load the presence of TargetX tells a real target
            // from null.
            compound.putInt("TargetX", targetPosition.getX());
            compound.putInt("TargetY", targetPosition.getY());
            compound.putInt("TargetZ", targetPosition.getZ());
        }
        
        // ORIGIN POSITION
        if (originPos != null) {
            // Same rule as the target: absent keys leave originPos null on load.
            compound.putInt("OriginX", originPos.getX());
            compound.putInt("OriginY", originPos.getY());
            compound.putInt("OriginZ", originPos.getZ());
        }
    }
    
    @Override
    protected void readAdditionalSaveData(CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        // Each key is guarded with contains(), so data saved without some keys keeps the field
        // defaults instead of reading zeros.
        if (compound.contains("HasExploded")) this.hasExploded = compound.getBoolean("HasExploded");
        if (compound.contains("FallTime")) this.fallTime = compound.getInt("FallTime");

        if (compound.contains("SoundPlayed")) this.soundPlayed = compound.getBoolean("SoundPlayed");
        if (compound.contains("LaunchSoundPlayed")) this.launchSoundPlayed = compound.getBoolean("LaunchSoundPlayed");
        if (compound.contains("TriggeredByBomb")) this.triggeredByBomb = compound.getBoolean("TriggeredByBomb");
        if (compound.contains("BlastScale")) this.blastScale = (float) compound.getDouble("BlastScale");
        
        // SHOCKWAVE DATA LOAD
        if (compound.contains("ShockwaveActive")) this.shockwaveActive = compound.getBoolean("ShockwaveActive");
        if (compound.contains("ShockwaveTicks")) this.shockwaveTicks = compound.getInt("ShockwaveTicks");
        
        // TRANSPARENT SHOCKWAVE DATA LOAD
        if (compound.contains("TransparentShockwaveActive")) this.transparentShockwaveActive = compound.getBoolean("TransparentShockwaveActive");
        if (compound.contains("TransparentShockwaveTicks")) this.transparentShockwaveTicks = compound.getInt("TransparentShockwaveTicks");
        if (compound.contains("DarkCircleActive")) this.darkCircleActive = compound.getBoolean("DarkCircleActive");
        if (compound.contains("DarkCircleTicks")) this.darkCircleTicks = compound.getInt("DarkCircleTicks");
        if (compound.contains("SoundPropagationActive")) this.soundPropagationActive = compound.getBoolean("SoundPropagationActive");
        if (compound.contains("SoundPropagationTicks")) this.soundPropagationTicks = compound.getInt("SoundPropagationTicks");
        
        // EXPLOSION DATA LOAD
        if (compound.contains("ExplosionAnimActive")) this.explosionAnimActive = compound.getBoolean("ExplosionAnimActive");
        if (compound.contains("ExplosionAnimTicks")) this.explosionAnimTicks = compound.getInt("ExplosionAnimTicks");
        if (compound.contains("CraterSmokeActive")) this.craterSmokeActive = compound.getBoolean("CraterSmokeActive");
        if (compound.contains("CraterSmokeTicks")) this.craterSmokeTicks = compound.getInt("CraterSmokeTicks");
        if (compound.contains("CraterSmokeNextSpawnTick")) this.craterSmokeNextSpawnTick = compound.getInt("CraterSmokeNextSpawnTick");
        if (compound.contains("CraterSmokeDuration")) this.craterSmokeDuration = compound.getInt("CraterSmokeDuration");
        
        // The three centre keys are always written together, so the presence of X stands for all
        // three.
        if (compound.contains("ExplosionCenterX")) {
            this.explosionCenterX = compound.getDouble("ExplosionCenterX");
            this.explosionCenterY = compound.getDouble("ExplosionCenterY");
            this.explosionCenterZ = compound.getDouble("ExplosionCenterZ");
        } else if (this.hasExploded) {
            this.explosionCenterX = this.getX();
            this.explosionCenterY = this.getY();
            this.explosionCenterZ = this.getZ();
        }
        
        // DELAYED ARRIVAL DATA LOAD
        if (compound.contains("DelayedArrivalEnabled")) this.delayedArrivalEnabled = compound.getBoolean("DelayedArrivalEnabled");
        if (compound.contains("ArrivalDelayTicks")) this.arrivalDelayTicks = compound.getInt("ArrivalDelayTicks");
        if (compound.contains("CurrentDelayTicks")) this.currentDelayTicks = compound.getInt("CurrentDelayTicks");
        if (compound.contains("HasArrived")) this.hasArrived = compound.getBoolean("HasArrived");
        
        // TARGET POSITION LOAD
        if (compound.contains("TargetX")) {
            this.targetPosition = new BlockPos(
                compound.getInt("TargetX"),
                compound.getInt("TargetY"),
                compound.getInt("TargetZ")
            );
        }
        
        // ORIGIN POSITION LOAD
        if (compound.contains("OriginX")) {
            this.originPos = new BlockPos(
                compound.getInt("OriginX"),
                compound.getInt("OriginY"),
                compound.getInt("OriginZ")
            );
        }
        
        // Stop movement if already exploded
        if (this.hasExploded) {
            // Keeps a reloaded exploded bomb fixed at its blast point, as explode() does.
            this.setNoGravity(true);
            this.setDeltaMovement(Vec3.ZERO);
        }
    }
    
    // ========== MAIN TICK METHOD ==========
    
    @Override
    public void tick() {
        // super.tick() runs projectile movement and hit detection first, so onHit() may already
        // have called explode() before the checks below.
        super.tick();
        
        // SERVER-SIDE LOGIC
        if (!level().isClientSide) {
            // Keep chunks loaded around the bomb (wider once exploded, for the terrain effects).
                BombChunkTickets.forceAround((ServerLevel) level(), this, hasExploded ? terrainBlastChunkRadius() : 1);
            
            // Every 5 ticks after the blast, item entities within 30 blocks are killed, including
            // drops caused by the crater and the crumble.
            if (this.hasExploded && (this.tickCount % 5 == 0)) {
                this.killNearbyItems((ServerLevel)this.level());
            }

            // MANAGE SHOCKWAVE EFFECT
            if (this.shockwaveActive) {
                // The processors run in this order each tick; each one advances its own counter
                // and clears its own flag, and the cleanup below reads those flags on the same
                // tick.
                this.processShockwave();
            }
            
            // MANAGE TRANSPARENT SHOCKWAVE
            if (this.transparentShockwaveActive) {
                this.processTransparentShockwave();
            }
            
            // MANAGE DARK CIRCLE EFFECT
            if (this.darkCircleActive) {
                this.processDarkCircleEffect();
            }
            
            // MANAGE SOUND PROPAGATION
            if (this.soundPropagationActive) {
                this.processSoundPropagation();
            }
            
            // MANAGE EXPLOSION ANIMATION
            if (this.explosionAnimActive) {
                this.processExplosionAnimation();
            }

            // MANAGE LONG CRATER SMOKE
            if (this.craterSmokeActive) {
                this.processCraterSmoke();
            }

            // CLEANUP LOGIC
            if (this.hasExploded) {
                // Discards only once all six effects have ended.
                if (!this.shockwaveActive && !this.transparentShockwaveActive && 
                    !this.darkCircleActive && !this.soundPropagationActive &&
                    !this.explosionAnimActive && !this.craterSmokeActive) {
                    this.discard();
                }
                
                // Hard cap of 3000 ticks since spawn, counted by tickCount, whatever effects are
                // still running.
                if (this.tickCount > 3000) {
                    this.discard();
                }
            }

            // ========== DELAYED ARRIVAL LOGIC ==========
            if (delayedArrivalEnabled && !hasArrived) {
                // While the bomb waits, the return below skips falling, sounds, the collision
                // check and the ground check at the end of tick(), so it cannot explode during the
                // delay.
                currentDelayTicks++;
                
                // Arrival time
                if (currentDelayTicks >= arrivalDelayTicks) {
                    // Move to target position
                    if (targetPosition != null) {
                        // Places the bomb in the centre of the target block, one block up.
                        this.setPos(
                            targetPosition.getX() + 0.5,
                            targetPosition.getY() + 1.0,
                            targetPosition.getZ() + 0.5
                        );
                    }
                    hasArrived = true;
                    // Restarts the 60-tick safety countdown and the fallTime-based sound and flee
                    // schedule from the moment of arrival.
                    fallTime = 0; // Reset fall time for normal gravity
                }
                
                // Don't do normal physics during delay
                return;
            }
            
            // Falling logic
            this.fallTime++;
            
            // SOUND: launch sounds once when spawned
            if (!this.launchSoundPlayed && !this.hasExploded) {
                // launchSoundPlayed is set right after, so these two sounds play only on the first
                // falling tick.
                SoundUtil.playAt(level(),
                    this.getX(), this.getY(), this.getZ(),
                    SoundEvents.TNT_PRIMED, SoundSource.HOSTILE, 1.0F, 1.0F);
                SoundUtil.playAt(level(),
                    this.getX(), this.getY(), this.getZ(),
                    SoundEvents.FIRECHARGE_USE, SoundSource.HOSTILE, 0.6F, 1.1F);
                this.launchSoundPlayed = true;
            }
            
            // Mid-flight sound
            if (this.fallTime == 15 && !this.hasExploded) {
                // fallTime reaches 15 once per fall, so this plays once unless a delayed arrival
                // resets fallTime.
                SoundUtil.playAt(level(),
                    this.getX(), this.getY(), this.getZ(),
                    SoundEvents.FIRECHARGE_USE, SoundSource.HOSTILE, 0.7F, 1.2F);
            }
            
            // VILLAGER FLEE
            if (this.fallTime % 10 == 0 && !this.hasExploded) {
                // Runs on every 10th fall tick while the bomb is airborne.
                this.makeNearbyEntitiesFlee();
            }
            
            // FALL SMOKE TRAIL
            if (!this.hasExploded && (this.fallTime % 5 == 0) && level() instanceof ServerLevel serverLevel) {
                // One smoke particle every 5 fall ticks, with no spread.
                ParticleUtil.spawnLongDistanceParticles(serverLevel,
                    ModParticles.SMOKE_PARTICLE.get(),
                    this.getX(), this.getY() + 0.5, this.getZ(),
                    1,
                    0.0, 0.0, 0.0);
            }
            
            // Check for bomb collisions (only while in air)
            if (!this.hasExploded && !this.onGround()) {
                // Skipped on the ground because the ground check at the end of tick() explodes the
                // bomb there anyway.
                this.checkForBombCollisions();
            }
            
            // SAFETY CHECK
            if (this.fallTime > 60 && !this.hasExploded) {
                // Forces detonation after 60 fall ticks; explode() still refuses when no solid
                // block is within 3 below, so it is called again on each later tick.
                this.explode();
            }
        }
        
        // GROUND COLLISION CHECK
        if (!level().isClientSide && !this.hasExploded && !this.shockwaveActive) {
            // Runs on the server after the block above, on the same tick; a bomb resting on or
            // inside a full block detonates.
            BlockPos blockPos = this.blockPosition();
            // The full-block test also catches a bomb that has moved into a solid block without
            // onGround() being set.
            if (this.onGround() || level().getBlockState(blockPos).isCollisionShapeFullBlock(level(), blockPos)) {
                this.explode();
            }
        }
    }

    /**
     * Drives the wide, faint ring: it shakes each player once as the front passes, and scatters
     * sparse smoke and early secondary-shockwave particles along its edge, with chances that
     * shrink as it ages.
     */
    private void processTransparentShockwave() {
        this.transparentShockwaveTicks++;
        // Tick 10 gives a radius of 55 blocks.
        double currentRadius = this.transparentShockwaveTicks * 5.5;
        double maxLifetime = 70.0;

        // On tick 71 the wave ends before anything is drawn.
        if (this.transparentShockwaveTicks > maxLifetime) {
            this.transparentShockwaveActive = false;
            return;
        }

        if (this.level() instanceof ServerLevel serverLevel) {
            double progress = this.transparentShockwaveTicks / maxLifetime;

            // Dynamic density with gradual reduction
            int baseParticleCount = (int) (currentRadius * 4.0);
            // Example at tick 10: radius 55 gives 220; progress 10/70 ≈ 0.143 scales it by 0.886
            // to 194 points; never fewer than 2.
            int particleCount = Math.max(2, (int) (baseParticleCount * (1.0 - (progress * 0.8))));
            double step = (2 * Math.PI) / particleCount;

            // SCREEN_SHAKE: shake each player once as the wave front passes them
            if (this.transparentShockwaveTicks % 2 == 0) {
                for (Player player : serverLevel.players()) {
                    if (playersShakenByTransparentWave.contains(player.getId())) continue;

                    double distanceToCenter = Math.sqrt(
                        Math.pow(player.getX() - (originPos.getX() + 0.5), 2) +
                        Math.pow(player.getY() - (originPos.getY() + 0.5), 2) +
                        Math.pow(player.getZ() - (originPos.getZ() + 0.5), 2)
                    );

                    // A player is shaken when within 5.5 blocks of the front on an even tick, half
                    // the 11 blocks it moves between checks. Each player is added to the set so it
                    // happens once.
                    if (Math.abs(distanceToCenter - currentRadius) <= 5.5) {
                        playersShakenByTransparentWave.add(player.getId());
                        // Example: on tick 10 with a player 55 blocks out, 0.5 × 0.857 − 55/120 is
                        // below zero, so the floor of 0.05 applies.
                        float shakeIntensity = (float) Math.max(0.05, 0.5 * (1.0 - progress) - distanceToCenter / 120.0);
                        ScreenShakePacket packet = new ScreenShakePacket(
                            shakeIntensity, 30,
                            this.getX(), this.getY(), this.getZ()
                        );
                        // The id is recorded before this check, so a player that is not a
                        // ServerPlayer is also skipped on later ticks.
                        if (player instanceof ServerPlayer sp) {
                            ModNetwork.sendToClient(packet, sp);
                        }
                    }
                }
            }

            // Particle rendering
            for (double angle = 0; angle < 2 * Math.PI; angle += step) {
                double targetX = originPos.getX() + 0.5 + Math.cos(angle) * currentRadius;
                double targetZ = originPos.getZ() + 0.5 + Math.sin(angle) * currentRadius;
                // Height of the surface under the point, capped at WAVE_RIDE_CLAMP above the
                // origin.
                double targetY = groundRideY(targetX, targetZ);

                // Particle chance with exponential decay
                double spawnChance = 0.15 * Math.pow(1.0 - progress, 1.5);

                // Smoke - with fewer amount
                if (serverLevel.random.nextDouble() < spawnChance) {
                    // spawnChance starts at 0.15 and falls as (1 − progress)^1.5; at progress 0.5
                    // it is about 0.053.
                    ParticleUtil.spawnLongDistanceParticles(serverLevel,
                        ModParticles.SMOKE2_PARTICLE.get(),
                        targetX, targetY + 0.3, targetZ,
                        1,
                        0.0, 0.1 * (1.0 - progress), 0.0);
                }

                // Secondary shockwave - with limited appearance
                if (progress < 0.35 && serverLevel.random.nextDouble() < (spawnChance * 0.35)) {
                    // Only while progress is under 0.35, which is ticks 1 to 24, and at 0.35 times
                    // the smoke chance.
                    ParticleUtil.spawnLongDistanceParticles(serverLevel,
                        ModParticles.SECONDARY_SHOCKWAVE_PARTICLE.get(),
                        targetX, targetY + 0.2, targetZ,
                        0,
                        0.0, 0.0, 0.0);
                }
            }
        }
    }
    
    /**
     * Models the blast sound travelling at 5 blocks per tick: each player is reached once, when
     * the front passes their 3D distance from the origin, and then gets the shockwave sound and a
     * short shake that weakens with distance.
     */
    private void processSoundPropagation() {
        this.soundPropagationTicks++;
        double currentSoundRadius = this.soundPropagationTicks * SOUND_PROPAGATION_SPEED;
        
        // The radius is checked first, so the tick that passes 500 blocks does nothing.
        if (currentSoundRadius > SOUND_MAX_DISTANCE) {
            this.soundPropagationActive = false;
            return;
        }
        
        if (this.level() instanceof ServerLevel serverLevel) {
            for (Player player : serverLevel.players()) {
                if (playersReachedBySound.contains(player.getId())) continue;
                
                double distanceToCenter = Math.sqrt(
                    Math.pow(player.getX() - (originPos.getX() + 0.5), 2) +
                    Math.pow(player.getY() - (originPos.getY() + 0.5), 2) +
                    Math.pow(player.getZ() - (originPos.getZ() + 0.5), 2)
                );
                
                if (distanceToCenter <= currentSoundRadius) {
                    playersReachedBySound.add(player.getId());
                    
                    // Example: a player 250 blocks away gives distRatio 0.5, volume 1.5 × (1 −
                    // 0.425) = 0.8625 and pitch 0.65; at 500 blocks the pitch reaches its 0.3
                    // floor.
                    float distRatio = (float) Math.min(1.0, distanceToCenter / SOUND_MAX_DISTANCE);
                    float volume = Math.max(0.12f, 1.5f * (1.0f - distRatio * 0.85f));
                    float pitch = Math.max(0.3f, 1.0f - (distRatio * 0.7f));
                    
                    if (player instanceof ServerPlayer sp) {
                        SoundUtil.playNotify(sp,
                            ModSounds.SHOCKWAVE_SOUND.get(),
                            SoundSource.BLOCKS, volume, pitch);
                    }
                    
                    if (player instanceof ServerPlayer sp) {
                        // The shake fades by 1/200 per block: 0.45 at 10 blocks, down to the 0.03
                        // floor from 94 blocks on.
                        float shakeIntensity = Math.max(0.03f, 0.5f - (float)(distanceToCenter / 200.0));
                        ScreenShakePacket shakePacket = new ScreenShakePacket(
                            shakeIntensity, 15,
                            originPos.getX() + 0.5, originPos.getY() + 0.5, originPos.getZ() + 0.5
                        );
                        ModNetwork.sendToClient(shakePacket, sp);
                    }
                }
            }
        }
    }

    // ========== SHOCKWAVE EFFECT SYSTEM ==========

    private void processShockwave() {
        // Drives the main damaging ring: it grows 2.2 blocks per tick for 20 ticks, draws
        // explosion and smoke particles on its edge, hurts entities it has reached and alters
        // ground blocks inside it.
        this.shockwaveTicks++;
        double currentRadius = this.shockwaveTicks * SHOCKWAVE_SPEED;

        // The 21st call clears the flag before drawing, so the radii run from 2.2 to 44 blocks.
        if (this.shockwaveTicks > MAX_SHOCKWAVE_AGE) {
            this.shockwaveActive = false;
            return;
        }

        if (this.level() instanceof ServerLevel serverLevel) {
            // Two points per block of radius, at least 3: tick 5 gives radius 11 and 22 points,
            // about 16.4° apart.
            int particleCount = (int) (currentRadius * 2.0);
            if (particleCount < 3) particleCount = 3;
            double step = (2 * Math.PI) / particleCount;

            for (double angle = 0; angle < 2 * Math.PI; angle += step) {
                double targetX = originPos.getX() + 0.5 + Math.cos(angle) * currentRadius;
                double targetZ = originPos.getZ() + 0.5 + Math.sin(angle) * currentRadius;

                double targetY = groundRideY(targetX, targetZ);

                // Each point gets an explosion particle with chance 0.4 and a smoke particle with
                // chance 0.2, drawn independently.
                if (serverLevel.random.nextFloat() < 0.4f) {
                    ParticleUtil.spawnLongDistanceParticles(serverLevel,
                            ParticleTypes.EXPLOSION,
                            targetX, targetY, targetZ,
                            1,
                            0.0, 0.0, 0.0);
                }

                if (serverLevel.random.nextFloat() < 0.2f) {
                    ParticleUtil.spawnLongDistanceParticles(serverLevel,
                            ModParticles.SMOKE_PARTICLE.get(),
                            targetX, targetY + 0.2, targetZ,
                            1,
                            0.0, 0.1, 0.0);
                }
            }

            // Damage runs on every tick; the block effects in applyRadiusEffects run only on even
            // ticks.
            damageEntitiesInRadius(serverLevel, currentRadius);
            this.applyRadiusEffects(serverLevel, currentRadius);
        }
    }

    /**
     * On even shockwave ticks, samples random points over the whole disc and changes the surface
     * block at each one; ground already visited can be hit again as the disc grows.
     */
    private void applyRadiusEffects(ServerLevel serverLevel, double currentRadius) {
        if (this.shockwaveTicks % 2 != 0) return;

        // Four samples per block of radius: tick 10 has radius 22 and 88 samples.
        int pointsToProcess = (int)(currentRadius * 4.0);

        for (int i = 0; i < pointsToProcess; i++) {
            double angle = serverLevel.random.nextDouble() * 2.0 * Math.PI;
            // The square root spreads the points evenly over the disc area instead of bunching
            // them at the centre.
            double distance = Math.sqrt(serverLevel.random.nextDouble()) * currentRadius;

            double worldX = this.originPos.getX() + 0.5 + Math.cos(angle) * distance;
            double worldZ = this.originPos.getZ() + 0.5 + Math.sin(angle) * distance;

            double worldY = findTerrainHeight(worldX, this.originPos.getY(), worldZ);

            // Points on ground more than WAVE_RIDE_CLAMP above the origin are moved to a random
            // height 1 to 9 blocks above it, so hills are hit at some random level instead of on
            // top.
            if (worldY > this.originPos.getY() + WAVE_RIDE_CLAMP) {
                worldY = this.originPos.getY() + 1 + serverLevel.random.nextDouble() * 8;
            }

            // The base is never below 0.98 and the random factor is at least 0.98, so the product
            // before the min is at least 0.96.
            double baseTransformationProbability = Math.max(0.98, 2.8 - (distance / 6.0));
            double randomFactor = 0.98 + serverLevel.random.nextDouble() * 0.4;
            double transformationProbability = Math.min(1.0, baseTransformationProbability * randomFactor);
            // Of the points that pass, 35% go to transformBlockToFallingBlock and 65% to
            // transformBlockToDeadBlock.
            double fallingBlockChance = 0.35;

            if (serverLevel.random.nextDouble() < transformationProbability) {
                if (serverLevel.random.nextDouble() < fallingBlockChance) {
                    // Subtracting 0.5 from the surface height addresses the top solid block under
                    // it.
                    transformBlockToFallingBlock(serverLevel, worldX, worldY - 0.5, worldZ);
                } else {
                    transformBlockToDeadBlock(serverLevel, worldX, worldY - 0.5, worldZ);
                }
            }
        }
    }

    /**
     * Surface height at x, z, never more than WAVE_RIDE_CLAMP above the origin's Y.
     */
    private double groundRideY(double x, double z) {
        return Math.min(findTerrainHeight(x, originPos.getY(), z), originPos.getY() + WAVE_RIDE_CLAMP);
    }

    /**
     * Returns a Y just above the surface of the column holding x, z, cached per column for the
     * life of this entity; startY is only used when the level is not a ServerLevel.
     */
    private double findTerrainHeight(double x, double startY, double z) {
        int bx = Mth.floor(x), bz = Mth.floor(z);
        // Packs both block coordinates into one long, x in the high 32 bits and z masked into the
        // low 32, so that a negative z does not overwrite x through sign extension.
        long key = ((long) bx << 32) | (bz & 0xffffffffL);
        Double cached = terrainHeightCache.get(key);
        if (cached != null) return cached;

        double result;
        // Off the server, walks down at most 30 blocks from startY and stops at the first full
        // collision block; if there is none, startY itself is the result.
        if (!(this.level() instanceof ServerLevel serverLevel)) {
            result = startY;
            BlockPos searchPos = BlockPos.containing(x, startY, z);
            for (int i = 0; i < 30; i++) {
                if (isSolidBlock(searchPos)) {
                    result = searchPos.getY() + 1.1;
                    break;
                }
                searchPos = searchPos.below();
            }
        } else {
            // The MOTION_BLOCKING height is the first Y above the highest block that blocks motion
            // or holds fluid, so the result sits 0.1 above that surface.
            int groundY = serverLevel.getHeight(Heightmap.Types.MOTION_BLOCKING, bx, bz);
            result = groundY + 0.1;
        }

        // Later calls for the same column return this value without reading the world again.
        terrainHeightCache.put(key, result);
        return result;
    }

    /**
     * Full-cube collision only, so slabs, fences and plants do not count as solid.
     */
    private boolean isSolidBlock(BlockPos pos) {
        BlockState state = this.level().getBlockState(pos);
        return state.isCollisionShapeFullBlock(this.level(), pos);
    }

    private void transformBlockToFallingBlock(ServerLevel level, double x, double y, double z) {
        BlockPos pos = BlockPos.containing(x, y, z);
        BlockState state = level.getBlockState(pos);

        // A destroy speed from 0 to under 50 leaves out unbreakable blocks, whose speed is −1, and
        // blocks as hard as obsidian or harder.
        if (!state.isAir() &&
            state.getDestroySpeed(level, pos) >= 0.0f &&
            state.getDestroySpeed(level, pos) < 50.0f &&
            level.random.nextDouble() < 0.98) {

            BlockPos abovePos = pos.above();
            BlockState aboveState = level.getBlockState(abovePos);

            // Only a block whose upper neighbour is air or not a full cube, that is an exposed
            // surface block, is touched.
            if (aboveState.isAir() || !aboveState.isCollisionShapeFullBlock(level, abovePos)) {
                level.removeBlock(pos, false);
                level.setBlockAndUpdate(pos, state);
            }
        }
    }

    private void transformBlockToDeadBlock(ServerLevel level, double x, double y, double z) {
        BlockPos pos = BlockPos.containing(x, y, z);
        BlockState state = level.getBlockState(pos);

        // Same hardness filter as in transformBlockToFallingBlock, with a 0.998 chance.
        if (!state.isAir() &&
            state.getDestroySpeed(level, pos) >= 0.0f &&
            state.getDestroySpeed(level, pos) < 50.0f &&
            level.random.nextDouble() < 0.998) {

            BlockPos abovePos = pos.above();
            BlockState aboveState = level.getBlockState(abovePos);

            if (aboveState.isAir() || !aboveState.isCollisionShapeFullBlock(level, abovePos)) {
                // Flag 3 updates neighbours and sends the change to clients.
                BlockState newState = getDeadBlockVariant(state);
                level.setBlock(pos, newState, 3);
            }
        }
    }

    /**
     * Maps dirt-like blocks to dead dirt and oak logs, wood and planks to their dead oak variants;
     * any other block that passed the filters, such as stone or sand, also becomes dead dirt.
     */
    private BlockState getDeadBlockVariant(BlockState originalState) {
        Block originalBlock = originalState.getBlock();

        if (originalBlock == Blocks.DIRT ||
            originalBlock == Blocks.COARSE_DIRT ||
            originalBlock == Blocks.ROOTED_DIRT ||
            originalBlock == Blocks.GRASS_BLOCK ||
            originalBlock == Blocks.MYCELIUM ||
            originalBlock == Blocks.PODZOL) {

            return ModBlocks.DEAD_DIRT.get().defaultBlockState();
        }

        if (originalBlock == Blocks.OAK_LOG ||
            originalBlock == Blocks.OAK_WOOD ||
            originalBlock == Blocks.STRIPPED_OAK_LOG ||
            originalBlock == Blocks.STRIPPED_OAK_WOOD) {

            return ModBlocks.DEAD_OAK_LOG.get().defaultBlockState();
        }

        if (originalBlock == Blocks.OAK_PLANKS) {
            return ModBlocks.DEAD_OAK_PLANKS.get().defaultBlockState();
        }

        return ModBlocks.DEAD_DIRT.get().defaultBlockState();
    }
    
    /**
     * True when one of the four blocks from the bomb's own block down to 3 below is a full cube,
     * or when the bomb is on the ground; explode() refuses to detonate otherwise.
     */
    private boolean isNearSolidGround() {
        BlockPos currentPos = this.blockPosition();
        // Above the build height by more than the 3 blocks scanned below, no block can be near.
        if (currentPos.getY() > level().getMaxBuildHeight() + 3) return false;
        
        for (int i = 0; i <= 3; i++) {
            BlockPos checkPos = currentPos.below(i);
            if (isSolidBlock(checkPos)) {
                return true;
            }
        }
        
        return this.onGround();
    }
    
    /**
     * Hurts each living entity once, when the ring first reaches it, using horizontal distance
     * only and a box reaching 4 blocks above and below the origin centre.
     */
    private void damageEntitiesInRadius(ServerLevel serverLevel, double currentRadius) {
        // Falls back to the current block when originPos is missing, as it is in data saved
        // without it.
        BlockPos origin = this.originPos != null ? this.originPos : this.blockPosition();
        double cx = origin.getX() + 0.5, cy = origin.getY() + 0.5, cz = origin.getZ() + 0.5;

        // The box is one block wider than the ring on each side and 8 blocks tall, a cheap
        // pre-filter before the exact circle test.
        AABB bigBox = new AABB(cx - currentRadius - 1.0, cy - 4.0, cz - currentRadius - 1.0,
                cx + currentRadius + 1.0, cy + 4.0, cz + currentRadius + 1.0);

        List<LivingEntity> entities = serverLevel.getEntitiesOfClass(LivingEntity.class, bigBox);
        if (entities.isEmpty()) return;

        double outerSq = currentRadius * currentRadius;

        for (LivingEntity entity : entities) {
            if (entitiesHitByShockwave.contains(entity.getId())) continue;

            double kx = entity.getX() - cx;
            double kz = entity.getZ() - cz;
            double d2 = kx * kx + kz * kz;

            // Outside the current ring, so the entity stays eligible for a later, wider tick.
            if (d2 > outerSq) continue;

            // explosion(this, null) names the bomb as the direct source and credits no attacker.
            entity.hurt(damageSources().explosion(this, null), 14.0f);

            double kLen = Math.sqrt(d2);
            // An entity at the exact centre keeps its near-zero vector instead of being divided by
            // zero, so it only gets the upward push.
            if (kLen > 1.0e-4) {
                kx /= kLen;
                kz /= kLen;
            }
            // Adds 1.2 blocks per tick outward and 0.6 upward to whatever velocity the entity
            // already had.
            entity.setDeltaMovement(entity.getDeltaMovement().add(kx * 1.2, 0.6, kz * 1.2));

            entitiesHitByShockwave.add(entity.getId());
        }
    }
    
    /**
     * Nudges villagers, iron golems and pillagers within 18 blocks of the bomb's bounding box away
     * from it.
     */
    private void makeNearbyEntitiesFlee() {
        var aabb = this.getBoundingBox().inflate(18.0);
        var entities = level().getEntities(this, aabb, entity -> 
            entity instanceof Villager ||
            entity instanceof IronGolem ||
            entity instanceof Pillager
        );

        for (var entity : entities) {
            if (entity instanceof LivingEntity livingEntity) {
                Vec3 direction = new Vec3(
                    livingEntity.getX() - this.getX(),
                    livingEntity.getY() - this.getY(),
                    livingEntity.getZ() - this.getZ()
                ).normalize().scale(0.4);

                // push adds to velocity: 0.4 horizontally away from the bomb and a fixed 0.15 up;
                // normalize gives zero for an entity exactly at the bomb, which then is only
                // lifted.
                livingEntity.push(direction.x, 0.15, direction.z);
            }
        }
    }
    
    /**
     * Checks only the fluid in the bomb's own block, source or flowing; since the fluid state
     * comes from the block state, waterlogged blocks count too.
     */
    private boolean isInWaterCustom() {
        BlockPos pos = this.blockPosition();
        BlockState state = this.level().getBlockState(pos);
        FluidState fluidState = state.getFluidState();
        return fluidState.getType() == Fluids.WATER || 
               fluidState.getType() == Fluids.FLOWING_WATER;
    }
    
    /**
     * Water detonation: the jet effect replaces the whole blast and the entity is discarded at
     * once, so none of the timed effects start.
     */
    private void createWaterSplashEffect() {
        if (this.level() instanceof ServerLevel serverLevel) {
            // Use the unified water jet effect
            WaterJetEffect.spawn(serverLevel, this.getX(), this.getY(), this.getZ(), 1.0);
            this.discard();
        }
    }
    
    /**
     * Detonates this bomb when another bomb of either type is within 2 blocks, and marks that
     * other bomb as triggered by a bomb.
     */
    private void checkForBombCollisions() {
        if (this.level().isClientSide() || this.hasExploded) return;
        
        // Inflating by 2 finds the candidates; distanceTo then keeps only those whose positions
        // are less than 2 blocks away.
        var detectionBox = this.getBoundingBox().inflate(2.0);
        var nearbyEntities = this.level().getEntities(this, detectionBox);
        
        for (var entity : nearbyEntities) {
            if (entity instanceof BigBomb && entity != this) {
                double distance = this.distanceTo(entity);
                
                // hasExploded is checked again because a call to explode() earlier in this loop
                // may already have set it.
                if (distance < 2.0 && !this.hasExploded) {
                    this.explode();
                    ((BigBomb) entity).setTriggeredByBomb(true);
                }
            }
            else if (entity instanceof SmallBomb && entity != this) {
                double distance = this.distanceTo(entity);
                
                if (distance < 2.0 && !this.hasExploded) {
                    this.explode();
                    ((SmallBomb) entity).triggeredByBomb = true;
                }
            }
        }
    }
    
    // ========== MAIN EXPLOSION METHOD ==========
    
    private void explode() {
        // Refuses in mid-air, passes water hits to the splash effect, and otherwise runs the
        // vanilla blast, sounds, client packets, crater and debris, and starts the six timed
        // effects that tick() then processes.
        if (level().isClientSide || this.hasExploded) return;
        
        // Returning here leaves hasExploded false, so the safety check and the ground check in
        // tick() try again on later ticks.
        if (!isNearSolidGround()) {
            return;
        }
        
        // Set before anything else, so a second call from onHit, a collision or the tick checks
        // returns at the first line.
        this.hasExploded = true;
        
        // Store origin for visual explosion
        this.originPos = this.blockPosition();
        
        // Water is checked after hasExploded and originPos are set, so a water splash still counts
        // as an explosion until the discard.
        boolean isInWater = isInWaterCustom();
        
        if (isInWater) {
            createWaterSplashEffect();
            return;
        }

        // Actual explosion - no block damage; power scales with blastScale
        level().explode(this, this.getX(), this.getY(), this.getZ(), 7.0f * (this.blastScale / 0.4f),
                Level.ExplosionInteraction.NONE);
        
        // SOUND: Explosion sounds
        double bx = this.getX(), by = this.getY(), bz = this.getZ();

        // Pitch between 1.1 and 1.25, drawn anew for each blast.
        SoundUtil.playAt(level(),
                bx, by, bz,
                SoundEvents.GENERIC_EXPLODE.value(), SoundSource.BLOCKS,
                4.0F, 1.1F + level().random.nextFloat() * 0.15F);

        SoundUtil.playAt(level(),
                bx, by, bz,
                SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.BLOCKS,
                2.2F, 1.7F);
        
        if (level() instanceof ServerLevel serverLevel) {
            // Clears item drops at once; tick() repeats this every 5 ticks while the entity
            // remains.
            this.killNearbyItems(serverLevel);

            // Shockwave strength scales with blastScale (0.4 = default).
            float shockStrength = Mth.clamp(0.45f * (this.blastScale / 0.4f), 0.05f, 1.0f);
            // Example: the default scale 0.4 gives a strength of 0.45; a scale of 1.0 would give
            // 1.125 and is clamped to 1.0.
            ShockwaveTriggerPacket shockPacket = new ShockwaveTriggerPacket(
                this.getX(), this.getY(), this.getZ(), shockStrength);
            ModNetwork.sendToAllClients(shockPacket);
            // Sky ring effect; intensity = blast scale.
            ModNetwork.sendToAllClients(new SkyRingPacket(this.getX(), this.getY(), this.getZ(), this.blastScale));

            // Launches the SmokeTrail entities before the timed effects are armed.
            this.createSmokeTrails(serverLevel);
            
            // ACTIVATE SHOCKWAVE EFFECTS
            this.shockwaveActive = true;
            // Each counter starts at 0 and is raised before use, so the first frame of every
            // effect is tick 1.
            this.shockwaveTicks = 0;
            
            this.transparentShockwaveActive = true;
            this.transparentShockwaveTicks = 0;
            
            this.darkCircleActive = true;
            this.darkCircleTicks = 0;
            
            this.soundPropagationActive = true;
            this.soundPropagationTicks = 0;
            // Both per-player sets are emptied, so the once-per-player rules apply per blast.
            this.playersReachedBySound.clear();
            this.playersShakenByTransparentWave.clear();
            
            // Start visual explosion animation
            this.explosionAnimActive = true;
            this.explosionAnimTicks = 0;
            // Exact coordinates, kept for the animation and the crater smoke.
            this.explosionCenterX = this.getX();
            this.explosionCenterY = this.getY();
            this.explosionCenterZ = this.getZ();

            this.craterSmokeActive = true;
            this.craterSmokeTicks = 0;
            // The first crater smoke appears between tick 154 and 189 after the blast.
            this.craterSmokeNextSpawnTick = 154 + serverLevel.random.nextInt(36);
            // nextInt(1200) gives 0 to 1199, so the duration is 1340 to 2539 ticks.
            this.craterSmokeDuration = CRATER_SMOKE_MIN_DURATION
                    + serverLevel.random.nextInt(CRATER_SMOKE_MAX_DURATION - CRATER_SMOKE_MIN_DURATION);
            
            // Make entity stationary during explosion animation
            this.setNoGravity(true);
            // Keeps the spent entity fixed at the blast point for the rest of its life.
            this.setDeltaMovement(Vec3.ZERO);
            
            // SINGLE LARGE SMOKE BALL IN CENTER
            this.createCentralExplosionSmokeBall(serverLevel);

            // Dig the terrain crater (vertical-capable bowl) near the impact point + eject debris.
            double craterScale = this.blastScale / 0.4f;
            // At the default scale the crater radius argument is 7.5; the other arguments are
            // passed to CraterUtil unchanged.
            CraterUtil.digCraterWithEjecta(serverLevel, this.getX(), this.getY(), this.getZ(), 7.5 * craterScale, 0.55, 10, 1.05);

            // Standard blast crumble + debris ring around crater edge
            BlastCrumble.blastAndCrumble(serverLevel, this.getX(), this.getY(), this.getZ(), 10.0 * craterScale);
            // Ring of debris blocks 4 to 10 blocks around originPos, whatever the blastScale.
            this.spawnDebrisOnGround(serverLevel, 10, 4);
        }
    }
    
    /**
     * Makes radius × 2 attempts, 20 for the call in explode(), at random points between minRadius
     * and radius; each finds a ground cell and, with chance 0.8, fills it with a debris block when
     * it is air or replaceable.
     */
    private void spawnDebrisOnGround(ServerLevel serverLevel, int radius, int minRadius) {
        int debrisCount = radius * 2;
        
        for (int i = 0; i < debrisCount; i++) {
            double angle = serverLevel.random.nextDouble() * 2.0 * Math.PI;
            // The square root spreads the picks evenly by area across the band between minRadius
            // and radius.
            double distance = minRadius + (Math.sqrt(serverLevel.random.nextDouble()) * (radius - minRadius));
            
            double targetX = originPos.getX() + 0.5 + Math.cos(angle) * distance;
            double targetZ = originPos.getZ() + 0.5 + Math.sin(angle) * distance;
            BlockPos groundPos = findGroundPosition(serverLevel, targetX, originPos.getY(), targetZ);
            
            if (groundPos != null) {
                BlockState aboveState = serverLevel.getBlockState(groundPos);
                
                // groundPos is already the cell above the ground, so this tests that cell itself.
                if (aboveState.isAir() || aboveState.canBeReplaced()) {
                    if (serverLevel.random.nextFloat() < 0.8f) {
                        serverLevel.setBlock(groundPos, ModBlocks.DEBRIS.get().defaultBlockState(), 3);
                    }
                }
            }
        }
    }
    
    /**
     * Searches down 0 to 15 blocks from startY for the first full cube and returns the cell above
     * it; failing that, searches up 1 to 10 blocks for an air cell resting on a full cube; returns
     * null if neither is found.
     */
    private BlockPos findGroundPosition(ServerLevel level, double x, double startY, double z) {
        BlockPos pos = BlockPos.containing(x, startY, z);
        
        for (int i = 0; i <= 15; i++) {
            BlockPos checkPos = pos.below(i);
            BlockState state = level.getBlockState(checkPos);
            
            if (state.isCollisionShapeFullBlock(level, checkPos)) {
                return checkPos.above();
            }
        }
        
        for (int i = 1; i <= 10; i++) {
            BlockPos checkPos = pos.above(i);
            BlockState state = level.getBlockState(checkPos);
            BlockState belowState = level.getBlockState(checkPos.below());
            
            if (state.isAir() && belowState.isCollisionShapeFullBlock(level, checkPos.below())) {
                return checkPos;
            }
        }
        
        return null;
    }
    
    /**
     * Kills every item entity in a 60-block cube centred on the bomb.
     */
    private void killNearbyItems(ServerLevel serverLevel) {
        var area = new AABB(this.getX() - 30.0, this.getY() - 30.0, this.getZ() - 30.0,
                          this.getX() + 30.0, this.getY() + 30.0, this.getZ() + 30.0);
        var items = serverLevel.getEntitiesOfClass(ItemEntity.class, area);
        
        for (ItemEntity item : items) {
            item.kill();
        }
    }
    
    /**
     * Launches 3 or 4 SmokeTrail entities in evenly spaced directions with up to ±0.15 rad of
     * jitter, each tilted 0.4 to 0.6 rad upward.
     */
    private void createSmokeTrails(ServerLevel serverLevel) {
        int trailCount = 3 + serverLevel.random.nextInt(2);
        
        for (int i = 0; i < trailCount; i++) {
            double angle = (Math.PI * 2 * i) / trailCount + (serverLevel.random.nextDouble() - 0.5) * 0.3;
            double pitch = 0.4 + (serverLevel.random.nextDouble() * 0.2);
            
            double horizontalBias = 0.8 + serverLevel.random.nextDouble() * 0.2;
            double vx = Math.cos(pitch) * Math.cos(angle) * horizontalBias;
            // The extra 0.15 steepens the climb.
            double vy = Math.sin(pitch) + 0.15;
            double vz = Math.cos(pitch) * Math.sin(angle) * horizontalBias;
            
            double speed = 0.12 + (serverLevel.random.nextDouble() * 0.08);
            vx *= speed;
            vy *= speed;
            vz *= speed;
            
            SmokeTrail smokeTrail = new SmokeTrail(serverLevel, this.getX(), this.getY(), this.getZ());
            // shoot aims the trail along the vector with velocity 1.0 and no inaccuracy; the start
            // point is then jittered by up to 0.15 sideways and 0.2 up.
            smokeTrail.shoot(vx, vy, vz, 1.0f, 0.0f);
            
            smokeTrail.setPos(
                this.getX() + (serverLevel.random.nextDouble() - 0.5) * 0.3,
                this.getY() + (serverLevel.random.nextDouble() * 0.2),
                this.getZ() + (serverLevel.random.nextDouble() - 0.5) * 0.3
            );
            
            // Added after positioning, so it appears at the jittered point.
            serverLevel.addFreshEntity(smokeTrail);
        }
    }
    
    // ========== CENTRAL EXPLOSION SMOKE BALL ==========
    
    /**
     * Create the central explosion burst: sparks, flames, smoke bubbles,
     * dust puffs and ground smoke.
     */
    private void createCentralExplosionSmokeBall(ServerLevel serverLevel) {
        double centerX = this.getX();
        double centerY = this.getY();
        double centerZ = this.getZ();
        
        // Quality awareness + sparks toggle
        boolean isPotato = Config.qualityMode == Config.QualityMode.POTATO;

        // Sparks are skipped entirely when disabled in Config; potato quality only lowers the
        // counts.
        if (Config.enableSparks) {
            // SPARK BURST: first impression sparks thrown outward like mini fireworks
            int sparkCount = isPotato ? 15 : 25;
            for (int i = 0; i < sparkCount; i++) {
                double theta = serverLevel.random.nextDouble() * 2.0 * Math.PI;
                // acos(2u − 1) picks a direction uniform over the sphere; the vertical speed uses
                // its absolute value plus 0.2, so every spark starts upward.
                double phi = Math.acos(2.0 * serverLevel.random.nextDouble() - 1.0);
                double speed = 1.0 + serverLevel.random.nextDouble() * 1.2;
                ParticleUtil.spawnLongDistanceParticles(serverLevel,
                    ModParticles.SPARK_PARTICLE.get(),
                    centerX, centerY + 0.8, centerZ,
                    1,
                    Math.sin(phi) * Math.cos(theta) * speed,
                    Math.abs(Math.cos(phi)) * speed * 0.5 + 0.2,
                    Math.sin(phi) * Math.sin(theta) * speed);
            }
        }

        // PART 1: FLAMING POINTS - small points of fire/flame
        int flameCount = isPotato ? 10 : 18;
        
        for (int i = 0; i < flameCount; i++) {
            double theta = serverLevel.random.nextDouble() * 2.0 * Math.PI;
            // phi of at most π/2 keeps the flames in the upper half; the vertical offset is
            // squashed by 0.7 and raised by 0.6.
            double phi = serverLevel.random.nextDouble() * Math.PI * 0.5;
            // The cube root makes radii uniform by volume inside 1.8 blocks.
            double r = Math.cbrt(serverLevel.random.nextDouble()) * 1.8;
            
            double x = centerX + r * Math.sin(phi) * Math.cos(theta);
            double y = centerY + r * Math.cos(phi) * 0.7 + 0.6;
            double z = centerZ + r * Math.sin(phi) * Math.sin(theta);
            
            // Varying rise speed for flame effect
            double riseVy = 0.06 + serverLevel.random.nextDouble() * 0.08;
            
            ParticleUtil.spawnLongDistanceParticles(serverLevel,
                ModParticles.FIRE_FLAME_PARTICLE.get(),
                x, y, z,
                1,
                0.0, riseVy, 0.0);
        }

        // PART 2: INITIAL HEAVY SMOKE BUBBLES
        int initialBumps = isPotato ? 5 : 8;
        for (int b = 0; b < initialBumps; b++) {
            // Bubbles are spread evenly around the centre with ±0.25 rad of jitter.
            double bumpAngle = (Math.PI * 2 * b) / initialBumps + (serverLevel.random.nextDouble() - 0.5) * 0.5;
            double bumpDist = 1.2 + serverLevel.random.nextDouble() * 1.6;
            // u^0.4 skews the heights toward the top of the 2 to 5 block range.
            double bumpHeight = 2.0 + Math.pow(serverLevel.random.nextDouble(), 0.4) * 3.0;
            double bumpX = centerX + Math.cos(bumpAngle) * bumpDist;
            double bumpY = centerY + bumpHeight;
            double bumpZ = centerZ + Math.sin(bumpAngle) * bumpDist;
            double bumpRadius = 0.7 + serverLevel.random.nextDouble() * 0.7;

            int particlesPerBump = isPotato ? 12 : 20;
            for (int i = 0; i < particlesPerBump; i++) {
                double theta = serverLevel.random.nextDouble() * 2.0 * Math.PI;
                double phi = Math.acos(2.0 * serverLevel.random.nextDouble() - 1.0);
                double r = Math.cbrt(serverLevel.random.nextDouble()) * bumpRadius;

                double dx = Math.sin(phi) * Math.cos(theta);
                double dy = Math.cos(phi);
                double dz = Math.sin(phi) * Math.sin(theta);

                double px = bumpX + dx * r;
                double py = bumpY + dy * r;
                double pz = bumpZ + dz * r;

                double vx = dx * 0.05;
                double vy = 0.05 + serverLevel.random.nextDouble() * 0.05;
                double vz = dz * 0.05;

                ParticleUtil.spawnLongDistanceParticles(serverLevel,
                    ModParticles.EXPLOSION_SMOKE_PARTICLE.get(),
                    px, py, pz,
                    1,
                    vx, vy, vz);
            }
        }

        // PART 3: Some dust/ember puffs near horizon for "first hit" feel
        int poofCount = isPotato ? 14 : 26;
        for (int i = 0; i < poofCount; i++) {
            double angle = serverLevel.random.nextDouble() * 2.0 * Math.PI;
            // A band from 2 to 5.5 blocks out, spread evenly by area.
            double r = 2.0 + Math.sqrt(serverLevel.random.nextDouble()) * 3.5;
            double x = centerX + Math.cos(angle) * r;
            double z = centerZ + Math.sin(angle) * r;
            double y = centerY + 0.3 + serverLevel.random.nextDouble() * 1.5;

            // 70% POOF and 30% CLOUD, each thrown outward at 0.22.
            SimpleParticleType puff = serverLevel.random.nextFloat() < 0.7f
                    ? ParticleTypes.POOF
                    : ParticleTypes.CLOUD;
            ParticleUtil.spawnLongDistanceParticles(serverLevel, puff,
                x, y, z, 1,
                Math.cos(angle) * 0.22,
                0.05 + serverLevel.random.nextDouble() * 0.08,
                Math.sin(angle) * 0.22);
        }
        
        // PART 4: GROUND SMOKE - Low-lying smoke along ground
        int groundCount = isPotato ? 40 : 70;
        
        for (int i = 0; i < groundCount; i++) {
            double angle = serverLevel.random.nextDouble() * 2.0 * Math.PI;
            // Within 4 blocks, evenly by area, drifting outward at 0.1 to 0.25 with a slight rise.
            double r = Math.sqrt(serverLevel.random.nextDouble()) * 4.0;
            
            double x = centerX + Math.cos(angle) * r;
            double y = centerY + serverLevel.random.nextDouble() * 0.8;
            double z = centerZ + Math.sin(angle) * r;
            
            // Low-lying, horizontal drift
            double speed = 0.1 + serverLevel.random.nextDouble() * 0.15;
            double vx = Math.cos(angle) * speed;
            double vy = 0.02;
            double vz = Math.sin(angle) * speed;
            
            ParticleUtil.spawnLongDistanceParticles(serverLevel,
                ModParticles.SMOKE_PARTICLE.get(),
                x, y, z,
                1,
                vx, vy, vz);
        }
    }
    
    // ========== EXPLOSION ANIMATION (center smoke: only initial bumps at start, no rolling) ==========
    
    private void processExplosionAnimation() {
        // Repeats smoke bubbles and a base smoke band during the first ticks after the blast.
        this.explosionAnimTicks++;
        if (this.explosionAnimTicks >= EXPLOSION_ANIM_MAX_TICKS) {
            this.explosionAnimActive = false;
            return;
        }
        
        if (this.level() instanceof ServerLevel serverLevel) {
            int t = this.explosionAnimTicks;
            double cx = this.explosionCenterX, cy = this.explosionCenterY, cz = this.explosionCenterZ;
            
            boolean isPotato = Config.qualityMode == Config.QualityMode.POTATO;
            // Potato quality halves the counts.
            double densityMul = (isPotato ? 0.5 : 1.0) * VISUAL_SCALE;
            
            // PART 1: Initial heavy bubbles (ticks 1-8) - large puffs that form quickly and fade
            if (t >= 1 && t <= 8) {
                int bumpCount = isPotato ? 4 : 6;
                for (int b = 0; b < bumpCount; b++) {
                    double bumpAngle = serverLevel.random.nextDouble() * 2.0 * Math.PI;
                    double bumpDist = 1.5 + serverLevel.random.nextDouble() * 1.8;
                    double bumpHeight = 2.0 + Math.pow(serverLevel.random.nextDouble(), 0.4) * 3.0;
                    double bumpX = cx + Math.cos(bumpAngle) * bumpDist;
                    double bumpY = cy + bumpHeight;
                    double bumpZ = cz + Math.sin(bumpAngle) * bumpDist;
                    double bumpRadius = 0.7 + serverLevel.random.nextDouble() * 0.6;
                    
                    // Example: potato quality gives 14 × 0.5 = 7, raised to the minimum of 8.
                    int particlesPerBump = Math.max(8, (int) (14 * densityMul));
                    for (int i = 0; i < particlesPerBump; i++) {
                        double theta = serverLevel.random.nextDouble() * 2.0 * Math.PI;
                        double phi = Math.acos(2.0 * serverLevel.random.nextDouble() - 1.0);
                        double r = Math.cbrt(serverLevel.random.nextDouble()) * bumpRadius;
                        double dx = Math.sin(phi) * Math.cos(theta);
                        double dy = Math.cos(phi);
                        double dz = Math.sin(phi) * Math.sin(theta);
                        double px = bumpX + dx * r;
                        double py = bumpY + dy * r;
                        double pz = bumpZ + dz * r;
                        double vx = dx * 0.04;
                        double vy = 0.04 + serverLevel.random.nextDouble() * 0.04;
                        double vz = dz * 0.04;
                        ParticleUtil.spawnLongDistanceParticles(serverLevel,
                            ModParticles.EXPLOSION_SMOKE_PARTICLE.get(),
                            px, py, pz, 1, vx, vy, vz);
                    }
                }
            }
            
            // PART 2: Base smoke band (ticks 1-12) - low cloud at ground level
            if (t >= 1 && t <= 12) {
                // Potato quality gives 12, raised to 15; normal quality gives 25.
                int baseCount = Math.max(15, (int) (25 * densityMul));
                // The radius grows by 0.2 per tick, from 2.7 at tick 1 to the 4.0 cap from tick 8
                // on.
                double baseRadius = 2.5 + Math.min(t * 0.2, 1.5);
                
                for (int i = 0; i < baseCount; i++) {
                    double angle = serverLevel.random.nextDouble() * 2.0 * Math.PI;
                    double dist = Math.sqrt(serverLevel.random.nextDouble()) * baseRadius;
                    double x = cx + Math.cos(angle) * dist;
                    double y = cy + serverLevel.random.nextDouble() * 1.2;
                    double z = cz + Math.sin(angle) * dist;
                    double speed = 0.05 + serverLevel.random.nextDouble() * 0.08;
                    double vx = Math.cos(angle) * speed;
                    double vy = 0.02;
                    double vz = Math.sin(angle) * speed;
                    ParticleUtil.spawnLongDistanceParticles(serverLevel,
                        ModParticles.SMOKE_PARTICLE.get(), x, y, z, 1, vx, vy, vz);
                }
            }
        }
    }

    // ========== LONG CRATER SMOKE ==========

    private void processCraterSmoke() {
        // Emits one crater smoke particle at a time near the blast centre, at random gaps, until
        // the duration chosen in explode() runs out.
        this.craterSmokeTicks++;
        if (this.craterSmokeTicks >= this.craterSmokeDuration) {
            this.craterSmokeActive = false;
            return;
        }

        if (!(this.level() instanceof ServerLevel serverLevel)) return;
        if (this.craterSmokeTicks < CRATER_SMOKE_DELAY) return;
        if (this.craterSmokeTicks < this.craterSmokeNextSpawnTick) return;

        double angle = serverLevel.random.nextDouble() * 2.0 * Math.PI;
        // Distance is not weighted by area, so the points cluster toward the centre within 1.8
        // blocks.
        double dist = serverLevel.random.nextDouble() * 1.8;
        double x = this.explosionCenterX + Math.cos(angle) * dist;
        double y = this.explosionCenterY + 0.2 + serverLevel.random.nextDouble() * 0.4;
        double z = this.explosionCenterZ + Math.sin(angle) * dist;

        ParticleUtil.spawnLongDistanceParticles(serverLevel,
                ModParticles.CRATER_SMOKE_PARTICLE.get(),
                x, y, z, 1,
                0.0, 0.05, 0.0);

        // The next spawn comes 14 to 49 ticks later.
        this.craterSmokeNextSpawnTick = this.craterSmokeTicks + 14 + serverLevel.random.nextInt(36);
    }

    /**
     * On its first tick emits 80 dark smoke particles in a flat ring from the origin, 4.5° apart,
     * at speeds of 2.5 to 3.5 with small vertical scatter; the flag stays set with nothing more
     * drawn.
     */
    private void processDarkCircleEffect() {
        this.darkCircleTicks++;
        
        if (this.level() instanceof ServerLevel serverLevel) {
            if (this.darkCircleTicks == 1) {
                int particleCount = 80;
                for (int i = 0; i < particleCount; i++) {
                    double angle = 2 * Math.PI * i / particleCount;
                    double verticalVariation = (serverLevel.random.nextDouble() - 0.5) * 0.2;
                    
                    double vx = Math.cos(angle);
                    double vz = Math.sin(angle);
                    double vy = verticalVariation;
                    
                    double speed = 2.5 + serverLevel.random.nextDouble() * 1.0;
                    vx *= speed;
                    vy *= speed;
                    vz *= speed;
                    
                    ParticleUtil.spawnLongDistanceParticles(serverLevel,
                        ModParticles.SMOKE3_PARTICLE.get(),
                        originPos.getX() + 0.5, originPos.getY() + 0.5, originPos.getZ() + 0.5,
                        1,
                        vx, vy, vz);
                }
            }
        }
            
        // The 41st call clears the flag.
        if (this.darkCircleTicks > 40) {
            this.darkCircleActive = false;
        }
    }
    
    // ========== OVERRIDDEN METHODS ==========
    
    @Override
    protected void onHit(HitResult hitResult) {
        // Any block or entity hit detonates the bomb, subject to the ground check in explode().
        super.onHit(hitResult);
        if (!level().isClientSide && !this.hasExploded) {
            this.explode();
        }
    }
    
    @Override
    protected double getDefaultGravity() {
        // Subtracted from the vertical velocity each tick by the projectile movement in
        // super.tick().
        return 0.1f;
    }
    
    /**
     * Saved with its chunk, so in-flight and post-blast state survive unloading.
     */
    public boolean shouldBeSaved() {
        return true;
    }
    
    /**
     * Rendered at any distance.
     */
    public boolean shouldRenderAtSqrDistance(double distance) {
        return true;
    }
    
    /**
     * Cannot be attacked, so hits from players do not affect it.
     */
    public boolean isAttackable() {
        return false;
    }
    
    // ========== REMOVAL ==========
    
    @Override
    public void remove(Entity.RemovalReason reason) {
        // Releases the tickets taken by forceAround; when the bomb is destroyed after exploding, a
        // temporary ticket with the terrain radius is placed at the blast point, with 600 passed
        // as its duration.
        if (this.level() instanceof ServerLevel serverLevel) {
                BombChunkTickets.release(serverLevel, this);
            if (reason.shouldDestroy() && this.hasExploded) {
                    BombChunkTickets.forceTemporary(serverLevel, this.originPos != null ? this.originPos : this.blockPosition(),
                        terrainBlastChunkRadius(), 600);
            }
        }
        super.remove(reason);
    }
}
