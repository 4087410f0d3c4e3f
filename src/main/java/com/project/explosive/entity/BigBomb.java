/*
 * A falling bomb projectile that, once it comes to rest near solid ground, sets off one large
 * blast and then stays alive on the server to drive timed after-effects. Each server tick runs the
 * fall logic until explode() succeeds. That call starts five effect phases: the ground shockwave,
 * a fast transparent ring, a dark smoke ring, a travelling sound front and lingering crater smoke.
 * tick() then advances all five in parallel, using their own counters and the shared origin block.
 * The entity discards itself when the last phase flag clears, or after 6000 ticks of age once
 * exploded. Chunk tickets keep the area loaded while it lives and for a while after it is removed.
 */
package com.project.explosive.entity;

import com.project.explosive.Config;
import com.project.explosive.block.ModBlocks;
import com.project.explosive.network.ModNetwork;
import com.project.explosive.network.ScreenShakePacket;
import com.project.explosive.network.ShockwaveTriggerPacket;
import com.project.explosive.particle.ModParticles;
import com.project.explosive.util.ParticleUtil;
import com.project.explosive.util.SoundUtil;
import com.project.explosive.util.WaterJetEffect;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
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
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class BigBomb extends ThrowableProjectile {
    private static final int TICKS_BETWEEN_PARTICLES = 1;
    private static final double PARTICLE_BALL_RADIUS = 2.0;
    private static final int PARTICLE_VIEW_DISTANCE = 2000 ;

    /**
     * Counts server ticks of fall logic, after any delayed arrival has finished. The launch cues
     * at 15 and at multiples of 10, and the fuse at over 100, all read it. It keeps counting after
     * the blast, but each of those uses also checks hasExploded.
     */
    protected int fallTime = 0;
    /**
     * Set only once explode() passes its ground check. It is set before the water check, so a bomb
     * that lands in water also counts as exploded just before it is discarded.
     */
    protected boolean hasExploded = false;
    protected int particleSpawnCooldown = 0;
    protected boolean soundPlayed = false;
    protected boolean launchSoundPlayed = false;
    private boolean delayedArrivalEnabled = false;
    private BlockPos targetPosition;
    private int arrivalDelayTicks = 0;
    private int currentDelayTicks = 0;
    private boolean hasArrived = false;
    private boolean triggeredByBomb = false;
    /**
     * The value 0.7 is the reference point: every blastScale / 0.7 factor then equals 1.0, giving
     * explosion power 20, crater radius 12.5, crumble radius 16 and shock strength 0.85. At 0.35
     * those values halve. At 1.0 they become about 28.6, 17.9 and 22.9, and the shock strength is
     * clamped to 1.0.
     */
    private float blastScale = 0.7f;

    /**
     * Keeps the scale within 0.05 to 1.0, so 1.5 becomes 1.0 and 0 becomes 0.05.
     */
    public void setBlastScale(float s) { blastScale = Mth.clamp(s, 0.05f, 1.0f); }

    private boolean shockwaveActive = false;
    private int shockwaveTicks = 0;

    /**
     * The ground shockwave grows 3.4 blocks per tick for 40 ticks, so its radius ends at 40 × 3.4
     * = 136 blocks. That is the same figure terrainBlastChunkRadius uses.
     */
    private static final int MAX_SHOCKWAVE_AGE = 40;
    private static final double SHOCKWAVE_SPEED = 3.4;

    /**
     * The block the bomb occupied at the blast. It stays fixed and is the centre of the shockwave,
     * transparent ring, dark circle, sound front and debris.
     */
    private BlockPos originPos;

    /**
     * Ids of living entities already hurt by the ground shockwave, so each one takes the damage
     * and knockback at most once per blast. The set is not saved, so after a reload an entity
     * could be hit again.
     */
    private final Set<Integer> entitiesHitByShockwave = new HashSet<>();

    /**
     * 136 blocks / 16 = 8.5, rounded up to 9, plus one chunk of margin, gives a radius of 10
     * chunks. That covers the shockwave's full reach.
     */
    private int terrainBlastChunkRadius() {
        double maxBlocks = 136.0;
        return (int) Math.ceil(maxBlocks / 16.0) + 1;
    }

    private boolean transparentShockwaveActive = false;
    private int transparentShockwaveTicks = 0;
    private boolean darkCircleActive = false;
    private int darkCircleTicks = 0;
    private static final int DARK_CIRCLE_MAX_AGE = 40;

    private boolean soundPropagationActive = false;
    private int soundPropagationTicks = 0;

    /**
     * The sound front moves 5 blocks per tick. It stops on the tick its radius first passes 600
     * blocks, which is tick 121 (605), so it reaches players on ticks 1 to 120.
     */
    private static final double SOUND_PROPAGATION_SPEED = 5.0;

    private static final double SOUND_MAX_DISTANCE = 600.0;

    /**
     * Players who have already received the shockwave sound and its shake. Both this set and the
     * transparent-wave set are cleared in explode(), so each player gets each cue once per blast.
     */
    private final Set<Integer> playersReachedBySound = new HashSet<>();

    private final Set<Integer> playersShakenByTransparentWave = new HashSet<>();

    private BlockPos shockwaveCenter;

    private static final double SHOCKWAVE_SPEED_MULTIPLIER = 1.0;

    private static final double BIG_BOMB_MAX_SHOCKWAVE_DISTANCE = 50.0;

    private int particleSpawnCooldown2 = 0;

    private boolean craterSmokeActive = false;
    private int craterSmokeTicks = 0;
    private int craterSmokeNextSpawnTick = 0;
    /**
     * Crater smoke waits 140 ticks after the blast. explode() picks its length at random from 2540
     * to 4939 ticks; the 3600 below is only the value before that happens.
     */
    private static final int CRATER_SMOKE_DELAY = 140;
    private static final int CRATER_SMOKE_MIN_DURATION = 2540;
    private static final int CRATER_SMOKE_MAX_DURATION = 4940;
    private int craterSmokeDuration = 3600;
    /**
     * The exact position at the blast, used for the crater smoke. originPos is the same point
     * snapped to a block and drives the ring effects instead.
     */
    private double explosionCenterX;
    private double explosionCenterY;
    private double explosionCenterZ;

    /**
     * Terrain heights keyed by packed block column. The cache is emptied at the start of every
     * ground-shockwave tick, so it only saves repeated lookups within one tick and never carries
     * heights across blocks the previous tick changed.
     */
    private final java.util.Map<Long, Double> terrainHeightCache = new java.util.HashMap<>();

    /**
     * Living entities near the shockwave, with the shockwave tick they were gathered on.
     * processShockwave resets the list to null each tick, so it is rebuilt on every damage pass.
     */
    private java.util.List<LivingEntity> tickCachedEntities = null;
    private int tickCachedEntitiesTick = -1;

    /**
     * Ring particles follow the ground but are never placed more than 12 blocks above the origin
     * block. A tall cliff or tree inside the radius therefore does not lift the ring into the sky.
     */
    private static final double WAVE_RIDE_CLAMP = 12.0;

    public BigBomb(EntityType<BigBomb> entityType, Level level) {
        super(entityType, level);
    }

    /**
     * Starts the bomb at the thrower's X and Z, 0.1 below eye height. Aim and speed are left to
     * the caller.
     */
    public BigBomb(Level level, LivingEntity livingEntity) {
        super(ModEntities.BIG_BOMB.get(), level);
        this.setPos(livingEntity.getX(), livingEntity.getEyeY() - 0.1f, livingEntity.getZ());
    }

    /**
     * Places the bomb at an exact point and records whether it was set off by another bomb. The
     * flag is stored and saved.
     */
    public BigBomb(Level level, double x, double y, double z, boolean triggeredByBomb) {
        super(ModEntities.BIG_BOMB.get(), level);
        this.setPos(x, y, z);
        this.triggeredByBomb = triggeredByBomb;
    }

    /**
     * Nothing is synced through entity data. Clients see this bomb's effects only through
     * particles, sounds and the packets sent from the server.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder pBuilder) {
    }

    /**
     * Only the fields below are saved. The hit sets, player sets, height and entity caches are
     * not, so a reloaded bomb starts with empty sets.
     */
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("HasExploded", this.hasExploded);
        tag.putInt("FallTime", this.fallTime);
        tag.putBoolean("SoundPlayed", this.soundPlayed);
        tag.putBoolean("LaunchSoundPlayed", this.launchSoundPlayed);
        tag.putBoolean("TriggeredByBomb", this.triggeredByBomb);
        tag.putDouble("BlastScale", this.blastScale);
        tag.putBoolean("ShockwaveActive", this.shockwaveActive);
        tag.putInt("ShockwaveTicks", this.shockwaveTicks);
        tag.putBoolean("TransparentShockwaveActive", this.transparentShockwaveActive);
        tag.putInt("TransparentShockwaveTicks", this.transparentShockwaveTicks);
        tag.putBoolean("DarkCircleActive", this.darkCircleActive);
        tag.putInt("DarkCircleTicks", this.darkCircleTicks);
        tag.putBoolean("SoundPropagationActive", this.soundPropagationActive);
        tag.putInt("SoundPropagationTicks", this.soundPropagationTicks);
        tag.putBoolean("CraterSmokeActive", this.craterSmokeActive);
        tag.putInt("CraterSmokeTicks", this.craterSmokeTicks);
        tag.putInt("CraterSmokeNextSpawnTick", this.craterSmokeNextSpawnTick);
        tag.putInt("CraterSmokeDuration", this.craterSmokeDuration);
        tag.putDouble("ExplosionCenterX", this.explosionCenterX);
        tag.putDouble("ExplosionCenterY", this.explosionCenterY);
        tag.putDouble("ExplosionCenterZ", this.explosionCenterZ);
        tag.putBoolean("DelayedArrivalEnabled", this.delayedArrivalEnabled);
        tag.putInt("ArrivalDelayTicks", this.arrivalDelayTicks);
        tag.putInt("CurrentDelayTicks", this.currentDelayTicks);
        tag.putBoolean("HasArrived", this.hasArrived);
        if (this.targetPosition != null) {
            tag.putInt("TargetX", this.targetPosition.getX());
            tag.putInt("TargetY", this.targetPosition.getY());
            tag.putInt("TargetZ", this.targetPosition.getZ());
        }
        if (this.originPos != null) {
            tag.putInt("OriginX", this.originPos.getX());
            tag.putInt("OriginY", this.originPos.getY());
            tag.putInt("OriginZ", this.originPos.getZ());
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("HasExploded")) this.hasExploded = tag.getBoolean("HasExploded");
        if (tag.contains("FallTime")) this.fallTime = tag.getInt("FallTime");
        if (tag.contains("SoundPlayed")) this.soundPlayed = tag.getBoolean("SoundPlayed");
        if (tag.contains("LaunchSoundPlayed")) this.launchSoundPlayed = tag.getBoolean("LaunchSoundPlayed");
        if (tag.contains("TriggeredByBomb")) this.triggeredByBomb = tag.getBoolean("TriggeredByBomb");
        if (tag.contains("BlastScale")) this.blastScale = (float) tag.getDouble("BlastScale");
        if (tag.contains("ShockwaveActive")) this.shockwaveActive = tag.getBoolean("ShockwaveActive");
        if (tag.contains("ShockwaveTicks")) this.shockwaveTicks = tag.getInt("ShockwaveTicks");
        if (tag.contains("TransparentShockwaveActive")) this.transparentShockwaveActive = tag.getBoolean("TransparentShockwaveActive");
        if (tag.contains("TransparentShockwaveTicks")) this.transparentShockwaveTicks = tag.getInt("TransparentShockwaveTicks");
        if (tag.contains("DarkCircleActive")) this.darkCircleActive = tag.getBoolean("DarkCircleActive");
        if (tag.contains("DarkCircleTicks")) this.darkCircleTicks = tag.getInt("DarkCircleTicks");
        if (tag.contains("SoundPropagationActive")) this.soundPropagationActive = tag.getBoolean("SoundPropagationActive");
        if (tag.contains("SoundPropagationTicks")) this.soundPropagationTicks = tag.getInt("SoundPropagationTicks");
        if (tag.contains("CraterSmokeActive")) this.craterSmokeActive = tag.getBoolean("CraterSmokeActive");
        if (tag.contains("CraterSmokeTicks")) this.craterSmokeTicks = tag.getInt("CraterSmokeTicks");
        if (tag.contains("CraterSmokeNextSpawnTick")) this.craterSmokeNextSpawnTick = tag.getInt("CraterSmokeNextSpawnTick");
        if (tag.contains("CraterSmokeDuration")) this.craterSmokeDuration = tag.getInt("CraterSmokeDuration");
        // If the explosion centre was not stored but the bomb had exploded, the current position
        // is used. The bomb stops moving once it explodes, so this point matches the blast.
        if (tag.contains("ExplosionCenterX")) {
            this.explosionCenterX = tag.getDouble("ExplosionCenterX");
            this.explosionCenterY = tag.getDouble("ExplosionCenterY");
            this.explosionCenterZ = tag.getDouble("ExplosionCenterZ");
        } else if (this.hasExploded) {
            this.explosionCenterX = this.getX();
            this.explosionCenterY = this.getY();
            this.explosionCenterZ = this.getZ();
        }
        if (tag.contains("DelayedArrivalEnabled")) this.delayedArrivalEnabled = tag.getBoolean("DelayedArrivalEnabled");
        if (tag.contains("ArrivalDelayTicks")) this.arrivalDelayTicks = tag.getInt("ArrivalDelayTicks");
        if (tag.contains("CurrentDelayTicks")) this.currentDelayTicks = tag.getInt("CurrentDelayTicks");
        if (tag.contains("HasArrived")) this.hasArrived = tag.getBoolean("HasArrived");
        if (tag.contains("TargetX")) {
            this.targetPosition = new BlockPos(tag.getInt("TargetX"), tag.getInt("TargetY"), tag.getInt("TargetZ"));
        }
        if (tag.contains("OriginX")) {
            this.originPos = new BlockPos(tag.getInt("OriginX"), tag.getInt("OriginY"), tag.getInt("OriginZ"));
        }
        // An exploded bomb is frozen again on load, just as explode() froze it, so it cannot drift
        // or fall away from the effect centre while the after-effects run.
        if (this.hasExploded) {
            this.setNoGravity(true);
            this.setDeltaMovement(Vec3.ZERO);
        }
    }

    public void setTriggeredByBomb(boolean triggeredByBomb) {
        this.triggeredByBomb = triggeredByBomb;
    }

    @Override
    public void tick() {
        super.tick();

        if (!this.level().isClientSide) {
            // Holds chunks within 1 chunk while the bomb falls and within 10 chunks once it has
            // exploded. The wider radius lets the shockwave reach blocks and entities up to 136
            // blocks away.
            com.project.explosive.util.BombChunkTickets.forceAround((ServerLevel) this.level(), this,
                hasExploded ? terrainBlastChunkRadius() : 1);
            if (this.hasExploded) {
                // Item entities within 60 blocks are cleared on every tick after the blast, not
                // only at the blast itself, so items that appear in that box while the effects run
                // are removed too.
                killNearbyItems((ServerLevel) this.level());
            }

            // The phases are independent and may all run on the same tick. Each one ends by
            // clearing its own flag when its counter runs out.
            if (this.shockwaveActive) this.processShockwave();
            if (this.transparentShockwaveActive) this.processTransparentShockwave();
            if (this.darkCircleActive) this.processDarkCircleEffect();
            if (this.soundPropagationActive) this.processSoundPropagation();

            if (this.craterSmokeActive) this.processCraterSmoke();

            // Crater smoke lasts at least 2540 ticks, while every other phase ends within 140, so
            // the smoke normally decides when this discard happens. A bomb that exploded in water
            // has no active phase and would be dropped here at once.
            if (this.hasExploded) {
                if (!this.shockwaveActive && !transparentShockwaveActive && !darkCircleActive &&
                    !soundPropagationActive && !craterSmokeActive) {
                    this.discard();
                }
            }

            // tickCount counts from spawn, not from the blast. A bomb that fell for 200 ticks and
            // drew a crater-smoke length near 4900 would therefore be removed at 6000 while its
            // smoke is still going.
            if (this.hasExploded && this.tickCount > 6000) {
                this.discard();
            }

            // While a delayed arrival is pending, super.tick() has already moved the bomb. This
            // block only counts ticks and, when the delay is reached, moves the bomb to the centre
            // of the block above targetPosition. The early return keeps the fuse, cues and
            // collision checks paused until then.
            if (delayedArrivalEnabled && !hasArrived) {
                currentDelayTicks++;
                if (currentDelayTicks >= arrivalDelayTicks) {
                    if (targetPosition != null) {
                        this.setPos(targetPosition.getX() + 0.5, targetPosition.getY() + 1, targetPosition.getZ() + 0.5);
                    }
                    hasArrived = true;
                }
                return;
            }

            fallTime++;

            // Played on the first counted tick only. The flag is saved, so a reloaded bomb does
            // not repeat it.
            if (!launchSoundPlayed && !hasExploded) {
                SoundUtil.playAt(this.level(), this.getX(), this.getY(), this.getZ(),
                    net.minecraft.sounds.SoundEvents.TNT_PRIMED,
                    net.minecraft.sounds.SoundSource.HOSTILE,
                    1.0f, 1.0f);
                SoundUtil.playAt(this.level(), this.getX(), this.getY(), this.getZ(),
                    net.minecraft.sounds.SoundEvents.FIRECHARGE_USE,
                    net.minecraft.sounds.SoundSource.HOSTILE,
                    0.9f, 0.8f);
                launchSoundPlayed = true;
            }

            if (fallTime == 15 && !hasExploded) {
                SoundUtil.playAt(this.level(), this.getX(), this.getY(), this.getZ(),
                    net.minecraft.sounds.SoundEvents.FIRECHARGE_USE,
                    net.minecraft.sounds.SoundSource.HOSTILE,
                    0.8f, 0.9f);
            }

            // Every 10 ticks before the blast, nearby villagers, iron golems and pillagers are
            // pushed away from the bomb.
            if (fallTime % 10 == 0 && !hasExploded) {
                makeNearbyEntitiesFlee();
            }

            // Chain reactions are only checked while airborne. Once it rests on the ground, a bomb
            // reacts only to its own hit or fuse.
            if (!hasExploded && !this.onGround()) {
                checkForBombCollisions();
            }

            // A single smoke particle every 5 ticks leaves a trail behind the falling bomb.
            if (!hasExploded && fallTime % 5 == 0 && this.level() instanceof ServerLevel serverLevel) {
                ParticleUtil.spawnLongDistanceParticles(serverLevel,
                    ModParticles.SMOKE_PARTICLE.get(),
                    this.getX(), this.getY() + 0.5, this.getZ(),
                    1, 0.0, 0.0, 0.0
                );
            }

            // From tick 101 on, explode() is called every tick. It does nothing until the bomb is
            // within reach of solid ground, so a bomb still high in the air keeps falling and
            // tries again on each later tick.
            if (fallTime > 100 && !hasExploded) {
                explode();
            }
        }
    }

    /**
     * Makes this bomb explode when another BigBomb or SmallBomb lies within 2 blocks. The entity
     * search uses the bounding box grown by 2 blocks, and the exact distance is checked after
     * that.
     */
    private void checkForBombCollisions() {
        if (this.level().isClientSide() || hasExploded) return;

        AABB detectionBox = this.getBoundingBox().inflate(2.0);
        List<Entity> nearbyEntities = this.level().getEntities(this, detectionBox);

        for (Entity entity : nearbyEntities) {
            if (entity instanceof BigBomb && entity != this) {
                double distance = this.distanceTo(entity);

                if (distance < 2.0 && !hasExploded) {
                    // The other BigBomb is only marked as bomb-triggered. It explodes through its
                    // own checks, and the mark is set whether or not this bomb's explode() went
                    // ahead.
                    explode();
                    ((BigBomb) entity).setTriggeredByBomb(true);
                }
            }
            else if (entity instanceof SmallBomb && entity != this) {
                double distance = this.distanceTo(entity);

                if (distance < 2.0 && !hasExploded) {
                    explode();
                    // Held off far from the ground: the other bomb is left falling.
                    if (!hasExploded) continue;

                    SmallBomb smallBomb = (SmallBomb) entity;
                    ServerLevel serverLevel = (ServerLevel) this.level();

                    // The small bomb is replaced by a new one at the same position with the same
                    // velocity, flagged as bomb-triggered. The old one is discarded.
                    SmallBomb newSmallBomb = new SmallBomb(serverLevel,
                        smallBomb.getX(), smallBomb.getY(), smallBomb.getZ(),
                        true
                    );
                    newSmallBomb.setDeltaMovement(smallBomb.getDeltaMovement());

                    serverLevel.addFreshEntity(newSmallBomb);

                    smallBomb.discard();
                }
            }
        }
    }

    private void processTransparentShockwave() {
        // The ring grows 8.5 blocks per tick. It ends after tick 140, when its radius has reached
        // 1190 blocks.
        transparentShockwaveTicks++;
        double currentRadius = transparentShockwaveTicks * 8.5;
        double maxLifetime = 140.0;

        if (transparentShockwaveTicks > maxLifetime) {
            transparentShockwaveActive = false;
            return;
        }

        if (!(this.level() instanceof ServerLevel serverLevel)) return;

        // progress runs from about 0.007 on the first tick to 1.0 on the last. It thins the
        // particles and weakens the shake as the ring spreads.
        double progress = transparentShockwaveTicks / maxLifetime;

        int baseParticleCount = (int) (currentRadius * 4.0);
        // About four particles per block of radius, reduced by up to 80% as progress nears 1. At
        // tick 10 the radius is 85, giving 340 × (1 − 0.071 × 0.8) ≈ 320 particles, which the cap
        // below lowers to 80 (40 in potato mode).
        int particleCount = Math.max(2, (int) (baseParticleCount * (1.0 - progress * 0.8)));

        boolean potato = Config.isPotatoMode();
        int maxRingPoints = potato ? 40 : 80;
        if (particleCount > maxRingPoints) particleCount = maxRingPoints;
        double step = (Math.PI * 2) / particleCount;

        // Shakes are checked on even ticks only. A player is shaken while within 8.5 blocks of the
        // current radius, half the 17 blocks it moves between checks, and at most once per blast.
        if (transparentShockwaveTicks % 2 == 0) {
            for (Player player : serverLevel.players()) {
                if (playersShakenByTransparentWave.contains(player.getId())) continue;
                // Distance is measured in 3D from the centre of the origin block.
                double distanceToCenter = Math.sqrt(
                    Math.pow(player.getX() - (originPos.getX() + 0.5), 2) +
                    Math.pow(player.getY() - (originPos.getY() + 0.5), 2) +
                    Math.pow(player.getZ() - (originPos.getZ() + 0.5), 2)
                );
                if (Math.abs(distanceToCenter - currentRadius) <= 8.5) {
                    playersShakenByTransparentWave.add(player.getId());
                    // The shake weakens with both age and distance, with a floor of 0.05. At
                    // progress 0.1 and distance 30 it is 0.45 − 0.25 = 0.2. At distance 100 the
                    // result is negative, so the floor applies.
                    float shakeIntensity = (float)Math.max(0.05, 0.5 * (1.0 - progress) - (distanceToCenter / 120.0));

                    ScreenShakePacket packet = new ScreenShakePacket(
                        shakeIntensity,
                        30,
                        this.getX(), this.getY(), this.getZ()
                    );
                    if (player instanceof ServerPlayer serverPlayer) {
                        ModNetwork.sendToClient(packet, serverPlayer);
                    }
                }
            }
        }

        for (double angle = 0; angle < Math.PI * 2; angle += step) {
            double targetX = this.originPos.getX() + 0.5 + Math.cos(angle) * currentRadius;
            double targetZ = this.originPos.getZ() + 0.5 + Math.sin(angle) * currentRadius;
            // Each ring point sits on the ground surface, capped at 12 blocks above the origin
            // block.
            double targetY = groundRideY(targetX, targetZ);

            // Each point spawns smoke with a chance that falls from 0.10 at the start to 0 at the
            // end. At progress 0.5 the chance is 0.10 × 0.354 ≈ 0.035.
            double spawnChance = 0.10 * Math.pow(1.0 - progress, 1.5);
            if (Math.random() < spawnChance) {
                ParticleUtil.spawnLongDistanceParticles(serverLevel,
                    ModParticles.SMOKE2_PARTICLE.get(),
                    targetX, targetY + 0.3, targetZ,
                    1, 0.0, 0.10 * (1.0 - progress), 0.0
                );
            }

            // The second particle only appears while progress is under 0.35, which is ticks 1 to
            // 48, and then at 35% of the smoke chance.
            if (progress < 0.35 && Math.random() < (spawnChance * 0.35)) {
                ParticleUtil.spawnLongDistanceParticles(serverLevel,
                    ModParticles.SECONDARY_SHOCKWAVE_PARTICLE.get(),
                    targetX, targetY + 0.2, targetZ,
                    0, 0.0, 0.0, 0.0
                );
            }
        }
    }

    private void processSoundPropagation() {
        soundPropagationTicks++;
        // A player at distance d is reached on the first tick where ticks × 5 ≥ d. A player 300
        // blocks away hears the blast on tick 60.
        double currentSoundRadius = soundPropagationTicks * SOUND_PROPAGATION_SPEED;

        if (currentSoundRadius > SOUND_MAX_DISTANCE) {
            soundPropagationActive = false;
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

                    // For a player 300 blocks away, distRatio is 0.5. Volume is max(0.15, 2 × (1 −
                    // 0.425)) = 1.15 and pitch is max(0.3, 1 − 0.35) = 0.65, so distant players
                    // hear it quieter and lower.
                    float distRatio = (float)Math.min(1.0, distanceToCenter / SOUND_MAX_DISTANCE);

                    float volume = Math.max(0.15f, 2.0f * (1.0f - distRatio * 0.85f));

                    float pitch = Math.max(0.3f, 1.0f - distRatio * 0.7f);

                    if (player instanceof ServerPlayer serverPlayer) {
                        SoundUtil.playNotify(serverPlayer,
                            com.project.explosive.sound.ModSounds.SHOCKWAVE_SOUND.get(),
                            SoundSource.BLOCKS, volume, pitch);
                    }
                    if (player instanceof ServerPlayer serverPlayerShake) {
                        // The shake falls by 0.005 per block, with a floor of 0.03. At 100 blocks
                        // it is 0.8 − 0.5 = 0.3, and at 154 blocks or more it stays at 0.03.
                        float shakeIntensity = Math.max(0.03f, 0.8f - (float)(distanceToCenter / 200.0));
                        ScreenShakePacket packet = new ScreenShakePacket(
                            shakeIntensity,
                            20,
                            originPos.getX() + 0.5, originPos.getY() + 0.5, originPos.getZ() + 0.5
                        );
                        ModNetwork.sendToClient(packet, serverPlayerShake);
                    }
                }
            }
        }
    }

    private void processShockwave() {

        shockwaveTicks++;

        // Both caches are cleared before any sampling. Heights read on this tick then reflect the
        // blocks changed on earlier ticks, and the entity list is gathered again.
        terrainHeightCache.clear();
        tickCachedEntities = null;

        double currentRadius = shockwaveTicks * SHOCKWAVE_SPEED;

        // The shockwave is active for ticks 1 to 40. On tick 41 it turns itself off before
        // spawning anything.
        if (shockwaveTicks > MAX_SHOCKWAVE_AGE) {
            shockwaveActive = false;
            return;
        }

        if (!(this.level() instanceof ServerLevel serverLevel)) return;
        // Six particles per block of radius, with at least 6. Tick 1 (radius 3.4) gives 20. From
        // tick 5 (radius 17, which would give 102) the count is capped at 84, or 36 in potato
        // mode.
        int particleCount = (int) (currentRadius * 6.0);
        if (particleCount < 6) particleCount = 6;
        boolean potato = Config.isPotatoMode();
        int hardCap = potato ? 36 : 84;
        if (particleCount > hardCap) particleCount = hardCap;

        double step = (Math.PI * 2) / particleCount;

        // The density setting can lower these chances but never raise them above 0.22 for smoke
        // and 0.10 for sparks.
        double smokeProb = 0.22 * Math.min(1.0f, Config.particleDensityMultiplier);
        double sparkProb = 0.10 * Math.min(1.0f, Config.particleDensityMultiplier);
        boolean sparksOn = Config.enableSparks;

        RandomSource rnd = serverLevel.random;

        double cx = originPos.getX() + 0.5;
        double cz = originPos.getZ() + 0.5;

        double explosionSampleRate = potato ? 0.10 : 0.24;

        for (double angle = 0; angle < Math.PI * 2; angle += step) {
            double cosA = Math.cos(angle);
            double sinA = Math.sin(angle);

            double targetX = cx + cosA * currentRadius;
            double targetZ = cz + sinA * currentRadius;
            double targetY = groundRideY(targetX, targetZ);

            // Each ring point makes independent rolls for an explosion puff (24%, or 10% in potato
            // mode), for smoke and for a spark, so most points spawn nothing on a given tick.
            if (rnd.nextDouble() < explosionSampleRate) {
                ParticleUtil.spawnLongDistanceParticles(
                    serverLevel,
                    ParticleTypes.EXPLOSION,
                    targetX,
                    targetY,
                    targetZ,
                    1,
                    0.0,
                    0.0,
                    0.0
                );
            }

            if (rnd.nextDouble() < smokeProb) {
                ParticleUtil.spawnLongDistanceParticles(
                    serverLevel,
                    ModParticles.SMOKE_PARTICLE.get(),
                    targetX,
                    targetY + 0.3,
                    targetZ,
                    1,
                    0.0,
                    0.15,
                    0.0
                );
            }

            if (sparksOn && rnd.nextDouble() < sparkProb) {
                double sparkVx = (rnd.nextDouble() - 0.5) * 0.25;
                double sparkVy = 0.35 + rnd.nextDouble() * 0.25;
                double sparkVz = (rnd.nextDouble() - 0.5) * 0.25;

                ParticleUtil.spawnLongDistanceParticles(
                    serverLevel,
                    ModParticles.SPARK_PARTICLE.get(),
                    targetX,
                    targetY + 0.1,
                    targetZ,
                    1,
                    sparkVx,
                    sparkVy,
                    sparkVz
                );
            }
        }


        // Damage and terrain changes share this tick's radius, so they keep pace with the visible
        // ring.
        applyRadiusEffects(serverLevel, currentRadius);
    }

    private void applyRadiusEffects(ServerLevel serverLevel, double currentRadius) {
        // Runs only on shockwave ticks 3, 6, … 39, which is 13 passes in all.
        if (shockwaveTicks % 3 != 0) return;

        // The number of terrain samples grows with the radius. Tick 3 (radius 10.2) takes 40
        // samples, and from tick 15 (radius 51) the cap of 180, or 80 in potato mode, applies.
        int pointsToProcess = (int) (currentRadius * 4.0);
        int cap = Config.isPotatoMode() ? 80 : 180;
        if (pointsToProcess > cap) pointsToProcess = cap;

        double cx = originPos.getX() + 0.5;
        double cy = originPos.getY() + 0.5;
        double cz = originPos.getZ() + 0.5;

        if (tickCachedEntities == null || tickCachedEntitiesTick != shockwaveTicks) {
            // The search box reaches one block past the radius horizontally and only 4 blocks
            // above and below the origin centre. Entities far above or below the blast are not
            // gathered at all.
            AABB bigBox = new AABB(cx - currentRadius - 1, cy - 4, cz - currentRadius - 1, cx + currentRadius + 1, cy + 4, cz + currentRadius + 1);
            tickCachedEntities = serverLevel.getEntitiesOfClass(LivingEntity.class, bigBox);
            tickCachedEntitiesTick = shockwaveTicks;

            double outerSq = currentRadius * currentRadius;
            for (LivingEntity entity : tickCachedEntities) {
                if (entitiesHitByShockwave.contains(entity.getId())) continue;
                double dx = entity.getX() - cx;
                double dz = entity.getZ() - cz;
                double d2 = dx * dx + dz * dz;
                // Only the horizontal distance is compared. Anything in the box inside the current
                // radius is hit, including entities the ring has already passed but that were not
                // hit before.
                if (d2 > outerSq) continue;

                // Deals 16 damage from an explosion source owned by this bomb. The push adds 1.4
                // outward along the ground and 0.7 upward to the entity's current motion.
                entity.hurt(this.damageSources().explosion(this, null), 16f);
                double dLen = Math.sqrt(d2);
                // An entity within 0.01 blocks of the centre takes the damage without a push,
                // because the outward direction would be undefined there.
                if (dLen > 0.01) {
                    double knockX = (dx / dLen) * 1.4;
                    double knockZ = (dz / dLen) * 1.4;
                    entity.setDeltaMovement(entity.getDeltaMovement().add(knockX, 0.7, knockZ));
                }
                entitiesHitByShockwave.add(entity.getId());
            }
        }

        RandomSource rnd = serverLevel.random;
        for (int i = 0; i < pointsToProcess; i++) {
            double angle = rnd.nextDouble() * 2 * Math.PI;
            // The square root spreads the samples evenly over the disc's area. Without it, points
            // would crowd near the centre.
            double distance = Math.sqrt(rnd.nextDouble()) * currentRadius;

            double worldX = cx + Math.cos(angle) * distance;
            double worldZ = cz + Math.sin(angle) * distance;
            double worldY = findTerrainHeight(worldX, originPos.getY(), worldZ);
            // On columns rising more than 12 blocks above the origin, the sample is moved to a
            // random height 1 to 13 blocks above the origin. Tall terrain is then hit somewhere
            // along its side instead of at its top.
            if (worldY > originPos.getY() + WAVE_RIDE_CLAMP) {
                worldY = originPos.getY() + 1.0 + rnd.nextDouble() * 12.0;
            }

            // Within 12 blocks the base chance is 1 or more, so every sample changes a block.
            // Farther out the base is 0.99, and after the random factor (0.99 to 1.49) and the
            // cap, the chance stays between about 0.98 and 1.0.
            double baseTransformationProbability = Math.max(0.99, 3.0 - (distance / 6.0));
            double randomFactor = 0.99 + rnd.nextDouble() * 0.5;
            double transformationProbability = Math.min(1.0, baseTransformationProbability * randomFactor);

            if (rnd.nextDouble() < transformationProbability) {
                // About 30% of the changed samples go to the falling-block path and 70% to the
                // dead-block path. The heights are shifted down by 0.5: a surface at groundY + 0.1
                // becomes groundY − 0.4, which lands in the topmost solid block.
                if (rnd.nextDouble() < 0.3) {
                    transformBlockToFallingBlock(serverLevel, worldX, worldY - 0.5, worldZ);
                } else {
                    transformBlockToDeadBlock(serverLevel, worldX, worldY - 0.5, worldZ);
                }
            }
        }
    }

    private double groundRideY(double x, double z) {
        // The ground height used for ring particles, capped at WAVE_RIDE_CLAMP above the origin
        // block.
        return Math.min(findTerrainHeight(x, originPos.getY(), z), originPos.getY() + WAVE_RIDE_CLAMP);
    }

    private double findTerrainHeight(double x, double startY, double z) {
        int bx = net.minecraft.util.Mth.floor(x);
        int bz = net.minecraft.util.Mth.floor(z);
        // Column key: block X in the high 32 bits, block Z in the low 32 bits
        long key = ((long) bx << 32) | (bz & 0xFFFFFFFFL);
        Double cached = terrainHeightCache.get(key);
        if (cached != null) return cached;

        double result;
        if (this.level() instanceof ServerLevel serverLevel) {
            // MOTION_BLOCKING gives the Y of the first free block above the highest
            // motion-blocking block, so the result floats 0.1 above the surface. On the server the
            // startY argument is not used.
            int groundY = serverLevel.getHeight(
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING,
                bx, bz
            );
            result = groundY + 0.1;
        } else {
            // Off the server, the code scans down up to 30 blocks from startY. It returns 1.1
            // above the first full block it finds, or startY itself if there is none.
            BlockPos searchPos = new BlockPos(bx, net.minecraft.util.Mth.floor(startY), bz);
            double ground = startY;
            for (int i = 0; i < 30; i++) {
                if (isSolidBlock(searchPos)) {
                    result = searchPos.getY() + 1.1;
                    ground = result;
                    break;
                }
                searchPos = searchPos.below();
            }
            result = ground;
        }
        terrainHeightCache.put(key, result);
        return result;
    }

    /**
     * True only for blocks whose collision shape fills the whole cube. Slabs, stairs, fences and
     * fluids do not count.
     */
    private boolean isSolidBlock(BlockPos pos) {
        BlockState state = this.level().getBlockState(pos);
        return state.isCollisionShapeFullBlock(this.level(), pos);
    }

    private void transformBlockToFallingBlock(ServerLevel level, double x, double y, double z) {
        BlockPos pos = BlockPos.containing(x, y, z);
        BlockState state = level.getBlockState(pos);

        if (state.isAir()) return;

        float hardness = state.getDestroySpeed(level, pos);
        // Skips unbreakable blocks (negative hardness) and blocks with hardness 50 or more, such
        // as obsidian.
        if (hardness < 0 || hardness >= 50.0f) return;

        if (level.random.nextFloat() < 0.98f) {
            BlockPos abovePos = pos.above();
            BlockState aboveState = level.getBlockState(abovePos);

            // Only acts on blocks whose block above is air or not a full cube, so buried blocks
            // are left alone.
            if (aboveState.isAir() ||
                !aboveState.isCollisionShapeFullBlock(level, abovePos)) {

                // The block is removed and the same state is placed back with setBlockAndUpdate,
                // which sends a block update at that position.
                level.removeBlock(pos, false);

                level.setBlockAndUpdate(pos, state);
            }
        }
    }
    private void transformBlockToDeadBlock(ServerLevel level, double x, double y, double z) {
        BlockPos pos = BlockPos.containing(x, y, z);
        BlockState state = level.getBlockState(pos);

        if (state.isAir()) return;

        float hardness = state.getDestroySpeed(level, pos);
        if (hardness < 0 || hardness >= 50.0f) return;

        // A 99.8% chance per call, and only for exposed blocks, as in the falling-block path.
        if (level.random.nextFloat() < 0.998f) {
            BlockPos abovePos = pos.above();
            BlockState aboveState = level.getBlockState(abovePos);

            if (aboveState.isAir() || !aboveState.isCollisionShapeFullBlock(level, abovePos)) {
                BlockState newState = getDeadBlockVariant(state);
                // Flag 3 updates neighbours and sends the change to clients.
                level.setBlock(pos, newState, 3);
            }
        }
    }

    private BlockState getDeadBlockVariant(BlockState originalState) {
        Block originalBlock = originalState.getBlock();

        // Dirt-like ground blocks, including grass, mycelium and podzol, become dead dirt.
        if (originalBlock == Blocks.DIRT || originalBlock == Blocks.COARSE_DIRT ||
            originalBlock == Blocks.ROOTED_DIRT || originalBlock == Blocks.GRASS_BLOCK ||
            originalBlock == Blocks.MYCELIUM || originalBlock == Blocks.PODZOL) {
            return ModBlocks.DEAD_DIRT.get().defaultBlockState();
        }

        if (originalBlock == Blocks.OAK_LOG || originalBlock == Blocks.OAK_WOOD ||
            originalBlock == Blocks.STRIPPED_OAK_LOG ||
            originalBlock == Blocks.STRIPPED_OAK_WOOD) {
            return ModBlocks.DEAD_OAK_LOG.get().defaultBlockState();
        }

        if (originalBlock == Blocks.OAK_PLANKS) {
            return ModBlocks.DEAD_OAK_PLANKS.get().defaultBlockState();
        }

        // Every other block, stone included, also becomes dead dirt. Only oak logs, oak wood and
        // oak planks get their own dead variants.
        return ModBlocks.DEAD_DIRT.get().defaultBlockState();
    }

    private boolean isNearSolidGround() {
        BlockPos currentPos = this.blockPosition();

        // Above the build height by more than the 3 blocks scanned below, no block can be near.
        if (currentPos.getY() > level().getMaxBuildHeight() + 3) return false;

        // Checks the bomb's own block and the three below it, four blocks in all, for a full cube.
        for (int i = 0; i <= 3; i++) {
             BlockPos checkPos = currentPos.below(i);
             if (isSolidBlock(checkPos)) {
                 return true;
             }
        }

        // Falls back to onGround() so that landing on a non-full block, such as a slab, still
        // allows the blast.
        return onGround();
    }

    private boolean isInWaterCustom() {
        BlockPos pos = this.blockPosition();
        BlockState state = this.level().getBlockState(pos);
        FluidState fluidState = state.getFluidState();

        // Reads the fluid at the bomb's own block only, so a waterlogged block counts as water but
        // water just below the bomb does not.
        return fluidState.getType() == Fluids.WATER || fluidState.getType() == Fluids.FLOWING_WATER;
    }

    private void createWaterSplashEffect() {
        if (this.level() instanceof ServerLevel serverLevel) {
            // A water landing only spawns a jet and removes the bomb. No explosion, crater or
            // after-effect phase runs.
            WaterJetEffect.spawn(serverLevel, this.getX(), this.getY(), this.getZ(), 1.8);
            this.discard();
        }
    }

    private void explode() {
        if (this.level().isClientSide || hasExploded) return;

        // Returns without marking the bomb as exploded, so later calls from tick() or a collision
        // can try again.
        if (!isNearSolidGround()) {
            return;
        }

        hasExploded = true;

        this.originPos = this.blockPosition();

        if (isInWaterCustom()) {
            createWaterSplashEffect();
            return;
        }

        // ExplosionInteraction.NONE means the vanilla explosion breaks no blocks. The crater and
        // crumbling come from the helper calls further down.
        this.level().explode(this, this.getX(), this.getY(), this.getZ(),
            20.0f * (blastScale / 0.7f),
            Level.ExplosionInteraction.NONE);
        double bx = this.getX(), by = this.getY(), bz = this.getZ();
        com.project.explosive.util.SoundUtil.playAt(this.level(), bx, by, bz,
            net.minecraft.sounds.SoundEvents.LIGHTNING_BOLT_IMPACT,
            net.minecraft.sounds.SoundSource.BLOCKS, 4.0f, 1.45f);
        com.project.explosive.util.SoundUtil.playAt(this.level(), bx, by, bz,
            net.minecraft.sounds.SoundEvents.GENERIC_EXPLODE.value(),
            net.minecraft.sounds.SoundSource.BLOCKS, 6.0f, 0.85f + this.level().random.nextFloat() * 0.15f);
        // Three layered sounds play at once: the lightning impact, a generic explosion with pitch
        // randomised between 0.85 and 1.0, and the dragon growl.
        com.project.explosive.util.SoundUtil.playAt(this.level(), bx, by, bz,
            net.minecraft.sounds.SoundEvents.ENDER_DRAGON_GROWL,
            net.minecraft.sounds.SoundSource.BLOCKS, 3.5f, 0.7f);

        if (this.level() instanceof ServerLevel serverLevelSnd) {
            // The thunder plays 12 ticks later from coordinates copied beforehand, so it does not
            // depend on the bomb still existing.
            com.project.explosive.util.DelayedTaskScheduler.schedule(serverLevelSnd, 12L,
                () -> com.project.explosive.util.SoundUtil.playAt(serverLevelSnd, bx, by, bz,
                    net.minecraft.sounds.SoundEvents.LIGHTNING_BOLT_THUNDER,
                    net.minecraft.sounds.SoundSource.BLOCKS, 4.0f, 0.6f));
        }

        if (this.level() instanceof ServerLevel serverLevel) {
            killNearbyItems(serverLevel);

            // With the default scale 0.7 the strength is 0.85. Scale 1.0 would give 1.21, which is
            // clamped to 1.0.
            float shockStrength = Mth.clamp(0.85f * (blastScale / 0.7f), 0.05f, 1.0f);
            ShockwaveTriggerPacket shockPacket = new ShockwaveTriggerPacket(this.getX(), this.getY(), this.getZ(), shockStrength);
            ModNetwork.sendToAllClients(shockPacket);

            com.project.explosive.network.ModNetwork.sendToAllClients(
                new com.project.explosive.network.SkyRingPacket(this.getX(), this.getY(), this.getZ(), blastScale));

            createSmokeTrails(serverLevel);

            // All counters restart at 0 so each phase begins counting on the next tick.
            this.shockwaveActive = true;
            this.shockwaveTicks = 0;
            this.transparentShockwaveActive = true;
            this.transparentShockwaveTicks = 0;
            this.darkCircleActive = true;
            this.darkCircleTicks = 0;
            this.soundPropagationActive = true;
            this.soundPropagationTicks = 0;
            this.playersReachedBySound.clear();
            this.playersShakenByTransparentWave.clear();

            this.craterSmokeActive = true;
            this.craterSmokeTicks = 0;
            this.explosionCenterX = this.getX();
            this.explosionCenterY = this.getY();
            this.explosionCenterZ = this.getZ();
            // The first crater-smoke burst is due on a tick from 146 to 159.
            this.craterSmokeNextSpawnTick = CRATER_SMOKE_DELAY + 6 + serverLevel.random.nextInt(14);
            // nextInt(2400) adds 0 to 2399, so the smoke lasts 2540 to 4939 ticks.
            this.craterSmokeDuration = CRATER_SMOKE_MIN_DURATION
                + serverLevel.random.nextInt(CRATER_SMOKE_MAX_DURATION - CRATER_SMOKE_MIN_DURATION);

            // The bomb is frozen where it exploded, so the effect centres and the item-clearing
            // box stay put.
            this.setNoGravity(true);
            this.setDeltaMovement(Vec3.ZERO);

            createCentralExplosionSmokeBall(serverLevel);

            double craterScale = blastScale / 0.7f;
            // Crater radius 12.5 at the default scale; the other arguments are passed straight to
            // the utility. The crumbling that follows reaches 16 blocks at the same scale.
            com.project.explosive.util.CraterUtil.digCraterWithEjecta(serverLevel,
                this.getX(), this.getY(), this.getZ(),
                12.5 * craterScale, 0.5, 18, 1.4);
            com.project.explosive.util.BlastCrumble.blastAndCrumble(serverLevel,
                this.getX(), this.getY(), this.getZ(),
                16.0 * craterScale);

            // Scatters debris over a ring 6 to 20 blocks from the origin block.
            spawnDebrisOnGround(serverLevel, 20, 6);
        }
    }

    private void spawnDebrisOnGround(ServerLevel serverLevel, int radius, int minRadius) {
        // Makes twice the outer radius in attempts, 40 for the call in explode(). Roughly 80% of
        // the attempts that find an open spot place debris.
        int debrisCount = radius * 2;

        for (int i = 0; i < debrisCount; i++) {
            double angle = serverLevel.random.nextDouble() * Math.PI * 2;
            // Distances fall between minRadius and radius, spread evenly over the ring's area by
            // the square root.
            double distance = minRadius + Math.sqrt(serverLevel.random.nextDouble()) * (radius - minRadius);

            double targetX = this.originPos.getX() + 0.5 + Math.cos(angle) * distance;
            double targetZ = this.originPos.getZ() + 0.5 + Math.sin(angle) * distance;

            // Returns null when no ground is found within the scan range, and that attempt is then
            // skipped.
            BlockPos groundPos = findGroundPosition(serverLevel, targetX, this.originPos.getY(), targetZ);

            if (groundPos != null) {
                BlockState aboveState = serverLevel.getBlockState(groundPos);

                // The ground scan may return a spot that is not open, so the state there is
                // checked again before debris replaces it.
                if ((aboveState.isAir() || aboveState.canBeReplaced()) &&
                    serverLevel.random.nextFloat() < 0.8f) {

                    serverLevel.setBlock(
                        groundPos,
                        ModBlocks.DEBRIS.get().defaultBlockState(),
                        3
                    );
                }
            }
        }
    }

    private BlockPos findGroundPosition(ServerLevel level, double x, double startY, double z) {
        BlockPos pos = BlockPos.containing(x, startY, z);

        // Scans down from startY through 16 blocks, the start block included, and returns the
        // block above the first full cube.
        for (int i = 0; i <= 15; i++) {
            BlockPos checkPos = pos.below(i);
            BlockState state = level.getBlockState(checkPos);

            if (state.isCollisionShapeFullBlock(level, checkPos)) {
                return checkPos.above();
            }
        }

        // If nothing was found below, scans up 10 blocks for the first air block that sits on a
        // full cube. Null means neither scan succeeded.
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

    private void killNearbyItems(ServerLevel serverLevel) {
        // A cube 120 blocks wide centred on the bomb. Every item entity inside it is killed.
        AABB area = new AABB(
            this.getX() - 60,
            this.getY() - 60,
            this.getZ() - 60,
            this.getX() + 60,
            this.getY() + 60,
            this.getZ() + 60
        );

        List<ItemEntity> items = serverLevel.getEntitiesOfClass(ItemEntity.class, area);
        for (ItemEntity item : items) {
            item.kill();
        }
    }

    private void createSmokeTrails(ServerLevel serverLevel) {
        // Spawns 20 to 25 trail entities. Each one's direction is uniform in yaw, with pitch from
        // −90° to +90°, so trails go both up and down.
        int trailCount = 20 + serverLevel.random.nextInt(6);
        for (int i = 0; i < trailCount; i++) {
            double angle = serverLevel.random.nextDouble() * 2 * Math.PI;
            double pitch = (serverLevel.random.nextDouble() - 0.5) * Math.PI;

            double vx = Math.cos(pitch) * Math.cos(angle);
            double vy = Math.sin(pitch);
            double vz = Math.cos(pitch) * Math.sin(angle);

            double speed = 2.5 + serverLevel.random.nextDouble() * 2.0;
            vx *= speed;
            vy *= speed;
            vz *= speed;

            SmokeTrail smokeTrail = new SmokeTrail(serverLevel, this.getX(), this.getY(), this.getZ());
            // shoot() is given zero inaccuracy. The spawn point is then moved by up to half a
            // block on each axis so the trails do not all start from one point.
            smokeTrail.shoot(vx, vy, vz, 1.0F, 0.0F);
            smokeTrail.setPos(
                this.getX() + (serverLevel.random.nextDouble() - 0.5) * 1.0,
                this.getY() + (serverLevel.random.nextDouble() - 0.5) * 1.0,
                this.getZ() + (serverLevel.random.nextDouble() - 0.5) * 1.0
            );
            serverLevel.addFreshEntity(smokeTrail);
        }
    }



    private void createCentralExplosionSmokeBall(ServerLevel serverLevel) {
        double centerX = this.getX();
        double centerY = this.getY();
        double centerZ = this.getZ();

        boolean isPotato = Config.qualityMode == Config.QualityMode.POTATO;
        float densityMul = (float) Math.min(1.0, Config.particleDensityMultiplier);
        // Scales every count below: 0.62 in normal mode and 0.28 in potato mode, times the density
        // setting capped at 1. At full density in normal mode this gives 105 sparks, 93 fireball
        // puffs, 112 dark-ring, 124 ring, 186 column and 62 low smoke particles. The max() floors
        // keep potato mode at 48, 42, 50, 56, 84 and 28.
        float perfScale = (isPotato ? 0.28f : 0.62f) * densityMul;

        if (Config.enableSparks) {
            int sparkCount = Math.max(24, Math.round(170 * perfScale));
            for (int i = 0; i < sparkCount; i++) {
                double theta = serverLevel.random.nextDouble() * 2 * Math.PI;
                // acos(2u − 1) spreads directions evenly over a sphere. Drawing the angle itself
                // at random would crowd points near the poles.
                double phi = Math.acos(2.0d * serverLevel.random.nextDouble() - 1.0d);
                double speed = 2.0 + serverLevel.random.nextDouble() * 2.0;

                double vx = Math.sin(phi) * Math.cos(theta) * speed;
                // The sparks' vertical speed is reduced to 60% and raised by 0.4, so the burst is
                // flattened and drifts upward.
                double vy = Math.sin(phi) * Math.sin(theta) * speed * 0.6 + 0.4;
                double vz = Math.cos(phi) * speed;

                double r = serverLevel.random.nextDouble() * 2.0;
                double x = centerX + Math.sin(phi) * Math.cos(theta) * r;
                double y = centerY + Math.sin(phi) * Math.sin(theta) * r * 0.6 + 1.0;
                double z = centerZ + Math.cos(phi) * r;

                com.project.explosive.util.ParticleUtil.spawnLongDistanceParticles(serverLevel,
                    com.project.explosive.particle.ModParticles.SPARK_PARTICLE.get(),
                    x, y, z,
                    1,
                    vx, vy, vz
                );
            }
        }

        int fireballCount = Math.max(40, Math.round(150 * perfScale));
        double fireballRadius = 4.0;
        for (int i = 0; i < fireballCount; i++) {
            double theta = serverLevel.random.nextDouble() * 2 * Math.PI;
            double phi = Math.acos(2.0d * serverLevel.random.nextDouble() - 1.0d);
            // The cube root spreads points evenly through the sphere's volume, up to 4 blocks out.
            // The vertical spread is squashed to 80% and the whole ball is lifted 1 block.
            double r = Math.cbrt(serverLevel.random.nextDouble()) * fireballRadius;

            double x = centerX + r * Math.sin(phi) * Math.cos(theta);
            double y = centerY + r * Math.sin(phi) * Math.sin(theta) * 0.8 + 1.0;
            double z = centerZ + r * Math.cos(phi);

            // Each puff moves outward in proportion to its offset from the centre, so the outer
            // puffs move fastest and the ball swells.
            double vx = (x - centerX) * 0.4;
            double vy = (y - centerY) * 0.5 + 0.3;
            double vz = (z - centerZ) * 0.4;

            com.project.explosive.util.ParticleUtil.spawnLongDistanceParticles(serverLevel,
                com.project.explosive.particle.ModParticles.EXPLOSION_SMOKE_PARTICLE.get(),
                x, y, z,
                1,
                vx, vy, vz
            );
        }

        int darkRingCount = Math.max(36, Math.round(180 * perfScale));
        for (int i = 0; i < darkRingCount; i++) {
            double angle = serverLevel.random.nextDouble() * 2 * Math.PI;
            // Dark smoke starts 0.5 to 8.5 blocks out and drifts outward at 0.3 to 0.7 per tick,
            // keeping low to the ground.
            double dist = 0.5 + serverLevel.random.nextDouble() * 8.0;
            double x = centerX + Math.cos(angle) * dist;
            double y = centerY + serverLevel.random.nextDouble() * 1.5;
            double z = centerZ + Math.sin(angle) * dist;

            double speed = 0.3 + serverLevel.random.nextDouble() * 0.4;
            double vx = Math.cos(angle) * speed;
            double vy = 0.02 + serverLevel.random.nextDouble() * 0.05;
            double vz = Math.sin(angle) * speed;

            com.project.explosive.util.ParticleUtil.spawnLongDistanceParticles(serverLevel,
                com.project.explosive.particle.ModParticles.SMOKE3_PARTICLE.get(),
                x, y, z,
                1,
                vx, vy, vz
            );
        }

        int ringCount = Math.max(40, Math.round(200 * perfScale));
        for (int i = 0; i < ringCount; i++) {
            double angle = serverLevel.random.nextDouble() * 2 * Math.PI;
            double dist = 2.0 + serverLevel.random.nextDouble() * 8.0;
            double x = centerX + Math.cos(angle) * dist;
            double y = centerY + serverLevel.random.nextDouble() * 2.0;
            double z = centerZ + Math.sin(angle) * dist;

            double speed = 0.3 + serverLevel.random.nextDouble() * 0.4;
            double vx = Math.cos(angle) * speed + (serverLevel.random.nextDouble() - 0.5) * 0.2;
            double vy = 0.05 + serverLevel.random.nextDouble() * 0.15;
            double vz = Math.sin(angle) * speed + (serverLevel.random.nextDouble() - 0.5) * 0.2;

            com.project.explosive.util.ParticleUtil.spawnLongDistanceParticles(serverLevel,
                com.project.explosive.particle.ModParticles.SMOKE_PARTICLE.get(),
                x, y, z,
                1,
                vx, vy, vz
            );
        }

        int columnCount = Math.max(50, Math.round(300 * perfScale));
        for (int i = 0; i < columnCount; i++) {
            double angle = serverLevel.random.nextDouble() * 2 * Math.PI;
            double dist = 2.0 + serverLevel.random.nextDouble() * 4.0;
            double height = serverLevel.random.nextDouble() * 15.0;
            // The column narrows with height: at 15 blocks up its width is 1 − 15/20 = 25% of what
            // it is at the base.
            double x = centerX + Math.cos(angle) * dist * (1.0 - height / 20.0);
            double y = centerY + height;
            double z = centerZ + Math.sin(angle) * dist * (1.0 - height / 20.0);

            double vx = (serverLevel.random.nextDouble() - 0.5) * 0.15;
            double vy = 0.2 + serverLevel.random.nextDouble() * 0.3;
            double vz = (serverLevel.random.nextDouble() - 0.5) * 0.15;

            com.project.explosive.util.ParticleUtil.spawnLongDistanceParticles(serverLevel,
                com.project.explosive.particle.ModParticles.EXPLOSION_SMOKE_PARTICLE.get(),
                x, y, z,
                1,
                vx, vy, vz
            );
        }

        int debrisCount = Math.max(24, Math.round(100 * perfScale));
        for (int i = 0; i < debrisCount; i++) {
            double theta = serverLevel.random.nextDouble() * 2 * Math.PI;
            // Scaling the angle by 0.6 keeps these directions closer to the axis that this code
            // maps to vertical motion. The speed is then cut to 30% there, and the particles start
            // on a ring 5 to 8 blocks out.
            double phi = Math.acos(2.0d * serverLevel.random.nextDouble() - 1.0d) * 0.6;

            double speed = 0.5 + serverLevel.random.nextDouble() * 0.8;
            double vx = Math.sin(phi) * Math.cos(theta) * speed;
            double vy = Math.cos(phi) * speed * 0.3;
            double vz = Math.sin(phi) * Math.sin(theta) * speed;

            double startDist = 5.0 + serverLevel.random.nextDouble() * 3.0;
            double x = centerX + Math.cos(theta) * startDist;
            double y = centerY + 1.0;
            double z = centerZ + Math.sin(theta) * startDist;

            com.project.explosive.util.ParticleUtil.spawnLongDistanceParticles(serverLevel,
                com.project.explosive.particle.ModParticles.SMOKE_PARTICLE.get(),
                x, y, z,
                1,
                vx, vy, vz
            );
        }
    }

    private void processDarkCircleEffect() {
        darkCircleTicks++;

        // The whole ring is emitted on the first tick only. Later ticks just count down to the
        // end.
        if (this.level() instanceof ServerLevel serverLevel && darkCircleTicks == 1) {
            boolean potato = Config.isPotatoMode();
            float d = (float) Math.min(1.0, Config.particleDensityMultiplier);
            // Evenly spaced around the circle: 120 particles at full density, 72 in potato mode,
            // and never fewer than 48.
            int particleCount = Math.max(48, Math.round((potato ? 72 : 120) * d));

            for (int i = 0; i < particleCount; i++) {
                double angle = (Math.PI * 2 * i) / particleCount;
                double verticalVariation = (serverLevel.random.nextDouble() - 0.5) * 0.3;

                double vx = Math.cos(angle);
                double vz = Math.sin(angle);
                double vy = verticalVariation;

                // Speeds of 3.5 to 5 carry the ring outward fast. The vertical part is at most
                // ±0.15 of the speed, so the ring stays nearly flat.
                double speed = 3.5 + serverLevel.random.nextDouble() * 1.5;
                vx *= speed;
                vy *= speed;
                vz *= speed;

                com.project.explosive.util.ParticleUtil.spawnLongDistanceParticles(serverLevel,
                    com.project.explosive.particle.ModParticles.SMOKE3_PARTICLE.get(),
                    originPos.getX() + 0.5,
                    originPos.getY() + 0.5,
                    originPos.getZ() + 0.5,
                    1,
                    vx, vy, vz
                );
            }
        }

        // The phase counts 50 ticks and turns off on tick 51.
        if (darkCircleTicks > 50) {
            this.darkCircleActive = false;
            return;
        }

    }

    private void makeNearbyEntitiesFlee() {
        // Affects only villagers, iron golems and pillagers whose boxes overlap the bomb's box
        // grown by 18 blocks.
        AABB fleeBox = this.getBoundingBox().inflate(18.0);

        List<Entity> nearbyEntities = this.level().getEntities(
            this,
            fleeBox,
            e -> e instanceof Villager || e instanceof IronGolem || e instanceof Pillager
        );

        for (Entity entity : nearbyEntities) {
            if (entity instanceof LivingEntity) {
                LivingEntity creature = (LivingEntity) entity;

                Vec3 vetorFuga = new Vec3(
                    creature.getX() - this.getX(),
                    creature.getY() - this.getY(),
                    creature.getZ() - this.getZ()
                ).normalize().scale(0.4);

                // Each call pushes the creature 0.4 horizontally away from the bomb and 0.15
                // upward, adding to its current motion.
                creature.push(vetorFuga.x, 0.15, vetorFuga.z);
            }
        }
    }

    @Override
    protected void onHit(HitResult result) {
        super.onHit(result);
        if (!this.level().isClientSide) {
            // A hit still has to pass explode()'s ground check. A hit far from solid ground, for
            // example against an entity in mid-air, does not set the bomb off.
            explode();
        }
    }

    @Override
    protected double getDefaultGravity() {
        // Gravity of 0.10 per tick.
        return 0.10f;
    }

    private void processCraterSmoke() {
        craterSmokeTicks++;

        if (craterSmokeTicks >= craterSmokeDuration) {
            craterSmokeActive = false;
            return;
        }

        if (!(this.level() instanceof ServerLevel serverLevel)) return;

        // Nothing is emitted during the first 140 ticks after the blast.
        if (craterSmokeTicks < CRATER_SMOKE_DELAY) return;

        if (craterSmokeTicks < craterSmokeNextSpawnTick) return;

        // Each burst places two particles within 3.5 blocks of the exact blast point, 0.2 to 0.8
        // blocks above it, rising slowly.
        for (int i = 0; i < 2; i++) {
            double angle = serverLevel.random.nextDouble() * 2 * Math.PI;

            double dist = serverLevel.random.nextDouble() * 3.5;
            double x = explosionCenterX + Math.cos(angle) * dist;
            double y = explosionCenterY + 0.2 + serverLevel.random.nextDouble() * 0.6;
            double z = explosionCenterZ + Math.sin(angle) * dist;

            com.project.explosive.util.ParticleUtil.spawnLongDistanceParticles(serverLevel,
                com.project.explosive.particle.ModParticles.CRATER_SMOKE_PARTICLE.get(),
                x, y, z,
                1,
                0.0, 0.05, 0.0);
        }

        // The next burst is due 6 to 19 ticks later.
        craterSmokeNextSpawnTick = craterSmokeTicks + 6 + serverLevel.random.nextInt(14);
    }

    @Override
    public void remove(net.minecraft.world.entity.Entity.RemovalReason reason) {
        if (this.level() instanceof ServerLevel sl) {
            // Releases the tickets this bomb held for itself, whatever the reason it is being
            // removed.
            com.project.explosive.util.BombChunkTickets.release(sl, this);
            // After a destroying removal of an exploded bomb, 10 chunks around the origin stay
            // loaded for 600 more ticks. Unloading or a dimension change skips this.
            if (reason.shouldDestroy() && this.hasExploded) {
                net.minecraft.core.BlockPos anchor = this.originPos != null
                        ? this.originPos : this.blockPosition();
                com.project.explosive.util.BombChunkTickets.forceTemporary(
                        sl, anchor, terrainBlastChunkRadius(), 600);
            }
        }
        super.remove(reason);
    }

}
