/*
 * A nuclear bomb entity: it falls as a projectile, detonates near the ground, and then runs its
 * aftermath as separate effect stages from its own server tick. tick() counts fall time, pushes
 * nearby mobs away, checks for mid-air bomb collisions and calls explode() on ground contact or
 * after a timeout. explode() fixes originPos at ground level, spreads crater carving over eight
 * ticks, plays sounds, sends flash and shockwave packets to every client, and raises flags for the
 * shockwave, transparent surge, sound front, dark circle, fallout and mushroom cloud. Each flag
 * has a process method that tick() calls until that stage clears it, and the entity discards
 * itself once the five visual stages are off or its lifetime cap passes. originPos, the hit and
 * heard sets and a column-height cache are the state shared by these stages, and most flags and
 * counters are written to NBT so a reloaded world resumes mid-effect.
 */
package com.project.explosive.entity;

import com.project.explosive.Config;
import com.project.explosive.block.ModBlocks;
import com.project.explosive.block.RadioactiveAshBlock;
import com.project.explosive.environmental.EnvironmentalTransformer;
import com.project.explosive.environmental.ExplosionItemSuppressor;
import com.project.explosive.environmental.RadiationManager;
import com.project.explosive.network.FlashEffectPacket;
import com.project.explosive.network.ModNetwork;
import com.project.explosive.network.ScreenShakePacket;
import com.project.explosive.network.ShockwaveTriggerPacket;
import com.project.explosive.particle.ModParticles;
import com.project.explosive.sound.ModSounds;
import com.project.explosive.util.BlastDeformCatchup;
import com.project.explosive.util.BlockClusterUtil;
import com.project.explosive.util.BombChunkTickets;
import com.project.explosive.util.DelayedTaskScheduler;
import com.project.explosive.util.ParticleUtil;
import com.project.explosive.util.SoundUtil;
import com.project.explosive.worldgen.NuclearBiomeFeatures;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * All behaviour beyond super.tick() runs on the server; clients only see the particles, sounds and
 * packets it sends. The bomb falls with a gravity of 0.1 per tick (see getDefaultGravity) until
 * explode() turns gravity off and freezes it at the detonation point.
 */
public class NuclearBomb extends ThrowableProjectile {
    private static final int TICKS_BETWEEN_PARTICLES = 1;
    private static final double PARTICLE_BALL_RADIUS = 2.0;
    private static final int PARTICLE_VIEW_DISTANCE = 2000; // View distance for particles
    /**
     * Counted once per server tick after any delayed arrival. A value of 1 plays the launch sound,
     * every 10th tick pushes mobs away, every 5th tick leaves smoke, more than 5 allows ground
     * detonation, more than 60 starts forced detonation attempts, and 100 is the failsafe.
     */
    protected int fallTime = 0;
    /**
     * Set by explode() before any effect starts, so repeated explode() calls return at once. It
     * also switches the chunk ticket radius in tick() from 1 chunk to the full blast radius and is
     * restored from NBT.
     */
    protected boolean hasExploded = false;
    protected int particleSpawnCooldown = 0; // Cooldown for particle spawning
    protected boolean soundPlayed = false;   // Track if detonation sound played
    /**
     * Keeps the TNT-primed launch sound to one play per bomb, including across a save and reload,
     * because it is stored in NBT.
     */
    protected boolean launchSoundPlayed = false; // Track if launch sound played

    // Delayed appearance variables for launched bombs
    private boolean delayedArrivalEnabled = false;
    /**
     * Only used when delayedArrivalEnabled is set: on arrival the bomb is moved to the centre of
     * this block, one block above it. May be null, in which case the bomb arrives where it already
     * is.
     */
    private BlockPos targetPosition;
    /**
     * Number of ticks tick() waits before the bomb arrives; currentDelayTicks counts up to it and
     * the arrival fires on the first tick where the counter is equal or greater, so 0 means
     * arrival on the first tick.
     */
    private int arrivalDelayTicks = 0; // Total delay ticks
    private int currentDelayTicks = 0; // Current progress of delay
    private boolean hasArrived = false; // Whether bomb has reached target and appeared
    /**
     * Set by the position constructor's fromExplosion flag or by setTriggeredByBomb(), for example
     * when another bomb collides with this one; it is saved and restored with the entity.
     */
    private boolean triggeredByBomb = false;
    /**
     * Scales the crater radius as max(20, 75 × blastScale): 1.0 gives 75 blocks, 0.5 gives 37, and
     * anything at or below about 0.27 hits the 20-block floor. The setter clamps it, but loading
     * from NBT assigns the stored value directly.
     */
    private float blastScale = 1.0f;
    /** Per-bomb crater radius multiplier, clamped to 0.05..1.0. */
    public void setBlastScale(float s) { this.blastScale = Mth.clamp(s, 0.05f, 1.0f); }

    // Visual shockwave variables
    private boolean shockwaveActive = false;
    /**
     * Number of shockwave steps taken. tick() calls processShockwave() only on even tickCount, so
     * one step is two game ticks and the ring radius is steps × SHOCKWAVE_SPEED.
     */
    private int shockwaveTicks = 0;
    /**
     * The shockwave stops after 400 steps, when its radius is 400 × 1.5 = 600 blocks, the same
     * 600-block maximum used by the biome, damage and wave-height calculations; that is about 800
     * game ticks.
     */
    private static final int MAX_SHOCKWAVE_AGE = 400;
    /**
     * Terrain deformation, entity damage and biome updates run every third shockwave step, so each
     * pass covers a 4.5-block band of new radius.
     */
    private static final int TERRAIN_APPLY_INTERVAL = 3;

    /**
     * Compared against tickCount, which counts from when the entity was created, not from
     * detonation. A bomb that fell for 100 ticks therefore gets at most about 2300 ticks of
     * aftermath.
     */
    private static final int MAX_NUCLEAR_BOMB_LIFETIME = 2400; // 120 seconds
    /**
     * Radius growth per shockwave step, used by both the main and the transparent wave; since a
     * step is two ticks, the fronts advance 0.75 blocks per game tick.
     */
    private static final double SHOCKWAVE_SPEED = 1.5; // Blocks per shockwave step

    // Delayed sky-ring start (shockwave steps after ground wave)
    private static final int SKY_SHOCKWAVE_DELAY_TICKS = 10;
    /**
     * Blast centre for every effect after detonation: the bomb's column, at the first free cell
     * above the terrain (or the bomb's own Y when the terrain lookup is far off). It is null
     * before explode(), and several effect methods dereference it directly, so they must only run
     * after detonation.
     */
    private BlockPos originPos; // Store original explosion position

    // Chunk radius covering the maximum blast radius, used for chunk tickets.
    protected int terrainBlastChunkRadius() {
        // 600 blocks is the furthest the shockwave reaches; ceil(600 / 16) + 1 = 39, so tickets
        // cover 39 chunks around the bomb.
        double maxBlocks = 600.0;
        return (int) Math.ceil(maxBlocks / 16.0) + 1;
    }

    /**
     * Entity IDs already damaged by the shockwave, so each entity takes the front's hit once. It
     * is cleared when the wave ends or the lifetime cap fires and is not saved, so after a reload
     * entities can be hit again.
     */
    private final Set<Integer> entitiesHitByShockwave = new HashSet<>();

    // Transparent shockwave effects
    private boolean transparentShockwaveActive = false;
    /**
     * Steps of the transparent surge, advanced on the same even ticks and at the same speed as the
     * main shockwave, so both fronts stay level.
     */
    private int transparentShockwaveTicks = 0;

    // Sound propagation effects
    private boolean soundPropagationActive = false;
    /**
     * One step per game tick, because processSoundPropagation() is called every tick rather than
     * every other tick.
     */
    private int soundPropagationTicks = 0;
    /**
     * With 5 blocks per tick, the sound front reaches the 800-block limit after 160 ticks and the
     * stage ends on tick 161, when the radius would be 805.
     */
    private static final double SOUND_PROPAGATION_SPEED = 5.0; // 5 blocks per tick
    private static final double SOUND_MAX_DISTANCE = 800.0; // 800 block range
    /**
     * IDs of players who have already received the shockwave sound and shake, so each player gets
     * them once; cleared in explode() and not saved.
     */
    private final Set<Integer> playersReachedBySound = new HashSet<>(); // Track which players already heard sound
    /**
     * IDs of players already shaken by the transparent surge, kept separate from the sound set so
     * a player can be shaken by both fronts.
     */
    private final Set<Integer> playersShakenByTransparentWave = new HashSet<>(); // Track players shaken by transparent wave

    // Dark circle effect
    private boolean darkCircleActive = false;
    /**
     * Ticks since the dark smoke circle started; the circle only spawns particles on its 2nd and
     * 4th tick and the stage ends at DARK_CIRCLE_MAX_AGE.
     */
    private int darkCircleTicks = 0;
    private static final int DARK_CIRCLE_MAX_AGE = 30; // 30 ticks
    // Nuclear fallout effects
    private boolean falloutActive = false;
    /**
     * Ticks of fallout elapsed; processFalloutEffect() runs every tick, and intensity falls
     * linearly from 1 at tick 0 to 0 at FALLOUT_DURATION.
     */
    private int falloutTicks = 0;
    private static final int FALLOUT_DURATION = 1200; // 60 seconds of fallout
    /**
     * Horizontal radius of the falling ash, ash layers and contamination damage; the settling ash
     * and glow effects use 0.6 and 0.5 of it.
     */
    private static final double FALLOUT_RADIUS = 300.0; // Widespread contamination radius

    // Mushroom cloud effects
    private boolean mushroomCloudActive = false;
    /**
     * Ticks since detonation for the cloud, advanced every tick; it decides when the neck cone
     * appears (tick 600), how much the cloud fades in its last ticks, and when the stage ends.
     */
    private int mushroomCloudTicks = 0;
    // Long visible life with a fade window at the end so the cloud tapers out
    // instead of vanishing at a hard cutoff.
    private static final int MUSHROOM_CLOUD_VISIBLE_LIFE = 2200; // ~110s
    /**
     * Over the last 260 ticks of the cloud's life, the resting-phase particle counts scale down
     * linearly from full to zero.
     */
    private static final int MUSHROOM_CLOUD_FADE_TICKS = 260;    // tapers over the last ~13s
    /**
     * Cap height above mushroomBaseY; at RISE_SPEED / 20 = 0.375 blocks per tick the cap needs 667
     * ticks to reach 250, and the cloud enters its resting phase on the tick after.
     */
    private static final double MAX_CLOUD_HEIGHT = 250.0;
    private static final double RISE_SPEED = 7.5;
    private double currentCloudHeight = 0.0;
    /**
     * Height of the stem column, kept at max(1, cloud height − 55); the torus needs 50 and the
     * lower bulge 35, so they appear once the cap is above 105 and 90 blocks.
     */
    private double stemHeight = 1.0;
    private boolean neckConeVisible = false;
    /**
     * Upper limit of the y slice that spawnDefconNeckCone() keeps; after the cone becomes visible
     * it grows by one fifth of the cloud's rise per tick, 0.075 blocks.
     */
    private double neckConeMaxY = 70.0; // smaller initial neck to make sharper neck at start
    /**
     * Once true, the cap stops rising and the cloud switches to the lighter, fading particle
     * pattern, drawn every other tick; cleared when the cloud stage ends.
     */
    private boolean inRestingPhase = false; // once true, the cloud stops rising

    private int nextTrailSpawn = 60;

    /**
     * Cached ground height for the stem base; any negative value means "measure again", and
     * animateDefconMushroomCloud() also re-measures it during the cloud's first 12 ticks.
     */
    private double mushroomBaseY = -1.0; // cached surface Y of bombsite (+0.5). -1 means unset
    private static final int SHOCKWAVE_DEBRIS_CAP = 26; // flying chunks kicked per nuke
    /**
     * Per-bomb count of blocks kicked by kickFrontDebris(); it only counts successful kicks and is
     * never reset, so one detonation launches at most 26.
     */
    private int shockwaveDebrisKicked = 0;

    /**
     * Constructor used by the entity type factory, for example when the entity is loaded from a
     * save; position and state come from NBT afterwards.
     */
    public NuclearBomb(EntityType<NuclearBomb> type, Level level) {
        super(type, level);
    }

    /**
     * Places the bomb just below the shooter's eyes; no velocity is set here, so the caller is
     * expected to give it motion if it should be thrown.
     */
    public NuclearBomb(Level level, LivingEntity shooter) {
        super(ModEntities.NUCLEAR_BOMB.get(), level);
        this.setPos(shooter.getX(), shooter.getEyeY() - 0.1f, shooter.getZ());
    }

    /**
     * Places the bomb at an exact point; checkForBombCollisions() uses this with fromExplosion
     * true to replace a bomb it sets off.
     */
    public NuclearBomb(Level level, double x, double y, double z, boolean fromExplosion) {
        super(ModEntities.NUCLEAR_BOMB.get(), level);
        this.setPos(x, y, z);
        this.triggeredByBomb = fromExplosion; // Track if this bomb was triggered by another bomb
    }


    /**
     * No synced data is defined; every effect is driven from the server, so the client-side copy
     * needs no extra fields.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }


    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // Every flag and counter below is saved so a bomb reloaded mid-aftermath resumes each
        // stage at the same step; the hit and heard sets and the height cache are not saved.
        super.addAdditionalSaveData(tag);
        tag.putBoolean("HasExploded", hasExploded);
        tag.putInt("FallTime", fallTime);
        tag.putBoolean("SoundPlayed", soundPlayed);
        tag.putBoolean("LaunchSoundPlayed", launchSoundPlayed);
        tag.putBoolean("TriggeredByBomb", triggeredByBomb);
        // Stored as a double although the field is a float; readAdditionalSaveData() casts it
        // back.
        tag.putDouble("BlastScale", blastScale);

        // Sync shockwave state
        tag.putBoolean("ShockwaveActive", shockwaveActive);
        // Saved so a reload resumes the ring at the same radius; the matching hit set is not
        // saved.
        tag.putInt("ShockwaveTicks", shockwaveTicks);

        // Sync effect states
        tag.putBoolean("TransparentShockwaveActive", transparentShockwaveActive);
        tag.putInt("TransparentShockwaveTicks", transparentShockwaveTicks);
        tag.putBoolean("DarkCircleActive", darkCircleActive);
        tag.putInt("DarkCircleTicks", darkCircleTicks);
        tag.putBoolean("FalloutActive", falloutActive);
        tag.putInt("FalloutTicks", falloutTicks);
        tag.putBoolean("MushroomCloudActive", mushroomCloudActive);
        tag.putInt("MushroomCloudTicks", mushroomCloudTicks);
        tag.putDouble("CurrentCloudHeight", currentCloudHeight);
        tag.putDouble("StemHeight", stemHeight);
        tag.putBoolean("NeckConeVisible", neckConeVisible);
        tag.putDouble("NeckConeMaxY", neckConeMaxY);
        tag.putBoolean("InRestingPhase", inRestingPhase);
        // Saved and restored with the other cloud fields.
        tag.putInt("NextTrailSpawn", nextTrailSpawn);

        // Sync sound propagation state
        tag.putBoolean("SoundPropagationActive", soundPropagationActive);
        tag.putInt("SoundPropagationTicks", soundPropagationTicks);

        // Sync delayed arrival variables
        tag.putBoolean("DelayedArrivalEnabled", delayedArrivalEnabled);
        // Saved together with CurrentDelayTicks so a reloaded bomb that is still waiting keeps its
        // remaining delay rather than starting the wait over.
        tag.putInt("ArrivalDelayTicks", arrivalDelayTicks);
        tag.putInt("CurrentDelayTicks", currentDelayTicks);
        tag.putBoolean("HasArrived", hasArrived);
        // The three target coordinates are written only when a target exists; the loader uses the
        // presence of TargetX to decide whether to rebuild the position.
        if (targetPosition != null) {
            tag.putInt("TargetX", targetPosition.getX());
            tag.putInt("TargetY", targetPosition.getY());
            tag.putInt("TargetZ", targetPosition.getZ());
        }
        // Written only once explode() has set originPos; on load, a missing OriginX leaves
        // originPos null, as it is before detonation.
        if (originPos != null) {
            tag.putInt("OriginX", originPos.getX());
            tag.putInt("OriginY", originPos.getY());
            tag.putInt("OriginZ", originPos.getZ());
        }
    }


    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // Each key is read only when present, so a tag missing a key keeps that field's initial
        // value rather than reading 0 or false.
        super.readAdditionalSaveData(tag);
        if (tag.contains("HasExploded")) {
            this.hasExploded = tag.getBoolean("HasExploded");
        }
        if (tag.contains("FallTime")) {
            this.fallTime = tag.getInt("FallTime");
        }
        if (tag.contains("SoundPlayed")) {
            this.soundPlayed = tag.getBoolean("SoundPlayed");
        }
        if (tag.contains("LaunchSoundPlayed")) {
            this.launchSoundPlayed = tag.getBoolean("LaunchSoundPlayed");
        }
        if (tag.contains("TriggeredByBomb")) {
            this.triggeredByBomb = tag.getBoolean("TriggeredByBomb");
        }
        if (tag.contains("BlastScale")) {
            // Loaded without the 0.05..1.0 clamp that setBlastScale() applies.
            this.blastScale = (float) tag.getDouble("BlastScale");
        }

        // Sync shockwave state
        if (tag.contains("ShockwaveActive")) {
            this.shockwaveActive = tag.getBoolean("ShockwaveActive");
        }
        if (tag.contains("ShockwaveTicks")) {
            this.shockwaveTicks = tag.getInt("ShockwaveTicks");
        }

        // Sync effect states
        if (tag.contains("TransparentShockwaveActive")) {
            this.transparentShockwaveActive = tag.getBoolean("TransparentShockwaveActive");
        }
        if (tag.contains("TransparentShockwaveTicks")) {
            this.transparentShockwaveTicks = tag.getInt("TransparentShockwaveTicks");
        }
        if (tag.contains("DarkCircleActive")) {
            this.darkCircleActive = tag.getBoolean("DarkCircleActive");
        }
        if (tag.contains("DarkCircleTicks")) {
            this.darkCircleTicks = tag.getInt("DarkCircleTicks");
        }
        if (tag.contains("FalloutActive")) {
            this.falloutActive = tag.getBoolean("FalloutActive");
        }
        if (tag.contains("FalloutTicks")) {
            this.falloutTicks = tag.getInt("FalloutTicks");
        }
        if (tag.contains("MushroomCloudActive")) {
            this.mushroomCloudActive = tag.getBoolean("MushroomCloudActive");
        }
        if (tag.contains("MushroomCloudTicks")) {
            this.mushroomCloudTicks = tag.getInt("MushroomCloudTicks");
        }
        if (tag.contains("CurrentCloudHeight")) {
            this.currentCloudHeight = tag.getDouble("CurrentCloudHeight");
        } else if (tag.contains("MushroomCloudHeight")) {
            // Backward compatibility
            this.currentCloudHeight = tag.getDouble("MushroomCloudHeight");
        }
        if (tag.contains("StemHeight")) {
            this.stemHeight = tag.getDouble("StemHeight");
        }
        if (tag.contains("NeckConeVisible")) {
            this.neckConeVisible = tag.getBoolean("NeckConeVisible");
        }
        if (tag.contains("NeckConeMaxY")) {
            this.neckConeMaxY = tag.getDouble("NeckConeMaxY");
        }
        if (tag.contains("InRestingPhase")) {
            this.inRestingPhase = tag.getBoolean("InRestingPhase");
        }
        if (tag.contains("NextTrailSpawn")) {
            this.nextTrailSpawn = tag.getInt("NextTrailSpawn");
        }


        // Sync sound propagation state
        if (tag.contains("SoundPropagationActive")) {
            this.soundPropagationActive = tag.getBoolean("SoundPropagationActive");
        }
        if (tag.contains("SoundPropagationTicks")) {
            this.soundPropagationTicks = tag.getInt("SoundPropagationTicks");
        }

        // Sync delayed arrival variables
        if (tag.contains("DelayedArrivalEnabled")) {
            this.delayedArrivalEnabled = tag.getBoolean("DelayedArrivalEnabled");
        }
        if (tag.contains("ArrivalDelayTicks")) {
            this.arrivalDelayTicks = tag.getInt("ArrivalDelayTicks");
        }
        if (tag.contains("CurrentDelayTicks")) {
            this.currentDelayTicks = tag.getInt("CurrentDelayTicks");
        }
        if (tag.contains("HasArrived")) {
            this.hasArrived = tag.getBoolean("HasArrived");
        }
        if (tag.contains("TargetX")) {
            // Only TargetX is checked; TargetY and TargetZ are read on the assumption that all
            // three were written together, as addAdditionalSaveData() does.
            this.targetPosition = new BlockPos(
                tag.getInt("TargetX"),
                tag.getInt("TargetY"),
                tag.getInt("TargetZ")
            );
        }
        if (tag.contains("OriginX")) {
            this.originPos = new BlockPos(
                tag.getInt("OriginX"),
                tag.getInt("OriginY"),
                tag.getInt("OriginZ")
            );
        }

        // Ensure bomb is properly initialized after loading from save
        if (this.hasExploded) {
            // Make sure gravity stays off for exploded bombs
            this.setNoGravity(true);
            // With zero motion and no gravity, the reloaded bomb stays at its detonation point
            // while its effect stages finish.
            this.setDeltaMovement(Vec3.ZERO);
        }
    }

    /**
     * Server-side work runs in a fixed order each tick: chunk tickets, item clearing, the active
     * effect stages, the discard checks, then delayed arrival and fall handling. Ground detonation
     * and the failsafe come last, after super.tick() has moved the bomb this tick.
     */
    @Override
    public void tick() {
        // Runs projectile movement and collision first, so onGround() and the position reflect
        // this tick's motion when the checks below read them.
        super.tick();

        if (!level().isClientSide) {
            // Force-load the chunks around this bomb so the blast can keep working on
            // them; after detonation this covers the whole blast radius. Released on removal.
            BombChunkTickets.forceAround((ServerLevel) level(),
                    this, hasExploded ? terrainBlastChunkRadius() : 1);
            // Keep the blast center clear of items while the effects run
            if (hasExploded) {
                // Runs every tick after detonation, clearing items in a 40 × 20 × 40 box around
                // the frozen bomb, as well as the one-time clears done in explode().
                killNearbyItems((ServerLevel) level());
            }

            // Process shockwave effects - every 2 ticks to reduce frequency
            if (tickCount % 2 == 0) {
                if (shockwaveActive) {
                    processShockwave();
                }

                if (transparentShockwaveActive) {
                    processTransparentShockwave();
                }
            }

            // Process dark circle - runs even when processShockwave ends
            if (darkCircleActive) {
                // The dark circle, sound front, fallout and cloud stages run every tick,
                // independent of the even-tick gate used for the waves.
                processDarkCircleEffect();
            }

            // Process sound propagation
            if (soundPropagationActive) {
                processSoundPropagation();
            }

            // Process persistent fallout effects
            if (falloutActive) {
                processFalloutEffect();
            }

            // Process mushroom cloud effects
            if (mushroomCloudActive) {
                animateDefconMushroomCloud();
            }

            // Only remove bomb when ALL effects are done
            if (hasExploded && !shockwaveActive && !transparentShockwaveActive && !darkCircleActive && !falloutActive && !mushroomCloudActive) {
                discard();
            }

            // Emergency cleanup for very long-running nuclear bombs
            if (hasExploded && tickCount > MAX_NUCLEAR_BOMB_LIFETIME) {
                shockwaveActive = false;
                shockwaveTicks = 0;
                transparentShockwaveActive = false;
                transparentShockwaveTicks = 0;
                darkCircleActive = false;
                darkCircleTicks = 0;
                falloutActive = false;
                falloutTicks = 0;
                entitiesHitByShockwave.clear();
                discard();
            }

            // Handle delayed arrival logic for launched bombs
            if (delayedArrivalEnabled && !hasArrived) {
                currentDelayTicks++;

                // Check if it's time to teleport and "appear"
                if (currentDelayTicks >= arrivalDelayTicks) {
                    // Teleport to target position
                    if (targetPosition != null) {
                        // Centres the bomb on the target block and lifts it one block so it starts
                        // its fall above the target rather than inside it.
                        this.setPos(targetPosition.getX() + 0.5, targetPosition.getY() + 1.0, targetPosition.getZ() + 0.5);
                    }
                    hasArrived = true;
                    // Restarting at 0 gives the arrived bomb its own launch sound (if not yet
                    // played) and its own 60-tick window before forced detonation.
                    fallTime = 0; // Reset fall time when bomb arrives

                }

                return; // Skip all normal physics while delayed
            }

            // Falling behavior (only runs after arrival for delayed bombs)
            fallTime++;

            // Play launch sound once when bomb starts falling
            if (fallTime == 1 && !launchSoundPlayed) {
                // fallTime reaches 1 on the first counted tick; launchSoundPlayed stops a repeat
                // when fallTime is reset on arrival or the bomb is reloaded.
                com.project.explosive.util.SoundUtil.playAt(level(), getX(), getY(), getZ(), SoundEvents.TNT_PRIMED, net.minecraft.sounds.SoundSource.BLOCKS, 1.0f, 1.0f);
                launchSoundPlayed = true;
            }

            // Animals flee from approaching nuke
            if (fallTime % 10 == 0 && !hasExploded) {
                // Every 10 ticks of fall; makeNearbyEntitiesFlee() pushes living entities within
                // 15 blocks away from the bomb.
                makeNearbyEntitiesFlee();
            }

            // Smoke trail while falling, so the bomb can be spotted from afar.
            if (!hasExploded && fallTime % 5 == 0 && level() instanceof ServerLevel serverLevel) {
                // One smoke particle every 5 ticks at half a block above the bomb, sent through
                // the long-distance helper so the trail shows from far away.
                ParticleUtil.spawnLongDistanceParticles(
                    serverLevel, ModParticles.SMOKE_PARTICLE.get(),
                    getX(), getY() + 0.5, getZ(),
                    1, 0, 0, 0);
            }

            // Check for collision with other bombs during flight (only if in air)
            if (!hasExploded && !onGround()) {
                // Airborne only, so a bomb resting on the ground does not set off others next to
                // it.
                checkForBombCollisions();
            }
            // After 60 ticks, explode() is tried on every tick; it returns without detonating
            // while a non-ICBM bomb has no solid block within 5 blocks below, so the bomb keeps
            // falling and retrying.
            if (fallTime > 60 && !hasExploded) {
                explode();
            }
        }

        // Ground contact detonates; ICBMs skip the 5-tick minimum airtime.
        if (!level().isClientSide && onGround() && !hasExploded && (fallTime > 5 || this instanceof com.project.explosive.entity.ICBMEntity)) {
            explode();
        }

        // Failsafe: Force explode after 5 seconds (100 ticks) no matter what
        if (!level().isClientSide && !hasExploded && fallTime >= 100) {
            explode();
        }

    }


    /**
     * Process the unified shockwave effect that expands radially
     */
    private void processShockwave() {
        // Step counter rises first, so the first pass draws the ring at 1.5 blocks; each pass then
        // schedules its sub-effects by step parity: ring and sky ring every 2 steps, terrain every
        // 3, ground smoke and fire every 4, edge blasts every 24 and cluster blasts every 32.
        shockwaveTicks++;
        
        // Calculate current radius based on time and speed
        double currentRadius = shockwaveTicks * SHOCKWAVE_SPEED;
        
        // If shockwave is too old, stop it to prevent performance issues
        if (shockwaveTicks > MAX_SHOCKWAVE_AGE) {
            shockwaveActive = false;
            shockwaveTicks = 0;
            entitiesHitByShockwave.clear();
            return;
        }
        
        // Spawn shockwave effects at the appropriate radius (server-side)
        if (level() instanceof ServerLevel serverLevel) {
            // Shockwave band
            if (shockwaveTicks % 2 == 0) {
                // spawnShockwaveRing() also scorches grass and kicks debris along the ring, so
                // those side effects share the ring's every-other-step rhythm.
                spawnShockwaveRing(serverLevel, currentRadius);
                // SKY RING: delayed second ring in the upper atmosphere, local to bomb XZ
                int skyTicks = shockwaveTicks - SKY_SHOCKWAVE_DELAY_TICKS;
                // SKY_SHOCKWAVE_DELAY_TICKS holds the sky ring 10 steps behind the ground ring;
                // combined with the 3-block minimum in spawnSkyShockwaveWave(), the first sky ring
                // appears on step 12 with radius 3.
                if (skyTicks > 0) {
                    double skyRadius = skyTicks * SHOCKWAVE_SPEED;
                    spawnSkyShockwaveWave(serverLevel, skyRadius);
                }
                
                // Edge explosions along the wavefront
                if (shockwaveTicks % 24 == 0) {
                    // Every 24 steps the front has moved 36 blocks, so secondary blasts appear at
                    // radii 36, 72, 108 and so on.
                    spawnEdgeExplosions(serverLevel, currentRadius);
                }
                
                // Add cluster explosions for realistic effect
                if (shockwaveTicks % 32 == 0) {
                    // Every 32 steps, 48 blocks of growth; spawnClusterExplosions() also skips
                    // three times in four, so these fire rarely.
                    spawnClusterExplosions(serverLevel, currentRadius);
                }
            }
            
            // Apply effects at current radius
            if (shockwaveTicks % TERRAIN_APPLY_INTERVAL == 0) {
                // Every third step, each pass covering the 4.5-block band the wave has grown since
                // the previous pass.
                applyRadiusEffects(serverLevel, currentRadius);
            }
            
            // Smoke expanding with shockwave - ground level
            if (shockwaveTicks % 4 == 0) {
                spawnGroundSmokeShockwave(serverLevel, currentRadius);
            }
            
            // Fire particles at ground zero only
            if (shockwaveTicks % 4 == 0) {
                spawnGroundZeroFire(serverLevel);
            }
        }
    }

    /**
     * Spawns shockwave ring particles at the given radius with smoke effects
     */
    private void spawnShockwaveRing(ServerLevel level, double radius) {
        // The ring is centred on the middle of the origin block; terrain heights come from
        // groundRideY(), so the particles follow hills but never sit more than 20 blocks above the
        // origin.
        double cx = originPos.getX() + 0.5;
        double cz = originPos.getZ() + 0.5;
        double pd = com.project.explosive.Config.particleDensityMultiplier;
        boolean potato = com.project.explosive.Config.qualityMode == com.project.explosive.Config.QualityMode.POTATO;
        // Air-level reference for the white cumulus canopy
        double airY = groundRideY(cx, cz) + 10.0;

        // Dense terrain-hugging smoke surge, capped so it stays cheap.
        int cap = potato ? 48 : 80;
        // Roughly one point per 2.2 blocks of circumference, scaled by particle density and kept
        // between 24 and the cap. At radius 30 and density 1: 2π × 30 / 2.2 ≈ 85.7, capped to 80
        // (48 on POTATO); at radius 6 the estimate is 17 and the floor of 24 applies.
        int points = (int) Mth.clamp(
                radius * 2.0 * Math.PI / 2.2 * pd, 24, cap);
        // Each point's radius is jittered up to ±1.25 blocks, so the front reads as a band rather
        // than a thin line.
        double bandThickness = 2.5;
        // A random rotation per call keeps successive rings from placing points at the same
        // angles.
        double angOffset = level.random.nextDouble() * Math.PI * 2.0;

        for (int i = 0; i < points; i++) {
            double ang = angOffset + (Math.PI * 2.0) * i / points;
            double cosA = Math.cos(ang), sinA = Math.sin(ang);
            double r = radius + (level.random.nextDouble() - 0.5) * bandThickness;
            double bx = cx + cosA * r;
            double bz = cz + sinA * r;
            // Each point is measured at its own column, so the surge climbs and drops with the
            // terrain under it.
            double baseY = groundRideY(bx, bz);

            // Outward drift of 0.22 to 0.5 per tick along the point's own direction; the other
            // layers below reuse it scaled up or down.
            double outSpeed = 0.22 + level.random.nextDouble() * 0.28;
            double vx = cosA * outSpeed;
            double vz = sinA * outSpeed;

            // Thick tiered smoke stack along the front.
            int lower = potato ? 1 : 3;
            // The lowest, densest smoke tier: three puffs per point, or one on POTATO, within 5
            // blocks of the ground.
            for (int k = 0; k < lower; k++) {
                double y = baseY + level.random.nextDouble() * 5.0;
                ParticleUtil.spawnLongDistanceParticles(level, ModParticles.SMOKE_BIG_SHORT_PARTICLE.get(),
                        bx, y, bz, 1, vx, 0.03 + level.random.nextDouble() * 0.06, vz);
            }
            // Smoke mass hugging the ground inside the front so the surge reads
            // bulky, not thin.
            if (level.random.nextFloat() < 0.35f) {
                ParticleUtil.spawnLongDistanceParticles(level, ModParticles.SMOKE3_PARTICLE.get(),
                        bx, baseY + level.random.nextDouble() * 1.2, bz, 1, vx * 1.1, 0.02, vz * 1.1);
            }
            // Rolling black ash curling along the ground behind the front.
            if (level.random.nextFloat() < 0.45f) {
                ParticleUtil.spawnLongDistanceParticles(level, net.minecraft.core.particles.ParticleTypes.ASH,
                        bx, baseY + level.random.nextDouble() * 1.5, bz, 1, vx * 0.8, 0.03, vz * 0.8);
            }
            // High "feed" plume rising from the front.
            if (!potato && level.random.nextFloat() < 0.5f) {
                double y = baseY + 5.0 + level.random.nextDouble() * 3.0;
                ParticleUtil.spawnLongDistanceParticles(level, ModParticles.SMOKE_PARTICLE.get(),
                        bx, y, bz, 1, vx * 0.7, 0.06 + level.random.nextDouble() * 0.05, vz * 0.7);
            }
            // White "fog shear" band: loose white particles riding just above the
            // ground inside the wave front.
            if (!potato && level.random.nextFloat() < 0.3f) {
                double y = baseY + 4.0 + level.random.nextDouble() * 3.0;
                ParticleUtil.spawnLongDistanceParticles(level, ModParticles.WHITE_SHORT_PARTICLE.get(),
                        bx, y, bz, 1, vx * 1.15, 0.1 + level.random.nextDouble() * 0.06, vz * 1.15);
            }
            // Faint cumulus in the air band just behind the front, near the
            // ~10-block reference height.
            if (level.random.nextFloat() < 0.6f) {
                // The cumulus sits 6 blocks behind the front at one fixed height, 10 above the
                // ground at the centre, rather than following the terrain at each point.
                double rHigh = Math.max(0, r - 6.0);
                double hx = cx + cosA * rHigh;
                double hz = cz + sinA * rHigh;
                ParticleUtil.spawnLongDistanceParticles(level, net.minecraft.core.particles.ParticleTypes.CLOUD,
                        hx, airY + (level.random.nextDouble() - 0.5) * 1.5, hz, 1, vx * 0.5, 0.0, vz * 0.5);
            }
            // Faint ground-hugging sparks
            if (com.project.explosive.Config.enableSparks && level.random.nextFloat() < 0.1f) {
                ParticleUtil.spawnLongDistanceParticles(level, ModParticles.SPARK_PARTICLE.get(),
                        bx, baseY + 0.2, bz, 1, vx * 1.2, 0.3 + level.random.nextDouble() * 0.25, vz * 1.2);
            }
            // Along the wave line, undergrowth is scorched away from the surface.
            if (level.random.nextFloat() < 0.12f) {
                // On about 12% of points, undergrowth in a few cells around the point is removed;
                // see destroyGrassOnLine().
                destroyGrassOnLine(level, bx, baseY, bz, radius);
            }
            // Shockwave front debris: kick a few actual blocks into flight at the wave
            // front. Sparse, hard-capped, and skipped on POTATO / far from origin.
            if (!potato && shockwaveDebrisKicked < SHOCKWAVE_DEBRIS_CAP
                    && radius < 90.0 && level.random.nextFloat() < 0.04f) {
                kickFrontDebris(level, bx, baseY, bz, cosA, sinA);
            }
        }

        // Wilson cloud wall: a puffy ring of bright cumulus high above the blast edge.
        if (!potato && radius > 20.0) {
            double wilsonR = radius * 0.82;
            double wilsonY = groundRideY(cx, cz) + 26.0;
            int wilsonPoints = (int) Mth.clamp(wilsonR * 2.0 * Math.PI / 7.0 * pd, 8, 32);
            double wAng0 = level.random.nextDouble() * Math.PI * 2.0;
            for (int i = 0; i < wilsonPoints; i++) {
                double ang = wAng0 + (Math.PI * 2.0) * i / wilsonPoints;
                double cosA = Math.cos(ang), sinA = Math.sin(ang);
                ParticleUtil.spawnLongDistanceParticles(level, ModParticles.WHITE_SHORT_PARTICLE.get(),
                        cx + cosA * wilsonR,
                        wilsonY + (level.random.nextDouble() - 0.5) * 3.0,
                        cz + sinA * wilsonR,
                        1, cosA * 0.3, 0, sinA * 0.3);
            }
        }
    }

    /** The remains wavefronts strew across flat ground — rubble, dirt, charred wood. */
    private static BlockState[] RUIN_PALETTE;
    /**
     * Sixteen palette slots, so a hash masked with 15 can pick any one of them.
     */
    private static final int RUIN_MASK = 15; // 16 palette slots

    // ===== SHOCKWAVE DEBRIS: real blocks kicked into flight at the wave front =====
    // The surface block under the front is removed and launched outward as a
    // single-block MultiBlockEntity.
    private void kickFrontDebris(ServerLevel level, double bx, double baseY, double bz, double cosA, double sinA) {
        // groundRideY() returns the heightmap value plus one, so baseY − 1.5 floors to the
        // heightmap minus one, the top solid block. Example: top block at y 63, heightmap 64,
        // baseY 65, and 63.5 gives y 63. Where groundRideY() is capped 20 above the origin on high
        // ground, this lands in air and the method returns.
        BlockPos pos = BlockPos.containing(bx, baseY - 1.5, bz);
        BlockState state = level.getBlockState(pos);
        // Air, bedrock, fluid-holding blocks and unbreakable blocks (destroy speed below zero) are
        // left in place.
        if (state.isAir() || state.getBlock() == Blocks.BEDROCK || !state.getFluidState().isEmpty()
                || state.getDestroySpeed(level, pos) < 0.0f) return;

        // Flags 18 send the change to clients but skip neighbour shape updates, so the hole is not
        // reshaped around.
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 18);
        MultiBlockEntity ent = new MultiBlockEntity(ModEntities.MULTI_BLOCK.get(), level);
        // The debris entity starts at the removed block's corner, so it visibly leaves from the
        // hole it made.
        ent.setPos(pos.getX(), pos.getY(), pos.getZ());
        // The entity carries exactly one block at local offset zero, pivoting on that same block.
        java.util.Map<BlockPos, BlockState> one = new java.util.HashMap<>(1);
        one.put(BlockPos.ZERO, state);
        ent.setBlocks(one, BlockPos.ZERO);
        // Outward and upward push along the wave direction.
        ent.setDeltaMovement(cosA * (0.5 + level.random.nextDouble() * 0.4),
                0.7 + level.random.nextDouble() * 0.5,
                sinA * (0.5 + level.random.nextDouble() * 0.4));
        // Gravity stays on so the block arcs back down; its initial push is 0.5–0.9 outward along
        // the wave and 0.7–1.2 upward per tick.
        ent.setNoGravity(false);
        level.addFreshEntity(ent);
        // Incremented only after a successful kick, so refused positions do not use up the cap.
        shockwaveDebrisKicked++;
    }

    /**
     * FIRE at ground zero only - spawns continuously while shockwave is active
     */
    private void spawnGroundZeroFire(ServerLevel serverLevel) {
        // Flames are placed within 26 blocks of the origin centre, each at the ground height of
        // its own column.
        double cx = originPos.getX() + 0.5;
        double cz = originPos.getZ() + 0.5;

        // ONLY at ground zero - small radius
        double fireRadius = 26.0;

        // Soft cap so ground zero isn't a solid block of flame when particle density is raised.
        int flames = Math.min(10, (int)(7 * Config.particleDensityMultiplier));

        // min(10, 7 × density) flames per call: 7 at density 1, the cap of 10 from about 1.43
        // upward, and none when density is below about 0.15.
        for (int i = 0; i < flames; i++) {
            double ang = serverLevel.random.nextDouble() * Math.PI * 2;

            // Square root makes particles evenly distributed across the area, not clustered in center
            double rr = Math.sqrt(serverLevel.random.nextDouble()) * fireRadius;

            double fx = cx + Math.cos(ang) * rr;
            double fz = cz + Math.sin(ang) * rr;
            // groundRideY() keeps flames on the terrain at each point, capped at 20 blocks above
            // the origin.
            double fy = groundRideY(fx, fz);

            // All fire rises from the ground for burning appearance
            double riseVy = 0.05 + serverLevel.random.nextDouble() * 0.09;

            // Burning ground particles
            ParticleUtil.spawnLongDistanceParticles(
                    serverLevel, ModParticles.FIRE_FLAME_PARTICLE.get(),
                    fx, fy + 0.1, fz, 1, 0.0, riseVy, 0.0
            );

            // Hot embers from fire
            if (serverLevel.random.nextFloat() < 0.4f) {
                // About 40% of flames add a rising ember and about 22% a puff of fire smoke, both
                // with small sideways drift.
                ParticleUtil.spawnLongDistanceParticles(
                        serverLevel, ModParticles.EMBER_PARTICLE.get(),
                        fx, fy + 0.3, fz,
                        1, (serverLevel.random.nextDouble() - 0.5) * 0.05, 0.06 + serverLevel.random.nextDouble() * 0.06, (serverLevel.random.nextDouble() - 0.5) * 0.05
                );
            }
            // Fire smoke
            if (serverLevel.random.nextFloat() < 0.22f) {
                ParticleUtil.spawnLongDistanceParticles(
                        serverLevel, ModParticles.FIRE_SMOKE_PARTICLE.get(),
                        fx, fy + 0.6, fz,
                        1, (serverLevel.random.nextDouble() - 0.5) * 0.03, 0.04 + serverLevel.random.nextDouble() * 0.04, (serverLevel.random.nextDouble() - 0.5) * 0.03
                );
            }
        }
    }

    /**
     * ONE-SHOT detonation fireball (called from explode()): a burst of flame puffs
     * and embers erupting from the core.
     */
    private void spawnDetonationFireball(ServerLevel serverLevel) {
        // Centred on the bomb's own position rather than on originPos, so the ball erupts where
        // the bomb stopped, which can be above the ground.
        double cx = getX(), cy = getY(), cz = getZ();
        boolean isPotato = com.project.explosive.Config.qualityMode == com.project.explosive.Config.QualityMode.POTATO;
        double pd = com.project.explosive.Config.particleDensityMultiplier;

        // Counts scale with density but never drop below one each: at density 1, 60 flames and 30
        // embers, or 32 and 16 on POTATO.
        int flameCount = Math.max(1, (int)((isPotato ? 32 : 60) * pd));   // expanding flame puffs
        int emberCount = Math.max(1, (int)((isPotato ? 16 : 30) * pd));   // flying embers

        // Flame puffs erupting outward (upper-weighted, a rising ball).
        for (int i = 0; i < flameCount; i++) {
            double ang = serverLevel.random.nextDouble() * Math.PI * 2;
            // phi stays within 0..π/2, so cos(phi) is never negative and every flame sits at or
            // above the centre; the 0.6 factor flattens the ball vertically.
            double phi = serverLevel.random.nextDouble() * Math.PI * 0.5;   // up + around
            double rr = serverLevel.random.nextDouble() * 8.0;
            double dx = Math.sin(phi) * Math.cos(ang) * rr;
            double dy = Math.cos(phi) * rr * 0.6;
            double dz = Math.sin(phi) * Math.sin(ang) * rr;
            double riseVy = 0.1 + serverLevel.random.nextDouble() * 0.1;
            ParticleUtil.spawnLongDistanceParticles(serverLevel, ModParticles.FIRE_FLAME_PARTICLE.get(),
                    cx + dx, cy + dy + 1.0, cz + dz, 1, 0.0, riseVy, 0.0);
        }

        // A few embers outward.
        for (int i = 0; i < emberCount; i++) {
            // Embers start 2 to 11 blocks out and up to 5 blocks above the centre, moving outward
            // at 0.1 and upward at 0.15–0.25.
            double ang = serverLevel.random.nextDouble() * Math.PI * 2;
            double rr = 2.0 + serverLevel.random.nextDouble() * 9.0;
            ParticleUtil.spawnLongDistanceParticles(serverLevel, ModParticles.EMBER_PARTICLE.get(),
                    cx + Math.cos(ang) * rr, cy + 1.0 + serverLevel.random.nextDouble() * 4.0,
                    cz + Math.sin(ang) * rr, 1,
                    Math.cos(ang) * 0.1, 0.15 + serverLevel.random.nextDouble() * 0.1, Math.sin(ang) * 0.1);
        }
    }

    /**
     * Spawns smoke at ground level expanding with the shockwave
     */
    private void spawnGroundSmokeShockwave(ServerLevel serverLevel, double currentRadius) {
        // Uses the block corner rather than the block centre used by the other rings, and takes
        // one ground height at the centre for every puff, so this smoke does not follow the
        // terrain under each point.
        double centerX = originPos.getX();
        double centerZ = originPos.getZ();
        double baseY = groundRideY(centerX, centerZ); // Follow terrain
        
        // Only spawn if shockwave has expanded enough to be visible
        double smokeRadius = Math.min(currentRadius * 0.9, 120.0); // Stay slightly behind shockwave, cap at 120
        // smokeRadius is 0.9 of the wave radius, capped at 120: a radius of 4.5 gives 4.05 and
        // nothing spawns; a radius of 200 gives the cap of 120.
        if (smokeRadius < 5.0) return; // Don't spawn too close to center
        
        // Spawn smoke particles at ground level around the expanding ring
        int ringCount = 20;
        // Twenty puffs at random angles within ±4 blocks of smokeRadius, each drifting outward at
        // 0.1–0.25 and slightly upward.
        for (int i = 0; i < ringCount; i++) {
            double angle = serverLevel.random.nextDouble() * 2 * Math.PI;
            double distVariation = (serverLevel.random.nextDouble() - 0.5) * 8.0;
            double dist = smokeRadius + distVariation;
            
            double x = centerX + Math.cos(angle) * dist;
            double z = centerZ + Math.sin(angle) * dist;
            double y = baseY + serverLevel.random.nextDouble() * 2.5; // Ground level
            
            // Velocity pushing outward
            double speed = 0.1 + serverLevel.random.nextDouble() * 0.15;
            double vx = Math.cos(angle) * speed;
            double vz = Math.sin(angle) * speed;
            double vy = 0.02 + serverLevel.random.nextDouble() * 0.05; // Slight upward drift
            
            ParticleUtil.spawnLongDistanceParticles(
                serverLevel, ModParticles.SMOKE2_PARTICLE.get(),
                x, y, z,
                1, vx, vy, vz
            );
        }
        
        // Spawn denser smoke closer to explosion center (residual smoke)
        if (currentRadius > 30.0) {
            // Once the wave passes 30 blocks, 12 extra puffs fill the inner half of the disc as
            // lingering smoke behind the front.
            int innerCount = 12;
            for (int i = 0; i < innerCount; i++) {
                double angle = serverLevel.random.nextDouble() * 2 * Math.PI;
                double dist = serverLevel.random.nextDouble() * (currentRadius * 0.5);
                
                double x = centerX + Math.cos(angle) * dist;
                double z = centerZ + Math.sin(angle) * dist;
                double y = baseY + serverLevel.random.nextDouble() * 1.5;
                
                double speed = 0.05 + serverLevel.random.nextDouble() * 0.08;
                double vx = Math.cos(angle) * speed;
                double vz = Math.sin(angle) * speed;
                
                ParticleUtil.spawnLongDistanceParticles(
                    serverLevel, ModParticles.SMOKE_PARTICLE.get(),
                    x, y, z,
                    1, vx, 0.03, vz
                );
            }
        }
    }

    /**
     * WALL-AWARE Y for effects: if the ground at (x,z) is above the shockwave's own
     * height there (a wall), the effect is placed at a random height on the wall's
     * face instead of on top of it.
     */
    private double wallAwareImpactY(ServerLevel serverLevel, double x, double z, double radius) {
        // findTerrainHeight() ignores its Y argument and returns the heightmap plus one at that
        // column; waveTop is the pressure-wall height at the given radius.
        double terrainY = findTerrainHeight(x, originPos.getY(), z);
        double waveTop = waveTopY(originPos.getY(), radius);
        // Ground at or below the wall top gets the effect on its surface. Example: origin y 64 at
        // radius 300 gives a wave top of 139; terrain at 150 is above that, so the effect lands
        // between y 66 and 66 + 73, on the face of the rise.
        if (terrainY <= waveTop) return terrainY; // normal ground
        // Tall wall inside the wave: scatter along its face.
        return originPos.getY() + 2.0
                + serverLevel.random.nextDouble() * Math.max(3.0, waveTop - originPos.getY() - 2.0);
    }

    /**
     * Spawns secondary explosions at the edge of the shockwave for better edge distribution
     */
    private void spawnEdgeExplosions(ServerLevel serverLevel, double radius) {
        // Spawn 5-8 secondary explosions at the edge
        int explosionCount = 5 + serverLevel.random.nextInt(4);
        
        // Five to eight blasts per call (nextInt(4) returns 0..3), each at a random angle and up
        // to 6 blocks either side of the front.
        for (int i = 0; i < explosionCount; i++) {
            // Random position at the edge of the shockwave
            double angle = serverLevel.random.nextDouble() * 2 * Math.PI;
            double edgeVariation = (serverLevel.random.nextDouble() - 0.5) * 12.0; // ±6 blocks from edge
            double explosionRadius = radius + edgeVariation;
            
            double explosionX = originPos.getX() + 0.5 + Math.cos(angle) * explosionRadius;
            double explosionZ = originPos.getZ() + 0.5 + Math.sin(angle) * explosionRadius;
            double explosionY = wallAwareImpactY(serverLevel, explosionX, explosionZ, explosionRadius);
            
            // Explosion power weakens as the wave travels outward
            double maxRadius = 600.0;
            // Power drops linearly from 10 at the centre to 5 at 600 blocks and never below 5:
            // radius 300 gives 7.5, plus a random bonus of up to 1.5.
            float basePower = (float) Math.max(5.0, 10.0 - radius / maxRadius * 5.0);
            float power = basePower + serverLevel.random.nextFloat() * 1.5f;
            
            // A vanilla explosion with no source entity, with fire and block breaking under TNT
            // rules, so it destroys blocks like TNT would.
            serverLevel.explode(null, explosionX, explosionY, explosionZ, power, true, Level.ExplosionInteraction.TNT);
            smokeSecondaryCrater(serverLevel, explosionX, explosionY, explosionZ);
        }
    }

    /**
     * Leftover smoke hugging a secondary blast crater. Cheap by design: a few puffs.
     */
    private void smokeSecondaryCrater(ServerLevel level, double x, double y, double z) {
        // One puff on POTATO, otherwise two or three, hovering at the crater spot with slow upward
        // drift; three outward smoke puffs always follow.
        int puffs = com.project.explosive.Config.isPotatoMode() ? 1 : 2 + level.random.nextInt(2);
        for (int i = 0; i < puffs; i++) {
            ParticleUtil.spawnLongDistanceParticles(level, ModParticles.CRATER_SMOKE_PARTICLE.get(),
                    x + (level.random.nextDouble() - 0.5) * 2.5,
                    y + 0.3 + level.random.nextDouble() * 0.5,
                    z + (level.random.nextDouble() - 0.5) * 2.5,
                    1, 0.0, 0.04 + level.random.nextDouble() * 0.04, 0.0);
        }
        for (int i = 0; i < 3; i++) {
            double ang = level.random.nextDouble() * Math.PI * 2;
            ParticleUtil.spawnLongDistanceParticles(level, ModParticles.SMOKE_PARTICLE.get(),
                    x + Math.cos(ang) * 1.2, y + 0.5, z + Math.sin(ang) * 1.2,
                    1, Math.cos(ang) * 0.12, 0.08, Math.sin(ang) * 0.12);
        }
    }

    /**
     * Spawns cluster explosions for realistic nuclear chain reactions
     */
    private void spawnClusterExplosions(ServerLevel serverLevel, double radius) {
        // Reduce frequency for performance
        if (serverLevel.random.nextFloat() > 0.25f) return; // 25% chance
        
        // Spawn 1-2 small cluster explosions within current radius
        int clusterCount = 1 + serverLevel.random.nextInt(2);
        
        // Passes the per-call 25% gate above; then one or two 4-power blasts somewhere inside 80%
        // of the current radius.
        for (int i = 0; i < clusterCount; i++) {
            // Random position within current shockwave
            double r = serverLevel.random.nextDouble() * radius * 0.8;
            double theta = serverLevel.random.nextDouble() * 2 * Math.PI;
            
            double explosionX = originPos.getX() + 0.5 + Math.cos(theta) * r;
            double explosionZ = originPos.getZ() + 0.5 + Math.sin(theta) * r;
            // Passes the blast's own distance r, not the wave radius, so the height check uses the
            // wave-wall height at that inner point.
            double explosionY = wallAwareImpactY(serverLevel, explosionX, explosionZ, r);
            
            // Small explosion power
            float power = 4.0f;
            
            serverLevel.explode(null, explosionX, explosionY, explosionZ, power, true, Level.ExplosionInteraction.TNT);
            smokeSecondaryCrater(serverLevel, explosionX, explosionY, explosionZ);
        }
    }

    /**
     * Applies environmental effects at the current shockwave radius
     */
    private void applyRadiusEffects(ServerLevel serverLevel, double currentRadius) {
        // Biome transformation at the start and every 30 shockwave steps
        if (shockwaveTicks == TERRAIN_APPLY_INTERVAL || shockwaveTicks % 30 == 0) {
            // Biome changes run on the first terrain pass (step 3) and every 30th step. The radius
            // reaches 16 blocks past the front, capped at 600: step 3 gives int(4.5 + 16) = 20,
            // step 30 gives 61.
            double maxBiomeRadius = 600.0;
            int biomeRadius = (int) Math.min(currentRadius + 16, maxBiomeRadius);
            if (biomeRadius > 0) {
                EnvironmentalTransformer.applyWastelandBiome(serverLevel, originPos, biomeRadius);
            }
        }

        // Terrain deformation visits only the annulus between the previous and the
        // current wave radius, so the cost scales with the ring, not the full disc.
        int originX = originPos.getX();
        // Block positions use the origin's integer coordinates; the radius tests below work on
        // offsets from that block.
        int originY = originPos.getY();
        int originZ = originPos.getZ();

        // The band is as wide as the wave grows between two runs of this method, which runs every
        // TERRAIN_APPLY_INTERVAL steps while the wave grows SHOCKWAVE_SPEED per step: 3 steps ×
        // 1.5 = 4.5 blocks.
        double curR = currentRadius;
        // Inner edge of the band: the radius reached at the previous apply step.
        double prevR = Math.max(0.0, curR - SHOCKWAVE_SPEED * TERRAIN_APPLY_INTERVAL);
        // Squared radii let each cell be tested without a square root; curRi bounds the square
        // that encloses the circle.
        double curRSq = curR * curR, prevRSq = prevR * prevR;
        int curRi = (int) Math.ceil(curR);                       // bounding-box cull
        // One damage probe per 15 blocks of circumference, clamped to 24..150: radius 90 gives 37,
        // radius 600 gives 251 and is capped at 150.
        int damageBudget = (int) Mth.clamp(curR * 2.0 * Math.PI / 15.0, 24, 150);
        // Each wall column costs 4 and each structure column 1, so one pass can cut at most 200
        // walls or collapse 800 structure columns; plain ground costs nothing.
        int collapseBudget = 800; // structure collapses per step
        // For each x offset, zMax is the half-chord of the outer circle. When prevR² − dx² ≤ 0 the
        // whole chord lies outside the inner circle and every cell in it is new; otherwise the
        // chord splits into a negative and a positive segment around the inner circle.
        for (int dx = -curRi; dx <= curRi; dx++) {
            double dxSq = (double) dx * dx;
            if (dxSq > curRSq)
                continue; // square corner — beyond the circle
            int zMax = (int) Math.floor(Math.sqrt(curRSq - dxSq));
            double innerT = prevRSq - dxSq;
            if (innerT <= 0) {
                for (int dz = -zMax; dz <= zMax; dz++)
                    collapseBudget = processDeformCell(serverLevel, dx, dz, originX, originY, originZ,
                            collapseBudget);
            } else {
                // zInner is the half-chord of the inner circle. Example dx 0, prevR 4.5, curR 9:
                // innerT 20.25 gives zInner 4; the negative loop visits −9..−4, and the distance
                // test drops −4 because 16 < 20.25.
                int zInner = (int) Math.floor(Math.sqrt(innerT));
                for (int dz = -zMax; dz <= -zInner; dz++) { // negative side of the band
                    double distSq = dxSq + (double) dz * dz;
                    if (distSq < prevRSq || distSq > curRSq)
                        continue;
                    collapseBudget = processDeformCell(serverLevel, dx, dz, originX, originY, originZ,
                            collapseBudget);
                }
                // When zInner is 0, the negative loop already ended at dz 0, so the positive side
                // starts at 1 to avoid visiting that cell twice.
                int posStart = (zInner == 0) ? 1 : zInner; // positive side, excluding dup at 0
                for (int dz = posStart; dz <= zMax; dz++) {
                    double distSq = dxSq + (double) dz * dz;
                    if (distSq < prevRSq || distSq > curRSq)
                        continue;
                    collapseBudget = processDeformCell(serverLevel, dx, dz, originX, originY, originZ,
                            collapseBudget);
                }
            }
        }
        // Living things along the advancing front take lethal burns.
        for (int i = 0; i < damageBudget; i++) {
            // Probes are spread at random angles on the current front, at the origin's Y rather
            // than the terrain height, and each probe covers a 6-block cube.
            double a = serverLevel.random.nextDouble() * (Math.PI * 2.0);
            damageEntitiesAt(new Vec3(originX + curR * Math.cos(a) + 0.5, originY,
                    originZ + curR * Math.sin(a) + 0.5), 60f);
        }
    }

    /**
     * One column of the shockwave deformation. Tall man-made walls above the wave
     * height are blasted down, structures collapse toward the outside, and the
     * remaining surface is turned into rubble. Returns the remaining structure-collapse budget.
     */
    public static int processDeformCell(ServerLevel level, int dx, int dz, int originX, int originY,
            int originZ, int collapseBudget) {
        // Static so it can work from origin data alone without a bomb instance. Each call handles
        // one column: a wall cut, a building collapse or surface rubble, and returns the collapse
        // budget left after it.
        int wx = originX + dx, wz = originZ + dz;

        // Unloaded column: queue it for catch-up when the chunk loads.
        if (!level.hasChunk(wx >> 4, wz >> 4)) {
            // The column's chunk is recorded with the blast origin so it can be processed later;
            // no budget is spent.
            BlastDeformCatchup.notePending(
                    level, wx >> 4, wz >> 4, originX, originY, originZ, 600);
            return collapseBudget;
        }

        // The top non-leaf solid block of the column, so tree canopies do not count as the
        // surface; columns that are empty down to the build floor are skipped.
        int sy = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, wx, wz) - 1;
        if (sy <= level.getMinBuildHeight() + 1) return collapseBudget;

        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(wx, sy, wz);
        BlockState surf = level.getBlockState(pos);
        if (surf.isAir() || surf.getBlock() == Blocks.BEDROCK || surf.getDestroySpeed(level, pos) < 0.0f) return collapseBudget;

        // Each column's height test uses its own distance from the origin, so a wall facing the
        // centre is measured at the wave height where it stands.
        double dist = Math.sqrt((double) dx * dx + (double) dz * dz);
        int waveTop = waveTopY(originY, dist);
        // Only man-made blocks count as walls, and only while at least 4 budget remains; natural
        // cliffs above the wave fall through to the rubble treatment below.
        if (sy > waveTop && collapseBudget >= 4 && isManMade(surf)) {
            // WALL FRONT: blast the column down to a staggered ragged cut.
            int yHi = (sy - waveTop <= 6) ? sy : waveTop;
            // When the column rises at most 6 blocks above the wave top, it is cut down to the
            // ground; otherwise only the part up to the wave top is removed, leaving the upper
            // portion above the cut. Example: wave top 139, surface 143 cuts through 143, surface
            // 160 cuts through 139. The cut starts 2 blocks below the origin.
            int yLo = Math.max(originY - 2, level.getMinBuildHeight() + 1);
            blastWallColumn(level, wx, wz, yLo, yHi, originX, originZ);
            return collapseBudget - 4;
        }

        // BUILDING CRUSH: a structure column crossing the wavefront collapses away
        // from the blast.
        boolean isStructure = surf.is(BlockTags.LOGS) || surf.is(BlockTags.PLANKS)
                || surf.is(BlockTags.WOOL) || surf.is(BlockTags.WOODEN_SLABS)
                || surf.is(BlockTags.WOODEN_STAIRS) || surf.is(BlockTags.STONE_BRICKS)
                || surf.is(BlockTags.WALLS) || surf.getBlock() == Blocks.BRICKS
                || surf.getBlock() == Blocks.GLASS || surf.getBlock() == Blocks.GLASS_PANE;
        // Building materials under the front collapse outward while budget remains; a column
        // picked for collapse costs 1 even when collapseStructure() then leaves it standing.
        if (isStructure && collapseBudget > 0) {
            // Find the real ground below the structure, so the collapse piles at
            // ground level, not the roof.
            int groundY = sy;
            // Walks down at most 40 blocks through air and building materials (also leaves, doors
            // and fences) and stops on the first other block, which becomes the ground. If all 40
            // steps pass, ground is taken as 40 below the surface.
            for (int step = 0; step < 40 && groundY > level.getMinBuildHeight() + 1; groundY--, step++) {
                pos.set(wx, groundY, wz);
                BlockState s = level.getBlockState(pos);
                if (s.isAir() || s.is(BlockTags.LOGS) || s.is(BlockTags.LEAVES)
                        || s.is(BlockTags.PLANKS) || s.is(BlockTags.WOOL)
                        || s.is(BlockTags.WOODEN_SLABS) || s.is(BlockTags.WOODEN_STAIRS)
                        || s.is(BlockTags.WOODEN_DOORS) || s.is(BlockTags.WOODEN_FENCES)
                        || s.is(BlockTags.STONE_BRICKS) || s.is(BlockTags.WALLS)
                        || s.getBlock() == Blocks.BRICKS || s.getBlock() == Blocks.GLASS
                        || s.getBlock() == Blocks.GLASS_PANE) continue;
                break;
            }
            // The collapse throws blocks out from just above groundY, then the ground itself is
            // ruined below.
            collapseStructure(level, wx, wz, groundY, originX, originZ);
            collapseBudget -= 1;
            // Loose smoke rising from the collapse.
            if (level.random.nextFloat() < 0.2f) {
                // On about 20% of collapses, two smoke puffs rise somewhere within the wall's
                // height, capped at 12 blocks.
                int wallH = Math.min(sy - groundY + 2, 12);
                for (int k = 0; k < 2; k++) {
                    double duy = groundY + 1 + level.random.nextDouble() * Math.max(1, wallH);
                    ParticleUtil.spawnLongDistanceParticles(level,
                            ModParticles.SMOKE_PARTICLE.get(), wx + 0.5, duy, wz + 0.5, 1,
                            (level.random.nextDouble() - 0.5) * 0.1,
                            0.08 + level.random.nextDouble() * 0.08,
                            (level.random.nextDouble() - 0.5) * 0.1);
                }
            }
            // Ground cover settles independently of the collapse.
            deformTerrainProcedural(level, wx, wz, originX, originZ, groundY);
            return collapseBudget;
        }
        // Plain ground and anything the cases above skipped: surface rubble, ground cover and
        // occasional rubble piles.
        deformTerrainProcedural(level, wx, wz, originX, originZ, sy);
        return collapseBudget;
    }

    /** Where the blast's pressure wall stands above the ground at this radius. */
    private static int waveTopY(int originY, double radius) {
        // Wall height falls linearly from 150 blocks above the origin at the centre with a
        // 10-block floor: radius 300 gives 75, radius 540 gives 15, and from 560 on it stays at
        // 10.
        double maxR = 600.0;
        double h = 150.0 * (1.0 - radius / maxR);
        return originY + (int) Math.max(10, h);
    }

    /**
     * Tags and a few named blocks are checked first; otherwise the registry path is matched by
     * substring, so names such as red_nether_bricks (brick) or smooth_sandstone (smooth_ prefix)
     * also count as man-made.
     */
    private static boolean isManMade(BlockState s) {
        if (s.is(BlockTags.PLANKS) || s.is(BlockTags.WOOL) || s.is(BlockTags.STONE_BRICKS)
                || s.is(BlockTags.WALLS) || s.is(BlockTags.SLABS) || s.is(BlockTags.STAIRS)) return true;
        Block b = s.getBlock();
        if (b == Blocks.BRICKS || b == Blocks.GLASS || b == Blocks.GLASS_PANE
                || b == Blocks.SMOOTH_STONE || b == Blocks.IRON_BLOCK) return true;
        ResourceLocation key = BuiltInRegistries.BLOCK.getKey(b);
        if (key == null) return false;
        String p = key.getPath();
        return p.contains("concrete") || p.contains("terracotta") || p.contains("quartz")
                || p.contains("brick") || p.contains("glass") || p.contains("purpur")
                || p.contains("prismarine") || p.contains("tiles") || p.startsWith("polished_")
                || p.startsWith("cut_") || p.startsWith("chiseled_") || p.startsWith("smooth_");
    }

    /** Saw a man-made wall column to a ragged, STAGGERED cut: each column is cut at its
     *  own height, the bottom two layers sometimes turn to rubble, and heavily
     *  destroyed columns release some smoke. */
    private static void blastWallColumn(ServerLevel level, int wx, int wz, int yLo, int yHi,
                                        int originX, int originZ) {
        // The per-column hash moves the cut by −3..+4 blocks, so neighbouring columns break off at
        // different heights; a cut at or below yLo removes nothing.
        int colHash = wangHash(wx, wz, originX, originZ);
        yHi += (colHash & 7) - 3; // each surviving column cut at its own staggered height
        if (yHi <= yLo) return;

        // Only client updates: neighbours are not notified, so the hundreds of changes per pass do
        // not set off block updates next to them.
        final int FAST_FLAGS = Block.UPDATE_CLIENTS;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int destroyed = 0;
        for (int y = yLo; y <= yHi; y++) {
            pos.set(wx, y, wz);
            BlockState s = level.getBlockState(pos);
            // Air, bedrock, fluid-holding blocks and unbreakable blocks are left; only the blocks
            // actually changed count toward destroyed.
            if (s.isAir() || s.getBlock() == Blocks.BEDROCK || !s.getFluidState().isEmpty()
                    || s.getDestroySpeed(level, pos) < 0.0f) continue;
            // The height is mixed into the hash so each block in the column gets its own roll;
            // within the bottom two layers, one roll in four leaves rubble instead of air.
            int h = wangHash(wx ^ (y * -1640531527), wz + y, originX, originZ);
            if (y - yLo < 2 && ((h & 3) == 0)) {
                // The higher hash bits are passed on so the rubble choice is independent of the
                // rubble-or-air roll above.
                level.setBlock(pos, toRuinFor(s, h >>> 4), FAST_FLAGS);
            } else {
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), FAST_FLAGS);
            }
            destroyed++;
        }
        // Heavily destroyed columns sometimes release smoke.
        if (destroyed > 4 && level.random.nextFloat() < 0.25f) {
            for (int k = 0; k < 2; k++) {
                double dy = yLo + 1 + level.random.nextDouble() * Math.min(destroyed, 24);
                ParticleUtil.spawnLongDistanceParticles(level, ModParticles.SMOKE_PARTICLE.get(),
                        wx + 0.5, dy, wz + 0.5, 1, (level.random.nextDouble() - 0.5) * 0.15,
                        0.1 + level.random.nextDouble() * 0.08, (level.random.nextDouble() - 0.5) * 0.15);
            }
        }
    }

    /**
     * Built on first call rather than at class load, so the ModBlocks suppliers are only resolved
     * then; slots repeat so cobbled deepslate, 4 of 16, comes up more often.
     */
    private static BlockState[] ruinPalette() {
        if (RUIN_PALETTE == null) {
            RUIN_PALETTE = new BlockState[] {
                    Blocks.COBBLED_DEEPSLATE.defaultBlockState(), Blocks.COBBLED_DEEPSLATE.defaultBlockState(),
                    Blocks.COBBLED_DEEPSLATE.defaultBlockState(), Blocks.COBBLED_DEEPSLATE.defaultBlockState(),
                    Blocks.DEEPSLATE.defaultBlockState(),         Blocks.DEEPSLATE.defaultBlockState(),
                    Blocks.TUFF.defaultBlockState(),              Blocks.TUFF.defaultBlockState(),
                    Blocks.TUFF.defaultBlockState(),              Blocks.GRAVEL.defaultBlockState(),
                    Blocks.GRAVEL.defaultBlockState(),            Blocks.COBBLESTONE.defaultBlockState(),
                    ModBlocks.DEAD_DIRT.get().defaultBlockState(), ModBlocks.DEAD_DIRT.get().defaultBlockState(),
                    ModBlocks.DEBRIS.get().defaultBlockState(),   ModBlocks.DEBRIS.get().defaultBlockState()
            };
        }
        return RUIN_PALETTE;
    }

    /** Cheap position hash — stable per terrain column + salt. */
    private static int wangHash(int x, int z, int seedA, int seedB) {
        // Deterministic for given inputs, so a column always gets the same stagger, rubble and
        // collapse choice from the same origin, whenever and however often it is processed. The
        // origin coordinates act as the salt.
        int h = x * 0x27D4EB2D;
        h ^= h >>> 15;
        h = (h + z) * 0x85EBCA6B;
        h ^= h >>> 13;
        h = (h + seedA) * 0xC2B2AE35;
        h ^= h >>> 16;
        h = (h + seedB) * 0x27D4EB2D;
        h ^= h >>> 15;
        return h;
    }

    /** Pick the wreckage a block becomes after the blast: wood → dead oak or rubble,
     *  planks → dead planks or rubble, leaves → nothing, dirt-family → dead dirt or
     *  rubble, stone → deepslate/tuff/cobble rubble, anything else → a generic mix.
     *  Fluids become cobbled deepslate. The pick is hash-seeded per position. */
    private static BlockState toRuinFor(BlockState src, int hash) {
        // The low two bits choose one of four outcomes per material family; fluids are checked
        // first, so waterlogged blocks also become cobbled deepslate.
        Block b = src.getBlock();
        int idx = hash & 3;
        if (!src.getFluidState().isEmpty() || b == Blocks.WATER || b == Blocks.LAVA) {
            return Blocks.COBBLED_DEEPSLATE.defaultBlockState();
        }
        if (src.is(BlockTags.LOGS)) {
            // Logs: half the hash values give a dead oak log keeping the source's axis when both
            // blocks have one, the rest cobbled deepslate or cobblestone.
            if (idx == 0 || idx == 1) {
                BlockState dead = ModBlocks.DEAD_OAK_LOG.get().defaultBlockState();
                if (src.hasProperty(RotatedPillarBlock.AXIS) && dead.hasProperty(RotatedPillarBlock.AXIS)) {
                    dead = dead.setValue(RotatedPillarBlock.AXIS, src.getValue(RotatedPillarBlock.AXIS));
                }
                return dead;
            }
            return (idx == 2 ? Blocks.COBBLED_DEEPSLATE : Blocks.COBBLESTONE).defaultBlockState();
        }
        if (src.is(BlockTags.PLANKS)) {
            switch (idx) {
                case 0, 1:
                    return ModBlocks.DEAD_OAK_PLANKS.get().defaultBlockState();
                case 2:
                    return Blocks.COBBLED_DEEPSLATE.defaultBlockState();
                default:
                    return Blocks.COBBLESTONE.defaultBlockState();
            }
        }
        // Leaves always become air; callers skip placing air where they only want solid wreckage.
        if (src.is(BlockTags.LEAVES)) return Blocks.AIR.defaultBlockState();
        // Soil: dead dirt on two of four values, cobbled deepslate or cobblestone otherwise.
        if (b == Blocks.DIRT || b == Blocks.GRASS_BLOCK || b == Blocks.PODZOL
                || b == Blocks.MYCELIUM || b == Blocks.COARSE_DIRT || b == Blocks.ROOTED_DIRT
                || b == Blocks.DIRT_PATH || b == Blocks.MUD || b == Blocks.MUDDY_MANGROVE_ROOTS) {
            switch (idx) {
                case 0:
                    return Blocks.COBBLED_DEEPSLATE.defaultBlockState();
                case 1:
                    return ModBlocks.DEAD_DIRT.get().defaultBlockState();
                case 2:
                    return ModBlocks.DEAD_DIRT.get().defaultBlockState();
                default:
                    return Blocks.COBBLESTONE.defaultBlockState();
            }
        }
        // Natural stone and stone bricks become one of four stone rubbles, one per hash value.
        if (src.is(BlockTags.STONE_BRICKS) || b == Blocks.STONE || b == Blocks.COBBLESTONE
                || b == Blocks.MOSSY_COBBLESTONE || b == Blocks.GRANITE || b == Blocks.DIORITE
                || b == Blocks.ANDESITE || b == Blocks.TUFF || b == Blocks.DEEPSLATE
                || b == Blocks.COBBLED_DEEPSLATE) {
            switch (idx) {
                case 0:
                    return Blocks.COBBLED_DEEPSLATE.defaultBlockState();
                case 1:
                    return Blocks.DEEPSLATE.defaultBlockState();
                case 2:
                    return Blocks.TUFF.defaultBlockState();
                default:
                    return Blocks.COBBLESTONE.defaultBlockState();
            }
        }
        // Unknown solids (modded ruins etc.): generic rubble mix.
        switch (idx) {
            // Anything not matched above, including blocks from other mods, gets debris, cobbled
            // deepslate, dead dirt or cobblestone.
            case 0:
                return ModBlocks.DEBRIS.get().defaultBlockState();
            case 1:
                return Blocks.COBBLED_DEEPSLATE.defaultBlockState();
            case 2:
                return ModBlocks.DEAD_DIRT.get().defaultBlockState();
            default:
                return Blocks.COBBLESTONE.defaultBlockState();
        }
    }

    /** Crumble a hit structure away from the blast: blocks above a short stump are
     *  removed and placed on the ground further out along the outward direction,
     *  leaves are shredded. Scans up to 32 blocks above the ground. */
    private static void collapseStructure(ServerLevel level, int wx, int wz, int groundY,
                                          int originX, int originZ) {
        // Fall direction is the unit vector from the blast origin to this column; the origin
        // column itself has no outward direction and is left alone.
        int rdx = wx - originX, rdz = wz - originZ;
        double rLen = Math.sqrt((double) rdx * rdx + (double) rdz * rdz);
        if (rLen < 1.0) return; // at the blast center there's no outward lean
        double dirX = rdx / rLen, dirZ = rdz / rLen;

        // Only some columns tip; the rest stand. Each selected column keeps a stump.
        int colHash = wangHash(wx, wz, originX, originZ);
        // Hash values 5..7 leave the column standing, so five columns in eight collapse; the low
        // bit gives a stump of 1 or 2 blocks that stays.
        if ((colHash & 7) >= 5) return;
        int stump = 1 + (colHash & 1);

        BlockPos.MutableBlockPos src = new BlockPos.MutableBlockPos();
        BlockPos.MutableBlockPos dst = new BlockPos.MutableBlockPos();
        final int FAST_FLAGS = Block.UPDATE_CLIENTS;
        // Scans 32 blocks above the ground; air and bedrock are passed over.
        for (int dy = 1; dy <= 32; dy++) {
            src.set(wx, groundY + dy, wz);
            BlockState s = level.getBlockState(src);
            if (s.isAir() || s.getBlock() == Blocks.BEDROCK) continue;
            // About 5 in 16 leaf blocks stay as persistent oak leaves (so they do not decay), the
            // rest become air.
            if (s.is(BlockTags.LEAVES)) {
                // Shredded canopy: SOME dead limbs stay, the rest goes.
                if ((wangHash(wx, wz + dy, originX, originZ) & 15) < 5) {
                    BlockState dead = Blocks.OAK_LEAVES.defaultBlockState();
                    if (s.hasProperty(LeavesBlock.PERSISTENT))
                        dead = dead.setValue(LeavesBlock.PERSISTENT, true);
                    level.setBlock(src, dead, FAST_FLAGS);
                } else {
                    level.setBlock(src, Blocks.AIR.defaultBlockState(), FAST_FLAGS);
                }
                continue;
            }
            // The stump stands; only blocks above it are thrown out.
            if (dy <= stump) continue;
            // A block dy above the ground lands dy blocks out. Example: direction (0.6, 0.8) and
            // dy 10 land 6 blocks along x and 8 along z, at one above this column's ground, not
            // the ground at the landing spot.
            int fallDist = dy; // higher blocks land further out
            int fx = wx + (int) Math.round(dirX * fallDist);
            int fz = wz + (int) Math.round(dirZ * fallDist);
            dst.set(fx, groundY + 1, fz);
            // The source is cleared before the landing spot is checked, so a block whose landing
            // spot is occupied is removed without being placed elsewhere.
            level.setBlock(src, Blocks.AIR.defaultBlockState(), FAST_FLAGS);
            BlockState landing = level.getBlockState(dst);
            // Lands only on air or replaceable blocks, as the same rubble a standing block would
            // become, with the hash taken from the landing position.
            if (landing.isAir() || landing.canBeReplaced()) {
                int h = wangHash(fx, fz, originX, originZ);
                BlockState fallen = toRuinFor(s, h); // fallen material rolls normal decay
                // Fallen logs lie HORIZONTAL along the fall direction.
                if (fallen.is(BlockTags.LOGS) && fallen.hasProperty(RotatedPillarBlock.AXIS)) {
                    // The horizontal axis is the one nearer the fall direction; this only applies
                    // when the rubble block is in the logs tag and has an axis.
                    Direction.Axis axis = Math.abs(dirX) > Math.abs(dirZ)
                            ? Direction.Axis.X : Direction.Axis.Z;
                    fallen = fallen.setValue(RotatedPillarBlock.AXIS, axis);
                }
                // Air results, such as from leaves, are not placed.
                if (!fallen.isAir()) level.setBlock(dst, fallen, FAST_FLAGS);
            }
        }
    }

    /** Procedural surface wreckage: a per-position hash decides the rubble the surface
     *  becomes, whether the layer beneath is ruined too, and whether a small rubble
     *  pile is placed on top. */
    private static void deformTerrainProcedural(ServerLevel level, int worldX, int worldZ,
                                                int originX, int originZ, int surfaceY) {
        // Two independent hashes from swapped inputs: h0 picks the rubble, h1 drives whether the
        // layer beneath and a rubble pile are added.
        int h0 = wangHash(worldX, worldZ, originX, originZ);
        int h1 = wangHash(worldZ, worldX, originZ * 31, originX * 17);

        // Client-only updates, as in blastWallColumn(), so a pass over a whole ring does not set
        // off neighbour updates.
        final int FAST_FLAGS = Block.UPDATE_CLIENTS;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(worldX, surfaceY, worldZ);
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || state.getBlock() == Blocks.BEDROCK
                || (state.getDestroySpeed(level, pos) < 0.0f)) return;
        // Clear plants standing on the surface (and one more layer if double-stacked).
        pos.setY(surfaceY + 1);
        // Removes a plant on the surface and, if it was a bush-type block, a second one above it,
        // such as the upper half of a tall plant.
        if (level.getBlockState(pos).getBlock() instanceof BushBlock) {
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), FAST_FLAGS);
            pos.setY(surfaceY + 2);
            if (level.getBlockState(pos).getBlock() instanceof BushBlock) {
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), FAST_FLAGS);
            }
        }
        // Back to the surface block, which is always replaced with its rubble choice.
        pos.setY(surfaceY);

        // Surface material collapses into crater rubble.
        level.setBlock(pos, toRuinFor(state, h0), FAST_FLAGS);

        // Some columns also ruin the layer beneath the surface.
        if ((h1 & 7) <= 2) {
            // h1 & 7 ≤ 2 holds for three of eight values, so about 37% of columns also ruin the
            // block below, unless it is air, bedrock or unbreakable.
            pos.setY(surfaceY - 1);
            BlockState u1 = level.getBlockState(pos);
            if (!u1.isAir() && u1.getBlock() != Blocks.BEDROCK && u1.getDestroySpeed(level, pos) >= 0.0f) {
                level.setBlock(pos, toRuinFor(u1, h0 >>> 4), FAST_FLAGS);
            }
        }

        // ~1 column in 32 gets a loose rubble pile on top.
        if (((h1 >>> 4) & 31) == 0) {
            // Five bits of h1 must be zero, so one column in 32 gets a pile, and only if the cell
            // above the surface is empty; bits 9–10 pick one of four rubble blocks.
            pos.setY(surfaceY + 1);
            if (level.getBlockState(pos).isAir()) {
                int p = (h1 >>> 9) & 3;
                BlockState pile;
                if (p == 0)
                    pile = ModBlocks.DEBRIS.get().defaultBlockState();
                else if (p == 1)
                    pile = Blocks.COBBLESTONE.defaultBlockState();
                else if (p == 2)
                    pile = Blocks.COBBLED_DEEPSLATE.defaultBlockState();
                else
                    pile = Blocks.TUFF.defaultBlockState();
                level.setBlock(pos, pile, FAST_FLAGS);
            }
        }
    }

    /** Turns a column around the surface into wasteland: snow cleared, ice melted,
     *  soil deadened, leaves shredded and logs replaced by dead logs. */
    private void transformColumn(ServerLevel level, int x, int surfaceY, int z) {
        // Changes are sent to clients without neighbour updates, like the other bulk terrain
        // passes.
        final int FAST_FLAGS = Block.UPDATE_CLIENTS;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, surfaceY, z);
        // Five layers around the surface: snow is removed, ice turns to water, and soil turns to
        // dead dirt with a 90% chance per block.
        for (int y = surfaceY - 2; y <= surfaceY + 2; y++) {
            pos.setY(y);
            BlockState state = level.getBlockState(pos);
            Block block = state.getBlock();
            if (state.isAir()) continue;
            if (block == Blocks.SNOW || block == Blocks.SNOW_BLOCK || block == Blocks.POWDER_SNOW) {
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), FAST_FLAGS);
            } else if (block == Blocks.ICE || block == Blocks.PACKED_ICE || block == Blocks.BLUE_ICE) {
                level.setBlock(pos, Blocks.WATER.defaultBlockState(), FAST_FLAGS);
            } else if ((block == Blocks.GRASS_BLOCK || block == Blocks.DIRT || block == Blocks.PODZOL
                    || block == Blocks.MYCELIUM || block == Blocks.COARSE_DIRT
                    || block == Blocks.ROOTED_DIRT) && level.random.nextFloat() < 0.9f) {
                level.setBlock(pos, ModBlocks.DEAD_DIRT.get().defaultBlockState(), FAST_FLAGS);
            }
        }
        // Up to 40 blocks above the surface: 90% of leaf blocks are removed and the rest become
        // persistent oak leaves, and logs become dead oak logs.
        for (int y = surfaceY; y <= surfaceY + 40; y++) {
            pos.setY(y);
            BlockState state = level.getBlockState(pos);
            if (state.isAir()) continue;
            if (state.is(BlockTags.LEAVES)) {
                if (level.random.nextFloat() < 0.9f) {
                    level.setBlock(pos, Blocks.AIR.defaultBlockState(), FAST_FLAGS);
                } else {
                    BlockState deadLeaves = Blocks.OAK_LEAVES.defaultBlockState();
                    if (state.hasProperty(LeavesBlock.PERSISTENT)) {
                        deadLeaves = deadLeaves.setValue(LeavesBlock.PERSISTENT, true);
                    }
                    level.setBlock(pos, deadLeaves, FAST_FLAGS);
                }
            } else if (state.is(BlockTags.LOGS)) {
                // getValue throws when a block in the logs tag lacks the axis property; the catch
                // then places a default dead oak log instead.
                try {
                    Direction.Axis axis = state.getValue(RotatedPillarBlock.AXIS);
                    level.setBlock(pos, ModBlocks.DEAD_OAK_LOG.get().defaultBlockState()
                            .setValue(RotatedPillarBlock.AXIS, axis), FAST_FLAGS);
                } catch (Exception e) {
                    level.setBlock(pos, ModBlocks.DEAD_OAK_LOG.get().defaultBlockState(), FAST_FLAGS);
                }
            }
        }
    }

    /**
     * Five random positions in a square of the given radius and up to 14 blocks above the centre,
     * each passed to EnvironmentalTransformer; radius must not be negative, since nextInt needs a
     * positive bound.
     */
    private void transformTreesNearby(ServerLevel serverLevel, BlockPos center, int radius) {
        for (int i = 0; i < 5; i++) {
            int dx = serverLevel.random.nextInt(radius * 2 + 1) - radius;
            int dy = serverLevel.random.nextInt(15);
            int dz = serverLevel.random.nextInt(radius * 2 + 1) - radius;
            BlockPos pos = center.offset(dx, dy, dz);
            EnvironmentalTransformer.transformTerrainAtPosition(serverLevel, pos);
        }
    }

    /**
     * Three random positions in a cube of the given radius; a block whose string form contains
     * "glass" is destroyed without drops.
     */
    private void breakGlassNearby(ServerLevel serverLevel, BlockPos center, int radius) {
        for (int i = 0; i < 3; i++) {
            int dx = serverLevel.random.nextInt(radius * 2 + 1) - radius;
            int dy = serverLevel.random.nextInt(radius * 2 + 1) - radius;
            int dz = serverLevel.random.nextInt(radius * 2 + 1) - radius;
            BlockPos pos = center.offset(dx, dy, dz);
            BlockState state = serverLevel.getBlockState(pos);
            // Matches on the block's string form, so stained glass and glass panes count too.
            if (state.getBlock().toString().contains("glass")) {
                serverLevel.destroyBlock(pos, false);
            }
        }
    }

    // Column height cache: key = packed x/z, value = {game time, height bits}
    private final Map<Long, long[]> nukeHeightCache = new HashMap<>();

    /**
     * Returns the MOTION_BLOCKING heightmap at the column plus one, that is two above the top
     * solid block, and never below the build floor plus one; startY is not used. Results are
     * cached per column for 40 game ticks in nukeHeightCache, keyed by packed x and z.
     */
    private double findTerrainHeight(double x, double startY, double z) {
        ServerLevel level = (ServerLevel) level();
        int blockX = (int) Math.floor(x);
        int blockZ = (int) Math.floor(z);
        // x fills the high 32 bits; z is masked to its low 32 bits so a negative z does not
        // sign-extend over x.
        long key = (long) blockX << 32 | blockZ & 0xffffffffL;
        long now = level.getGameTime();
        long[] entry = nukeHeightCache.get(key);
        // Cached heights are reused for 40 ticks
        if (entry != null && now - entry[0] <= 40L) {
            // The height is stored in the long[] as raw double bits alongside the game time it was
            // taken at.
            return Double.longBitsToDouble(entry[1]);
        }
        int heightmapY = level.getHeight(Heightmap.Types.MOTION_BLOCKING, blockX, blockZ);
        double result = Math.max(heightmapY, level.getMinBuildHeight()) + 1.0;
        // Past 20000 entries the whole cache is dropped instead of evicting single entries,
        // bounding memory during a 600-block wave.
        if (nukeHeightCache.size() > 20000) {
            nukeHeightCache.clear();
        }
        nukeHeightCache.put(key, new long[]{now, Double.doubleToRawLongBits(result)});
        return result;
    }

    // Terrain height, but never more than 20 blocks above the origin
    private double groundRideY(double x, double z) {
        // Clamps to 20 above the origin: with the origin at y 64 and a hilltop height of 100,
        // effects sit at 84, so rings do not climb mountains.
        return Math.min(findTerrainHeight(x, originPos.getY(), z), originPos.getY() + 20.0);
    }

    /**
     * Solid but not bedrock, the same ground rule isNearSolidGround() applies.
     */
    private boolean isSolidBlock(BlockPos pos) {
        BlockState state = level().getBlockState(pos);
        return state.isSolid() && state.getBlock() != Blocks.BEDROCK;
    }

    private void destroyGrassOnLine(ServerLevel serverLevel, double centerX, double centerY, double centerZ,
            double radius) {
        // With a step of 2 and the circle test, only (0,0), (±2,0) and (0,±2) remain, five
        // columns, each checked one block below, at and above centerY.
        int zoneRadius = 2;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = -zoneRadius; x <= zoneRadius; x += 2) {
            for (int z = -zoneRadius; z <= zoneRadius; z += 2) {
                if (x * x + z * z > zoneRadius * zoneRadius) continue;
                for (int y = -1; y <= 1; y++) {
                    pos.set(Mth.floor(centerX + x), Mth.floor(centerY + y), Mth.floor(centerZ + z));
                    BlockState state = serverLevel.getBlockState(pos);
                    // Short grass and anything isVegetation() matches are set to air with flag 2,
                    // updating clients only.
                    if (state.is(Blocks.SHORT_GRASS) || isVegetation(state)) {
                        serverLevel.setBlock(pos, Blocks.AIR.defaultBlockState(), 2);
                    }
                }
            }
        }
    }

    private boolean isVegetation(BlockState state) {
        // Matches substrings of the block's string form, so anything whose name contains a listed
        // word counts, including mushroom blocks and rose bushes.
        String blockId = state.getBlock().toString();
        return blockId.contains("flower") || blockId.contains("sapling") || blockId.contains("dead_bush")
                || blockId.contains("seagrass") || blockId.contains("mushroom") || blockId.contains("fungus")
                || blockId.contains("dandelion") || blockId.contains("rose") || blockId.contains("peony")
                || blockId.contains("sunflower") || blockId.contains("lilac") || blockId.contains("tulip")
                || blockId.contains("orchid") || blockId.contains("allium") || blockId.contains("daisy")
                || blockId.contains("cornflower") || blockId.contains("torchflower");
    }

    /**
     * Damages all living entities at a specific position with fire effects
     */
    private void damageEntitiesAt(Vec3 position, float baseDamage) {
        // Only entities inside the 6-block cube around the probe point are considered; each entity
        // is recorded once per shockwave, so later probes skip it even if it survived.
        if (level() instanceof ServerLevel serverLevel) {
            AABB damageBox = new AABB(
                position.x - 3, position.y - 3, position.z - 3,
                position.x + 3, position.y + 3, position.z + 3
            );

            List<Entity> entities = serverLevel.getEntities(this, damageBox);
            for (Entity entity : entities) {
                if (entitiesHitByShockwave.contains(entity.getId())) {
                    continue; // Already hit this entity
                }

                // Recorded before the distance test, so an entity out of range is also never hit
                // by this wave.
                entitiesHitByShockwave.add(entity.getId());

                // Calculate distance from explosion center for damage falloff
                double dx = entity.getX() - (originPos.getX() + 0.5);
                // Damage falloff and knockback are measured from the origin block's centre in
                // three dimensions.
                double dy = entity.getY() - (originPos.getY() + 0.5);
                double dz = entity.getZ() - (originPos.getZ() + 0.5);
                double distSq = dx * dx + dy * dy + dz * dz;

                // Only damage entities within 600 blocks
                double maxDistance = 600.0;
                // Range beyond 600 blocks is ignored, even though the cube found the entity.
                if (distSq > maxDistance * maxDistance) {
                    continue;
                }
                
                double distanceFromOrigin = Math.sqrt(distSq);
                // Linear falloff to a floor of 0.25: distance 0 gives 1.0, 300 gives 0.5, and 450
                // or more gives 0.25. With the 60 base from applyRadiusEffects() that makes 480,
                // 240 and 120 damage.
                float distanceFactor = (float) Math.max(0.25, 1.0 - (distanceFromOrigin / maxDistance));
                float distanceBasedDamage = baseDamage * distanceFactor * 8.0f; // Still extremely deadly
                
                if (entity instanceof LivingEntity livingEntity) {
                    // Lethal hits kill outright
                    if (distanceBasedDamage >= livingEntity.getHealth()) {
                        // When the computed damage meets the entity's current health, a generic
                        // kill with maximum damage is used instead of explosion damage.
                        livingEntity.hurt(damageSources().genericKill(), Float.MAX_VALUE);
                    } else {
                        livingEntity.hurt(damageSources().explosion(this, getOwner()), distanceBasedDamage);
                    }
                    // Burning is 400 ticks scaled by the same factor, 200 at 300 blocks, and only
                    // raises the current fire time.
                    int intenseFireTime = (int)(400 * distanceFactor);
                    if (intenseFireTime > livingEntity.getRemainingFireTicks()) {
                        livingEntity.setRemainingFireTicks(intenseFireTime);
                    }
                }
                
                // Strong upward push + directional knockback
                Vec3 direction = new Vec3(dx, dy, dz).normalize();
                // Knockback falls from 4.0 at the centre to 1.2 from 600 blocks on (factor floor
                // 0.3); at 300 blocks the factor is 0.7, giving 2.8. The upward push is always
                // 1.5.
                double knockbackFactor = Math.max(0.3, 1.0 - (distanceFromOrigin / maxDistance) * 0.6);
                double scaledKnockback = 4.0 * knockbackFactor;
                
                // Every entity found is pushed, including non-living ones such as items or
                // minecarts; only living ones are damaged.
                entity.push(direction.x * scaledKnockback, 1.5, direction.z * scaledKnockback);
            }
        }
    }

    /**
     * Removes and re-places a supported block
     */
    private void transformBlockToFallingBlock(ServerLevel serverLevel, double x, double y, double z) {
        // Applies to breakable blocks softer than 50 (obsidian and bedrock excluded) resting on a
        // solid block or bedrock.
        BlockPos pos = BlockPos.containing(x, y, z);
        BlockState state = serverLevel.getBlockState(pos);
        
        // Only transform certain blocks
        if (!state.isAir() && 
            state.getDestroySpeed(serverLevel, pos) >= 0.0F &&
            state.getDestroySpeed(serverLevel, pos) < 50.0F) { // Don't affect bedrock or obsidian
            
            BlockPos belowPos = pos.below();
            BlockState belowState = serverLevel.getBlockState(belowPos);
            
            if (belowState.isSolid() || belowState.getBlock() == Blocks.BEDROCK) {
                // Remove the original block and place the same one
                serverLevel.removeBlock(pos, false);
                // The block ends with its original state; clearing and setting it again with
                // updates notifies neighbours and clients.
                serverLevel.setBlockAndUpdate(pos, state);
            }
        }
    }

    /**
     * Transforms blocks into dead/broken versions for permanent environmental impact
     */
    private void transformBlockToDeadBlock(ServerLevel serverLevel, double x, double y, double z) {
        // Same hardness and support rules as transformBlockToFallingBlock(); the block is then
        // swapped for its dead variant with full updates (flag 3).
        BlockPos pos = BlockPos.containing(x, y, z);
        BlockState state = serverLevel.getBlockState(pos);
        
        if (!state.isAir() && 
            state.getDestroySpeed(serverLevel, pos) >= 0.0F &&
            state.getDestroySpeed(serverLevel, pos) < 50.0F) {
            
            BlockPos belowPos = pos.below();
            BlockState belowState = serverLevel.getBlockState(belowPos);
            
            if (belowState.isSolid() || belowState.getBlock() == Blocks.BEDROCK) {
                // Get corresponding dead block variant based on original block type
                BlockState newState = getDeadBlockVariant(state);
                
                // Place the dead version
                serverLevel.setBlock(pos, newState, 3);
            }
        }
    }

    /**
     * Maps original blocks to their dead/broken variants
     */
    private BlockState getDeadBlockVariant(BlockState originalState) {
        // Soils map to dead dirt, oak logs and wood to dead oak log, oak planks to dead oak
        // planks; every other block, air included, becomes dead dirt.
        Block originalBlock = originalState.getBlock();
        
        // Map common blocks to dead versions
        if (originalBlock == Blocks.DIRT || originalBlock == Blocks.COARSE_DIRT ||
            originalBlock == Blocks.ROOTED_DIRT || originalBlock == Blocks.GRASS_BLOCK ||
            originalBlock == Blocks.MYCELIUM || originalBlock == Blocks.PODZOL) {
            return ModBlocks.DEAD_DIRT.get().defaultBlockState();
        }
        if (originalBlock == Blocks.OAK_LOG || originalBlock == Blocks.OAK_WOOD ||
            originalBlock == Blocks.STRIPPED_OAK_LOG || originalBlock == Blocks.STRIPPED_OAK_WOOD) {
            return ModBlocks.DEAD_OAK_LOG.get().defaultBlockState();
        }
        if (originalBlock == Blocks.OAK_PLANKS) {
            return ModBlocks.DEAD_OAK_PLANKS.get().defaultBlockState();
        }
        
        // Default to dead dirt for unknown ground blocks
        return ModBlocks.DEAD_DIRT.get().defaultBlockState();
    }

    /**
     * Process transparent shockwave wave
     */
    private void processTransparentShockwave() {
        // Steps at the same rate as the main wave, so this surge stays level with it and also
        // stops at step 401, radius 600.
        transparentShockwaveTicks++;
        double currentRadius = transparentShockwaveTicks * SHOCKWAVE_SPEED;
        
        if (transparentShockwaveTicks > MAX_SHOCKWAVE_AGE) {
            transparentShockwaveActive = false;
            transparentShockwaveTicks = 0;
            return;
        }
        
        if (level() instanceof ServerLevel serverLevel) {
            // Three steps in four return early, so the players and particles below update every 4
            // steps, 6 blocks of growth.
            if (transparentShockwaveTicks % 4 != 0) return; // Reduce frequency for performance
            
            // Check for players to shake when this transparent ring hits them
            if (transparentShockwaveTicks % 12 == 0) {
                // Players are checked every 12 steps; a player already shaken is skipped, and the
                // distance is taken in three dimensions from the origin centre.
                for (net.minecraft.world.entity.player.Player player : serverLevel.players()) {
                    if (playersShakenByTransparentWave.contains(player.getId())) continue;
                    
                    double distanceToCenter = Math.sqrt(
                        Math.pow(player.getX() - (originPos.getX() + 0.5), 2) +
                        Math.pow(player.getY() - (originPos.getY() + 0.5), 2) +
                        Math.pow(player.getZ() - (originPos.getZ() + 0.5), 2)
                    );
                    
                    // If this transparent ring has reached the player, apply screen shake. The
                    // front moves 18 blocks between checks, so the window is half that each way.
                    if (Math.abs(distanceToCenter - currentRadius) <= 9.0) {
                        playersShakenByTransparentWave.add(player.getId());
                        
                        // A 2.5-strength, 60-tick shake centred on the bomb's frozen position,
                        // sent only to that player.
                        ScreenShakePacket shakePacket = new ScreenShakePacket(2.5f, 60, getX(), getY(), getZ());
                        if (player instanceof net.minecraft.server.level.ServerPlayer sp) {
                            ModNetwork.sendToClient(shakePacket, sp);
                        }
                    }
                }
            }
            
            // min(15, 12 × density) samples: 12 at density 1, 15 from 1.25 upward.
            int sampleCount = Math.min(15, (int)(12 * Config.particleDensityMultiplier));
            // Samples fall between 4 blocks behind and 2 ahead of the front, each at its own
            // ground height capped 20 above the origin.
            double bandInner = Math.max(0, currentRadius - 4);
            double bandOuter = currentRadius + 2;

            for (int i = 0; i < sampleCount; i++) {
                double angle = serverLevel.random.nextDouble() * 2 * Math.PI;
                double r = bandInner + serverLevel.random.nextDouble() * (bandOuter - bandInner);
                double targetX = originPos.getX() + 0.5 + Math.cos(angle) * r;
                double targetZ = originPos.getZ() + 0.5 + Math.sin(angle) * r;
                double targetY = groundRideY(targetX, targetZ); // ground-hugging

                // Broad ground smoke hugging terrain — the advancing surge
                if (serverLevel.random.nextFloat() < 0.5f) {
                    ParticleUtil.spawnLongDistanceParticles(
                            serverLevel, ModParticles.SMOKE_PARTICLE.get(),
                            targetX, targetY + 0.5, targetZ,
                            1, (serverLevel.random.nextDouble() - 0.5) * 0.3, 0.2 + serverLevel.random.nextDouble() * 0.3, (serverLevel.random.nextDouble() - 0.5) * 0.3
                    );
                }
                // Taller smoke layer so the surge fills the land
                if (serverLevel.random.nextFloat() < 0.2f) {
                    ParticleUtil.spawnLongDistanceParticles(
                            serverLevel, ModParticles.EXPLOSION_SMOKE_PARTICLE.get(),
                            targetX, targetY + 1.0, targetZ,
                            1, (serverLevel.random.nextDouble() - 0.5) * 0.5, 0.4 + serverLevel.random.nextDouble() * 0.5, (serverLevel.random.nextDouble() - 0.5) * 0.5
                    );
                }
            }
        }
    }
    
    /**
     * Process sound propagation effects expanding farther over time
     */
    private void processSoundPropagation() {
        // Runs every tick; a player's 3D distance from the origin centre is compared with the
        // radius, so a player 100 blocks away hears the blast on tick 20 (radius 100).
        soundPropagationTicks++;
        double currentSoundRadius = soundPropagationTicks * SOUND_PROPAGATION_SPEED;
        
        // Stops as soon as the radius would pass 800, so players further away never get this sound
        // or shake.
        if (currentSoundRadius > SOUND_MAX_DISTANCE) {
            soundPropagationActive = false;
            return;
        }
        
        if (level() instanceof ServerLevel serverLevel) {
            double cx = originPos.getX() + 0.5;
            double cy = originPos.getY() + 0.5;
            double cz = originPos.getZ() + 0.5;
            
            // Check each player to see if this sound wave has reached them
            for (net.minecraft.world.entity.player.Player player : serverLevel.players()) {
                // Each player is handled once; players who join later are checked on later ticks
                // against the growing radius.
                if (playersReachedBySound.contains(player.getId())) continue; // Already played sound for this player
                
                double distanceToCenter = Math.sqrt(
                    Math.pow(player.getX() - cx, 2) +
                    Math.pow(player.getY() - cy, 2) +
                    Math.pow(player.getZ() - cz, 2)
                );
                
                // If the sound wave has reached this player
                if (distanceToCenter <= currentSoundRadius) {
                    playersReachedBySound.add(player.getId());
                    
                    // Play nuke sound with distance-based volume (farther = quieter)
                    float distRatio = (float) Math.min(1.0, distanceToCenter / SOUND_MAX_DISTANCE);
                    // Volume 2.0 at the centre, 1.15 at 400 blocks and 0.3 at 800, never below
                    // 0.2; pitch 1.0 at the centre, 0.65 at 400 and 0.3 at 800.
                    float volume = Math.max(0.2f, 2.0f * (1.0f - distRatio * 0.85f));
                    float pitch = Math.max(0.3f, 1.0f - distRatio * 0.7f);
                    
                    if (player instanceof net.minecraft.server.level.ServerPlayer sp) {
                        // Played to that player through the project's notify helper, with the
                        // volume and pitch above.
                        com.project.explosive.util.SoundUtil.playNotify(sp, ModSounds.SHOCKWAVE_SOUND.get(), SoundSource.BLOCKS, volume, pitch);
                    }
                    
                    // Screen shake, weaker with distance
                    if (player instanceof net.minecraft.server.level.ServerPlayer sp1) {
                        // Strength is 1.2 − distance / 250: 0.8 at 100 blocks, reaching the 0.05
                        // floor from about 288 blocks; each shake lasts 40 ticks.
                        float shakeIntensity = Math.max(0.05f, 1.2f - (float)(distanceToCenter / 250.0));
                        ScreenShakePacket shakePacket = new ScreenShakePacket(shakeIntensity, 40, cx, cy, cz);
                        ModNetwork.sendToClient(shakePacket, sp1);
                    }
                }
            }
        }
    }

    /**
     * Upper-atmosphere ring — local to this bomb's X/Z. `currentRadius` is the horizontal
     * distance of this ring edge from the origin.
     */
    private void spawnSkyShockwaveWave(ServerLevel level, double currentRadius) {
        // Returns early before detonation sets originPos, and for the tiny rings of the first
        // steps.
        if (originPos == null) return;
        if (currentRadius < 3.0) return;

        double cx = originPos.getX() + 0.5;
        double cz = originPos.getZ() + 0.5;
        final double SKY_Y_OFFSET = 45.0;
        // A fixed 45 blocks above the origin, independent of the terrain below.
        double skyY = originPos.getY() + SKY_Y_OFFSET;

        boolean potato = com.project.explosive.Config.qualityMode == com.project.explosive.Config.QualityMode.POTATO;
        double pd = com.project.explosive.Config.particleDensityMultiplier;
        int cap = potato ? 60 : 120;
        // One point per 2.5 blocks of circumference scaled by density, 24 to the cap of 120 (60 on
        // POTATO): radius 15 gives 94.2 / 2.5 ≈ 37.
        int points = (int) Mth.clamp(currentRadius * 2.0 * Math.PI / 2.5 * pd, 24, cap);
        double angOffset = level.random.nextDouble() * Math.PI * 2.0;
        for (int i = 0; i < points; i++) {
            double ang = angOffset + (Math.PI * 2.0) * i / points;
            double cosA = Math.cos(ang), sinA = Math.sin(ang);
            // Radius and height are each jittered by up to ±2 blocks so the ring reads as a puffy
            // band.
            double r = currentRadius + (level.random.nextDouble() - 0.5) * 4.0;
            double x = cx + cosA * r;
            double z = cz + sinA * r;
            double y = skyY + (level.random.nextDouble() - 0.5) * 4.0;

            double outSpeed = 0.10 + level.random.nextDouble() * 0.12;
            ParticleUtil.spawnLongDistanceParticles(
                level, ModParticles.WHITE_SHORT_PARTICLE.get(),
                x, y, z,
                1, cosA * outSpeed, 0.02, sinA * outSpeed);
        }
    }
    
    /**
     * Process dark circle effect around explosion center
     */
    private void processDarkCircleEffect() {
        // Ticks once per game tick; particles only appear on the 2nd and 4th tick, the remaining
        // ticks up to 30 just keep the stage alive.
        if (level().isClientSide) return;
        
        darkCircleTicks++;
        
        // Remove circle effect when it reaches max age
        if (darkCircleTicks >= DARK_CIRCLE_MAX_AGE) {
            darkCircleActive = false;
            darkCircleTicks = 0;
            return;
        }
        
        // Spawn dark smoke circle particles - only in the first 5 ticks
        if (darkCircleTicks <= 5 && darkCircleTicks % 2 == 0) {
            ServerLevel serverLevel = (ServerLevel) level();
            
            // Use originPos if available, otherwise current position
            BlockPos origin = (this.originPos != null) ? this.originPos : this.blockPosition();
            // Radius 3 with 12 smoke puffs on tick 2, radius 4 with 16 on tick 4, just above the
            // origin's level.
            double radius = 2.0 + (darkCircleTicks * 0.5); // Expand quickly
            
            // Create a circle around the origin
            int particleCount = (int)(radius * 4); // More particles as circle expands
            for (int i = 0; i < particleCount; i++) {
                double angle = 2 * Math.PI * i / particleCount;
                double x = origin.getX() + 0.5 + radius * Math.cos(angle);
                double z = origin.getZ() + 0.5 + radius * Math.sin(angle);
                double y = origin.getY() + 0.1; // Just above ground
                
                ParticleUtil.spawnLongDistanceParticles(
                    serverLevel, ModParticles.SMOKE_PARTICLE.get(),
                    x, y, z,
                    1, 0, 0, 0
                );
            }
        }
    }

    /**
     * Process persistent nuclear fallout effects
     */
    private void processFalloutEffect() {
        // Advances once per game tick; each sub-effect below runs on its own tick interval, and
        // most of their counts shrink with intensityFactor.
        if (level().isClientSide) return;
        
        falloutTicks++;
        
        // Remove fallout when duration expires
        if (falloutTicks >= FALLOUT_DURATION) {
            falloutActive = false;
            falloutTicks = 0;
            return;
        }
        
        ServerLevel serverLevel = (ServerLevel) level();
        
        // Get explosion center
        BlockPos origin = (this.originPos != null) ? this.originPos : this.blockPosition();
        double centerX = origin.getX() + 0.5;
        double centerY = origin.getY();
        double centerZ = origin.getZ() + 0.5;
        
        // Calculate fallout intensity (starts high, slowly decreases)
        double intensityFactor = 1.0 - ((double)falloutTicks / FALLOUT_DURATION);
        // Counts are multiplied by 1.5 for the first 200 ticks.
        double earlyIntensity = falloutTicks < 200 ? 1.5 : 1.0; // Extra intensity in first 10 seconds
        
        // Spawn ash and debris particles falling from above
        if (falloutTicks % 3 == 0) {
            // Ash every 3 ticks: 15 × intensity × early boost × density. At tick 3: 15 × 0.9975 ×
            // 1.5 ≈ 22 samples; at tick 600: 15 × 0.5 = 7.
            int ashCount = (int)(15 * intensityFactor * earlyIntensity * Config.particleDensityMultiplier);
            for (int i = 0; i < ashCount; i++) {
                double angle = serverLevel.random.nextDouble() * 2 * Math.PI;
                // The square root spreads samples evenly over the 300-block disc rather than
                // bunching them at the centre; they start 50 to 130 blocks above the origin.
                double distance = Math.sqrt(serverLevel.random.nextDouble()) * FALLOUT_RADIUS;
                
                double x = centerX + Math.cos(angle) * distance;
                double z = centerZ + Math.sin(angle) * distance;
                double y = centerY + 50.0 + serverLevel.random.nextDouble() * 80;
                
                // Various types of particles for realism
                double particleType = serverLevel.random.nextDouble();
                // Picks per sample: 40% white ash, 30% dark ash, 20% campfire smoke, 10% the
                // project's smoke drifting down.
                if (particleType < 0.4) {
                    // Gentle white ash particles
                    serverLevel.sendParticles(
                        ParticleTypes.WHITE_ASH,
                        x, y, z,
                        5, 3.0, 1.0, 3.0, 0.02
                    );
                } else if (particleType < 0.7) {
                    // Dark ash particles  
                    serverLevel.sendParticles(
                        ParticleTypes.ASH,
                        x, y, z,
                        4, 2.5, 0.8, 2.5, 0.025
                    );
                } else if (particleType < 0.9) {
                    // Campfire smoke
                    serverLevel.sendParticles(
                        ParticleTypes.CAMPFIRE_COSY_SMOKE,
                        x, y, z,
                        1, 1.0, 0.3, 1.0, 0.01
                    );
                } else {
                    // Custom smoke for nuclear fallout
                    ParticleUtil.spawnLongDistanceParticles(
                        serverLevel, ModParticles.SMOKE_PARTICLE.get(),
                        x, y, z,
                        1, (serverLevel.random.nextDouble() - 0.5) * 0.1, -0.15 - serverLevel.random.nextDouble() * 0.1, (serverLevel.random.nextDouble() - 0.5) * 0.1
                    );
                }
            }
        }
        
        // Spawn ground contamination effects and ash layers
        if (falloutTicks % 5 == 0) {
            // Every 5 ticks, 16 × intensity × early boost spots get an ash layer; this count
            // ignores particle density, since it places blocks.
            int groundAshCount = (int)(16 * intensityFactor * earlyIntensity);
            for (int i = 0; i < groundAshCount; i++) {
                double angle = serverLevel.random.nextDouble() * 2 * Math.PI;
                double distance = Math.sqrt(serverLevel.random.nextDouble()) * FALLOUT_RADIUS;
                
                double x = centerX + Math.cos(angle) * distance;
                double z = centerZ + Math.sin(angle) * distance;
                
                // Find ground level at this position
                BlockPos checkPos = BlockPos.containing(x, centerY + 80, z);
                // Walks down from 80 above to 30 below the origin and stops at the first
                // air-or-ash cell resting on a solid or ash block, which is the highest surface in
                // that range; a spot with none gets nothing.
                while (checkPos.getY() > centerY - 30) {
                    BlockState stateHere = serverLevel.getBlockState(checkPos);
                    BlockState stateBelow = serverLevel.getBlockState(checkPos.below());
                    
                    if ((stateHere.isAir() || stateHere.getBlock() instanceof com.project.explosive.block.RadioactiveAshBlock) && 
                        (stateBelow.isSolid() || stateBelow.getBlock() instanceof com.project.explosive.block.RadioactiveAshBlock)) {
                        
                        // Place or increase radioactive ash layer
                        com.project.explosive.block.RadioactiveAshBlock.addAshLayer(serverLevel, checkPos);
                        
                        // Small particle at ground level
                        double groundY = checkPos.getY() + 0.5;
                        // A small ash puff marks each newly added layer.
                        serverLevel.sendParticles(
                            ParticleTypes.ASH,
                            x, groundY, z,
                            2, 0.3, 0.1, 0.3, 0.01
                        );
                        break;
                    }
                    checkPos = checkPos.below();
                }
            }
        }
        
        // Ash settling on the ground
        if (falloutTicks % 12 == 0) {
            // Every 12 ticks, 6 × intensity samples within 180 blocks; the walk stops at the first
            // non-air block or 20 below the origin, and ash appears one block above that point.
            int particleCount = (int)(6 * intensityFactor);
            for (int i = 0; i < particleCount; i++) {
                double angle = serverLevel.random.nextDouble() * 2 * Math.PI;
                double distance = Math.sqrt(serverLevel.random.nextDouble()) * FALLOUT_RADIUS * 0.6;
                
                double x = centerX + Math.cos(angle) * distance;
                double z = centerZ + Math.sin(angle) * distance;
                
                // Start from high above
                BlockPos checkPos = BlockPos.containing(x, centerY + 50, z);
                while (serverLevel.getBlockState(checkPos).isAir() && checkPos.getY() > centerY - 20) {
                    checkPos = checkPos.below();
                }
                
                // Spawn particles slightly above ground
                double groundY = checkPos.getY() + 1.0;
                serverLevel.sendParticles(
                    ParticleTypes.ASH,
                    x, groundY, z,
                    3, 0.5, 0.2, 0.5, 0.01
                );
            }
        }

        // Radioactive glow effects
        if (falloutTicks % 15 == 0) {
            // Every 15 ticks, 8 × intensity green puffs within 150 blocks at the origin's level;
            // distance is not square-rooted, so they bunch toward the centre.
            int glowCount = (int)(8 * intensityFactor);
            for (int i = 0; i < glowCount; i++) {
                double angle = serverLevel.random.nextDouble() * 2 * Math.PI;
                double distance = serverLevel.random.nextDouble() * FALLOUT_RADIUS * 0.5;
                
                double x = centerX + Math.cos(angle) * distance;
                double z = centerZ + Math.sin(angle) * distance;
                
                // Green effect particle for radioactive glow
                serverLevel.sendParticles(
                    ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, 0.3f, 1.0f, 0.3f),
                    x, centerY + 1, z,
                    2, 1.0, 0.5, 1.0, 0.2
                );
            }
        }
        
        // Smoke columns near ground zero
        if (falloutTicks % 12 == 0 && falloutTicks < 840.0) { // every 0.6 seconds for first 42 seconds
            // int(3 × intensity) is 2 until about tick 400 and 1 until about tick 800, then 0, so
            // columns end before the 840-tick limit is reached.
            int smokeColumns = (int)(3 * intensityFactor);
            for (int i = 0; i < smokeColumns; i++) {
                double angle = serverLevel.random.nextDouble() * 2 * Math.PI;
                double distance = serverLevel.random.nextDouble() * 30;
                
                double x = centerX + Math.cos(angle) * distance;
                double z = centerZ + Math.sin(angle) * distance;
                
                ParticleUtil.spawnLongDistanceParticles(
                    serverLevel, ModParticles.SMOKE3_PARTICLE.get(),
                    x, centerY + 2, z,
                    2, (serverLevel.random.nextDouble() - 0.5) * 0.05, 0.1 + serverLevel.random.nextDouble() * 0.15, (serverLevel.random.nextDouble() - 0.5) * 0.05
                );
            }
        }
        
        // Damage and contamination to entities near fallout
        if (falloutTicks % 40 == 0) { // Every 2 seconds
            // Every 40 ticks; the box spans ±300 horizontally and 20 below to 100 above the
            // origin, and the loop then keeps only entities within the 300-block circle.
            AABB falloutBox = new AABB(
                centerX - FALLOUT_RADIUS, centerY - 20, centerZ - FALLOUT_RADIUS,
                centerX + FALLOUT_RADIUS, centerY + 100, centerZ + FALLOUT_RADIUS
            );
            
            List<LivingEntity> entities = serverLevel.getEntitiesOfClass(LivingEntity.class, falloutBox);
            
            for (LivingEntity entity : entities) {
                double dx = entity.getX() - centerX;
                double dz = entity.getZ() - centerZ;
                double distance = Math.sqrt(dx * dx + dz * dz);
                
                if (distance <= FALLOUT_RADIUS) {
                    // Calculate damage based on distance and fallout duration
                    double distanceFactor = 1.0 - (distance / FALLOUT_RADIUS);
                    // Damage is 2 + 8 × closeness × build-up × intensity, where build-up reaches 1
                    // at tick 120: at the centre on tick 120, 2 + 8 × 0.9 = 9.2; at the edge,
                    // always 2.
                    double timeFactor = Math.min(1.0, falloutTicks / 120.0);
                    float damage = (float)(2.0 + 8.0 * distanceFactor * timeFactor * intensityFactor);
                    
                    // Apply contamination damage
                    entity.hurt(entity.damageSources().magic(), damage);
                    
                    // Radiation uses the same three factors at 50 scale; players get it at full
                    // strength for 1200 ticks, other entities at half for 600.
                    double radiationIntensity = 50.0 * distanceFactor * timeFactor * intensityFactor;
                    
                    // Different radiation sources for players vs entities
                    if (entity instanceof net.minecraft.world.entity.player.Player) {
                        RadiationManager.addRadiationSource(
                            serverLevel, entity.blockPosition(),
                            radiationIntensity,
                            1200 // 1 minute
                        );
                    } else {
                        RadiationManager.addRadiationSource(
                            serverLevel, entity.blockPosition(),
                            radiationIntensity * 0.5,
                            600 // 30 seconds
                        );
                    }
                }
            }
        }
    }

    /**
     * True when one of the 5 blocks below is solid; bedrock does not count as ground here.
     */
    private boolean isNearSolidGround() {
        BlockPos currentPos = blockPosition();
        // Above the build height by more than the 5 blocks scanned below, no block can be near.
        if (currentPos.getY() > level().getMaxBuildHeight() + 5) {
            // High above the build limit, every block below within 5 is air, so the scan is
            // skipped.
            return false;
        }
        for (int i = 1; i <= 5; i++) {
            BlockPos checkPos = currentPos.below(i);
            BlockState state = level().getBlockState(checkPos);
            if (state.isSolid() && state.getBlock() != Blocks.BEDROCK) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only living entities move: a push of 0.4 horizontally away from the bomb plus 0.15 upward,
     * repeated every 10 ticks of fall.
     */
    private void makeNearbyEntitiesFlee() {
        if (level().isClientSide()) return;
        AABB fleeBox = getBoundingBox().inflate(15.0);
        List<Entity> nearbyEntities = level().getEntities(this, fleeBox);
        for (Entity entity : nearbyEntities) {
            if (entity instanceof LivingEntity livingEntity) {
                // Push away from the bomb
                Vec3 direction = new Vec3(livingEntity.getX() - getX(), livingEntity.getY() - getY(),
                        livingEntity.getZ() - getZ()).normalize().scale(0.4);
                livingEntity.push(direction.x, 0.15, direction.z);
            }
        }
    }

    /**
     * Only the bomb's own block is checked, and only water; lava and waterlogged neighbours are
     * not considered.
     */
    private boolean isInWaterCustom() {
        BlockPos pos = blockPosition();
        BlockState state = level().getBlockState(pos);
        FluidState fluidState = state.getFluidState();
        return fluidState.getType() == Fluids.WATER || fluidState.getType() == Fluids.FLOWING_WATER;
    }

    /**
     * 150 splash particles start on a shell 0.8 to 2.5 blocks from the bomb and move outward at
     * 0.6–1.1 per tick, minus 0.1 downward; then two water sounds play and the bomb is discarded
     * without any blast.
     */
    private void createWaterSplashEffect() {
        if (level() instanceof ServerLevel) {
            ServerLevel serverLevel = (ServerLevel) level();
            // Uses Math.random() rather than the level's random, unlike most of this entity's
            // effects.
            for (int i = 0; i < 150; i++) {
                double theta = Math.random() * 2.0 * Math.PI;
                double phi = Math.acos(2.0 * Math.random() - 1.0);
                double radius = 0.8 + Math.random() * 1.7;
                double x = getX() + radius * Math.sin(phi) * Math.cos(theta);
                double y = getY() + 0.1 + radius * Math.cos(phi);
                double z = getZ() + radius * Math.sin(phi) * Math.sin(theta);
                double expansionForce = 0.6 + Math.random() * 0.5;
                double vx = Math.sin(phi) * Math.cos(theta) * expansionForce;
                double vy = Math.cos(phi) * expansionForce;
                double vz = Math.sin(phi) * Math.sin(theta) * expansionForce;
                ParticleUtil.spawnLongDistanceParticles(serverLevel,
                        ModParticles.WATER_SPLASH_PARTICLE.get(), x, y, z, 1, vx, vy - 0.1, vz);
            }
            SoundUtil.playAt(level(), getX(), getY(), getZ(), SoundEvents.GENERIC_SPLASH, SoundSource.BLOCKS, 3.0f,
                    1.0f);
            SoundUtil.playAt(level(), getX(), getY(), getZ(), SoundEvents.WATER_AMBIENT, SoundSource.BLOCKS, 2.5f, 0.8f);
            discard();
        }
    }

    /**
     * Three independent chances per call, 1 in 20, 1 in 30 and 1 in 25, each adding a few smoke
     * puffs within a few blocks of the point.
     */
    private void addNuclearFalloutEffects(ServerLevel serverLevel, double x, double y, double z) {
        if (serverLevel.random.nextInt(20) == 0) {
            for (int i = 0; i < 3; i++) {
                ParticleUtil.spawnLongDistanceParticles(serverLevel,
                        ModParticles.SMOKE_PARTICLE.get(),
                        x + (serverLevel.random.nextDouble() - 0.5) * 3.0, y + serverLevel.random.nextDouble() * 2.0,
                        z + (serverLevel.random.nextDouble() - 0.5) * 3.0, 1, 0.0, 0.1, 0.0);
            }
        }
        if (serverLevel.random.nextInt(30) == 0) {
            for (int i = 0; i < 2; i++) {
                ParticleUtil.spawnLongDistanceParticles(serverLevel,
                        ModParticles.SMOKE_PARTICLE.get(),
                        x + (serverLevel.random.nextDouble() - 0.5) * 3.0, y + serverLevel.random.nextDouble() * 2.0,
                        z + (serverLevel.random.nextDouble() - 0.5) * 3.0, 1, 0.0, 0.1, 0.0);
            }
        }
        if (serverLevel.random.nextInt(25) == 0) {
            for (int i = 0; i < 2; i++) {
                ParticleUtil.spawnLongDistanceParticles(serverLevel,
                        ModParticles.SMOKE_PARTICLE.get(),
                        x + (serverLevel.random.nextDouble() - 0.5) * 4.0, y + serverLevel.random.nextDouble() * 3.0,
                        z + (serverLevel.random.nextDouble() - 0.5) * 4.0, 1, 0.0, 0.05, 0.0);
            }
        }
    }

    /**
     * With radius 1 and the distance check, only the four side neighbours at the same height and
     * the block below are considered; each turns dead with a 30% chance when resting on solid
     * ground or bedrock.
     */
    private void addPermanentNuclearFalloutTransformation(ServerLevel serverLevel, double x, double y, double z) {
        int radius = 1;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                for (int dy = -1; dy <= 0; dy++) {
                    double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
                    if (distance > radius) continue;
                    BlockPos pos = BlockPos.containing(x + dx, y + dy, z + dz);
                    if (dx == 0 && dy == 0 && dz == 0) continue;
                    BlockState state = serverLevel.getBlockState(pos);
                    if (state.getBlock() == Blocks.BEDROCK) continue;
                    BlockPos belowPos = pos.below();
                    BlockState belowState = serverLevel.getBlockState(belowPos);
                    // The check is on the block below; the block itself may be air, which
                    // getDeadBlockVariant() maps to dead dirt like any unknown block.
                    if ((belowState.isSolid() || belowState.getBlock() == Blocks.BEDROCK)
                            && Math.random() < 0.3) {
                        BlockState newState = getDeadBlockVariant(state);
                        serverLevel.setBlock(pos, newState, 3);
                    }
                }
            }
        }
    }

    /**
     * Detonates on contact with another bomb in flight and sets the other bomb off too
     */
    private void checkForBombCollisions() {
        // Looks for other bombs within a 2-block centre distance in a box inflated by 2; once this
        // bomb has exploded, the !hasExploded checks stop any further neighbour from being
        // handled.
        if (level().isClientSide() || hasExploded) return;
        AABB detectionBox = getBoundingBox().inflate(2.0);
        List<Entity> nearbyEntities = level().getEntities(this, detectionBox);
        for (Entity entity : nearbyEntities) {
            // A big bomb is marked as triggered, whether or not this bomb actually detonated.
            if (entity instanceof BigBomb && entity != this) {
                double distance = distanceTo(entity);
                if (distance < 2.0 && !hasExploded) {
                    // explode() may return without detonating; a small or nuclear bomb below is
                    // then left falling, not replaced.
                    explode();
                    ((BigBomb) entity).setTriggeredByBomb(true);
                }
                continue;
            }
            if (entity instanceof SmallBomb && entity != this) {
                double distance = distanceTo(entity);
                if (distance < 2.0 && !hasExploded) {
                    // The other bomb is replaced by a fresh copy marked as triggered by an
                    // explosion, keeping its position and motion, and the original is discarded.
                    explode();
                    // Held off far from the ground: the other bomb is left falling.
                    if (!hasExploded) continue;
                    SmallBomb smallBomb = (SmallBomb) entity;
                    ServerLevel serverLevel = (ServerLevel) level();
                    SmallBomb newSmallBomb = new SmallBomb(serverLevel, smallBomb.getX(), smallBomb.getY(),
                            smallBomb.getZ(), true);
                    newSmallBomb.setDeltaMovement(smallBomb.getDeltaMovement());
                    serverLevel.addFreshEntity(newSmallBomb);
                    smallBomb.discard();
                }
                continue;
            }
            if (entity instanceof NuclearBomb && entity != this) {
                double distance = distanceTo(entity);
                if (distance < 2.0 && !hasExploded) {
                    // A nuclear neighbour is replaced the same way, using the position constructor
                    // with fromExplosion true.
                    explode();
                    // Held off far from the ground: the other bomb is left falling.
                    if (!hasExploded) continue;
                    NuclearBomb nuclearBomb = (NuclearBomb) entity;
                    ServerLevel serverLevel = (ServerLevel) level();
                    NuclearBomb newNuclearBomb = new NuclearBomb(serverLevel, nuclearBomb.getX(),
                            nuclearBomb.getY(), nuclearBomb.getZ(), true);
                    newNuclearBomb.setDeltaMovement(nuclearBomb.getDeltaMovement());
                    serverLevel.addFreshEntity(newNuclearBomb);
                    nuclearBomb.discard();
                }
            }
        }
    }

    /**
     * On detonation the bomb first fixes the origin and checks for water, then carves the crater,
     * plays sounds and sends packets, starts the fire, fireball, burning and item clearing, and
     * finally raises the flags that tick() drives until the aftermath ends.
     */
    protected void explode() {
        // Returns on the client and after a first detonation, so tick() can call this every tick
        // without repeating the blast.
        if (level().isClientSide || hasExploded) return;
        // Non-ICBM bombs only detonate close to solid ground
        if (!(this instanceof ICBMEntity) && !isNearSolidGround()) {
            // Returning leaves hasExploded false, so the next tick's checks try again while the
            // bomb keeps falling.
            return;
        }
        // Set before any effect, so nothing below can lead back into a second detonation.
        hasExploded = true;
        BlockPos currentPos = blockPosition();
        // Heightmap plus one, minus one: the first free cell above the top solid block. Example:
        // bomb at y 70 over a top block at 63 gives 64.
        double groundY = findTerrainHeight(currentPos.getX(), currentPos.getY(), currentPos.getZ()) - 1.0;
        // Terrain more than 50 above or 100 below the bomb is ignored and the bomb's own Y is
        // used.
        if (groundY > currentPos.getY() + 50 || groundY < currentPos.getY() - 100) {
            groundY = currentPos.getY();
        }
        originPos = new BlockPos(currentPos.getX(), (int) groundY, currentPos.getZ());
        boolean isInWater = isInWaterCustom();
        // Checked after hasExploded and originPos are set, so a bomb in water only splashes and
        // discards itself; no crater, sound, flag or radiation follows.
        if (isInWater) {
            createWaterSplashEffect();
            return;
        }
        if (level() instanceof ServerLevel serverLevel) {
            // The crater computes its own centre from the bomb's block and the same terrain
            // lookup, so it matches originPos except where the fallback above replaced the ground
            // height.
            createHemisphericalCrater(serverLevel);
            // The same radius formula as createHemisphericalCrater(), so ejecta starts within the
            // crater being carved.
            int craterR = Math.max(20, (int) (75.0f * blastScale));
            spawnCraterEjecta(serverLevel, originPos, craterR);
        }

        // Detonation sounds, with delayed thunder rolls
        double boomX = getX();
        // The position is copied into locals so the delayed sounds play where the blast happened,
        // even after the entity is gone.
        double boomY = getY();
        double boomZ = getZ();
        Level lvl = level();
        SoundUtil.playAt(lvl, boomX, boomY, boomZ, SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.BLOCKS, 6.0f,
                1.6f);
        SoundUtil.playAt(lvl, boomX, boomY, boomZ, SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.BLOCKS, 8.0f, (1.0f + (lvl.random.nextFloat() - lvl.random.nextFloat()) * 0.2f) * 0.7f);
        SoundUtil.playAt(lvl, boomX, boomY, boomZ, SoundEvents.ENDER_DRAGON_GROWL, SoundSource.BLOCKS, 7.0f, 0.42f);
        if (lvl instanceof ServerLevel sl) {
            // Thunder and a deep growl follow 15 ticks later and a second thunder at 35 ticks,
            // through the project's scheduler.
            DelayedTaskScheduler.schedule(sl, 15L, () -> {
                SoundUtil.playAt(sl, boomX, boomY, boomZ, SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.BLOCKS,
                        9.0f, 0.45f);
                SoundUtil.playAt(sl, boomX, boomY, boomZ, SoundEvents.ENDER_DRAGON_GROWL, SoundSource.BLOCKS, 5.0f,
                        0.32f);
            });
            DelayedTaskScheduler.schedule(sl, 35L,
                    () -> SoundUtil.playAt(sl, boomX, boomY, boomZ, SoundEvents.LIGHTNING_BOLT_THUNDER,
                            SoundSource.BLOCKS, 6.0f, 0.3f));
        }

        if (level() instanceof ServerLevel serverLevel) {
            FlashEffectPacket flashPacket = FlashEffectPacket.createNuclearFlash(getX(), getY(), getZ());
            // Sent to every client regardless of distance; the client side decides how to show the
            // flash and shockwave.
            ModNetwork.sendToAllClients(flashPacket);
            ShockwaveTriggerPacket shockPacket = new ShockwaveTriggerPacket(getX(), getY(), getZ(), 1.0f);
            ModNetwork.sendToAllClients(shockPacket);
            // Fire, fireball and entity burning are centred on the bomb's block, not on originPos.
            setBlocksOnFire(serverLevel);
            spawnDetonationFireball(serverLevel);
            igniteEntities(serverLevel);
            killNearbyItems(serverLevel);
            shockwaveActive = true;
            shockwaveTicks = 0;
            double itemSuppressRadius = 624.0;
            // Item drops within 624 blocks are suppressed for 1200 ticks, so blocks broken by the
            // wave do not flood the world with items.
            ExplosionItemSuppressor.register(serverLevel, getX(), getY(), getZ(), itemSuppressRadius, 1200);
            soundPropagationActive = true;
            soundPropagationTicks = 0;
            // Emptied so this detonation starts with no player already heard or shaken.
            playersReachedBySound.clear();
            playersShakenByTransparentWave.clear();
            transparentShockwaveActive = true;
            transparentShockwaveTicks = 0;
            darkCircleActive = true;
            darkCircleTicks = 0;
            falloutActive = true;
            falloutTicks = 0;
            // A long-lived radiation source at the origin: strength 900 for 24000 ticks, separate
            // from the short fallout sources.
            RadiationManager.addRadiationSource(serverLevel, originPos, 900.0, 24000);
            setNoGravity(true);
            // The bomb stays at the detonation point for the rest of its life; effects that use
            // getX() rather than originPos, such as item clearing and shakes, are centred here.
            setDeltaMovement(Vec3.ZERO);
            // Resets the cloud geometry before the flag is raised, so the first animation tick
            // measures the base and starts from the ground.
            createDefconMushroomCloud(serverLevel);
            mushroomCloudActive = true;
            mushroomCloudTicks = 0;
            createMultiBlockEntities(serverLevel);
            boolean isPotato = Config.qualityMode == Config.QualityMode.POTATO;
            // Spark burst in all directions
            if (Config.enableSparks) {
                // Sparks in all directions at 3 to 7 speed; vertical speed is halved and lifted by
                // 0.8 so most fly upward, and they start up to 5 blocks from the bomb.
                int sparkCount = isPotato ? 200 : 400;
                for (int i = 0; i < sparkCount; i++) {
                    double theta = serverLevel.random.nextDouble() * 2.0 * Math.PI;
                    double phi = Math.acos(2.0 * serverLevel.random.nextDouble() - 1.0);
                    double speed = 3.0 + serverLevel.random.nextDouble() * 4.0;
                    double vx = Math.sin(phi) * Math.cos(theta) * speed;
                    double vy = Math.sin(phi) * Math.sin(theta) * speed * 0.5 + 0.8;
                    double vz = Math.cos(phi) * speed;
                    double r = serverLevel.random.nextDouble() * 5.0;
                    double sx = getX() + Math.sin(phi) * Math.cos(theta) * r;
                    double sy = getY() + Math.sin(phi) * Math.sin(theta) * r * 0.5 + 2.0;
                    double sz = getZ() + Math.cos(phi) * r;
                    ParticleUtil.spawnLongDistanceParticles(serverLevel,
                            ModParticles.SPARK_PARTICLE.get(), sx, sy, sz, 1, vx, vy, vz);
                }
            }
            // Rising embers around the blast
            if (Config.enableEmbers) {
                // Embers start in a ring 8 to 28 blocks out, up to 9 above, and rise at 0.15–0.5
                // with slight sideways drift.
                int emberCount = isPotato ? 100 : 200;
                for (int i = 0; i < emberCount; i++) {
                    double angle = serverLevel.random.nextDouble() * 2.0 * Math.PI;
                    double dist = 8.0 + serverLevel.random.nextDouble() * 20.0;
                    double sx = getX() + Math.cos(angle) * dist;
                    double sy = getY() + 1.0 + serverLevel.random.nextDouble() * 8.0;
                    double sz = getZ() + Math.sin(angle) * dist;
                    double vx = (serverLevel.random.nextDouble() - 0.5) * 0.12;
                    double vy = 0.15 + serverLevel.random.nextDouble() * 0.35;
                    double vz = (serverLevel.random.nextDouble() - 0.5) * 0.12;
                    ParticleUtil.spawnLongDistanceParticles(serverLevel,
                            ModParticles.EMBER_PARTICLE.get(), sx, sy, sz, 1, vx, vy, vz);
                }
            }
        }
    }

    private void killNearbyItems(ServerLevel serverLevel) {
        // A 40 × 20 × 40 box around the bomb; tick() also calls this every tick after detonation,
        // clearing items as soon as they enter the blast centre.
        AABB itemKillBox = new AABB(getX() - 20.0, getY() - 10.0, getZ() - 20.0, getX() + 20.0, getY() + 10.0,
                getZ() + 20.0);
        List<ItemEntity> items = serverLevel.getEntitiesOfClass(ItemEntity.class, itemKillBox);
        for (ItemEntity item : items) {
            item.discard();
        }
    }

    /**
     * Fifteen smoke-trail entities at evenly spaced angles; pitch lies in 0..π, so sin(pitch) is
     * never negative and no trail starts moving downward.
     */
    private void createSmokeTrails(ServerLevel serverLevel) {
        int trailCount = 15;
        for (int i = 0; i < trailCount; i++) {
            double angle = 2 * Math.PI * i / trailCount;
            double pitch = Math.acos(2.0 * Math.random() - 1.0);
            double vx = Math.sin(pitch) * Math.cos(angle);
            double vy = Math.sin(pitch);
            double vz = Math.cos(pitch) * Math.sin(angle);
            double speed = 1.5 + serverLevel.random.nextDouble() * 1.0;
            vx *= speed;
            vy *= speed;
            vz *= speed;
            SmokeTrail smokeTrail = new SmokeTrail(serverLevel, getX(), getY(), getZ());
            smokeTrail.setNuclear(true);
            smokeTrail.shoot(vx, vy, vz, 1.0f, 0.0f);
            // Set after shoot(), jittering each start point by up to a quarter block so trails do
            // not share a point.
            smokeTrail.setPos(getX() + (serverLevel.random.nextDouble() - 0.5) * 0.5,
                    getY() + (serverLevel.random.nextDouble() - 0.5) * 0.5,
                    getZ() + (serverLevel.random.nextDouble() - 0.5) * 0.5);
            serverLevel.addFreshEntity(smokeTrail);
        }
    }

    /**
     * Rips block clusters out near ground zero and throws them outward as MultiBlockEntities
     */
    private void createMultiBlockEntities(ServerLevel serverLevel) {
        // Falls back to the bomb's block when originPos is missing; explode() always sets
        // originPos before calling this.
        BlockPos origin = originPos;
        if (origin == null) {
            origin = blockPosition();
        }
        int clusterCount = 8;
        int maxBlocksPerCluster = 15;
        // Eight clusters taken 5 to 20 blocks from the origin and up to 5 blocks above or below,
        // each holding up to 15 blocks; spots with no cluster are skipped.
        for (int i = 0; i < clusterCount; i++) {
            double angle = Math.random() * 2.0 * Math.PI;
            double distance = 5.0 + Math.random() * 15.0;
            double height = -5.0 + Math.random() * 10.0;
            BlockPos clusterCenter = new BlockPos((int) (origin.getX() + distance * Math.cos(angle)),
                    (int) (origin.getY() + height), (int) (origin.getZ() + distance * Math.sin(angle)));
            BlockClusterUtil.ClusterData clusterData = BlockClusterUtil.collectBlockCluster(serverLevel, clusterCenter,
                    maxBlocksPerCluster);
            if (clusterData == null || clusterData.getBlocks().isEmpty()) continue;
            double centerX = origin.getX() + 0.5;
            double centerY = origin.getY() + 0.5;
            double centerZ = origin.getZ() + 0.5;
            // Outward direction from the origin
            double x = clusterCenter.getX() - origin.getX();
            double y = clusterCenter.getY() - origin.getY();
            double z = clusterCenter.getZ() - origin.getZ();
            // Direction is the 3D vector from the origin to the cluster, normalised and scaled to
            // 1.5; a cluster exactly at the origin keeps a zero vector.
            double length = Math.sqrt(x * x + y * y + z * z);
            if (length > 0.0) {
                x /= length;
                y /= length;
                z /= length;
            }
            double velocityScale = 1.5;
            x *= velocityScale;
            y *= velocityScale;
            z *= velocityScale;
            for (Map.Entry<BlockPos, BlockState> entry : clusterData.getBlocks().entrySet()) {
                BlockPos relativePos = entry.getKey();
                BlockPos realPos = clusterCenter.offset(relativePos);
                // Blocks are removed from the world without the moving flag; bedrock entries stay
                // in the world.
                if (!entry.getValue().is(Blocks.BEDROCK)) {
                    serverLevel.removeBlock(realPos, false);
                }
            }
            MultiBlockEntity multiBlockEntity = new MultiBlockEntity(ModEntities.MULTI_BLOCK.get(), serverLevel);
            // Every cluster entity starts at the crater centre, not where its blocks were taken
            // from.
            multiBlockEntity.setPos(centerX, centerY, centerZ);
            multiBlockEntity.setBlocks(clusterData.getBlocks(), clusterData.getCenterOffset());
            // The same random offset is added to x and z, so the spread runs along the diagonal;
            // upward jitter is 0 to 0.3.
            double randomHorizontal = (serverLevel.random.nextDouble() - 0.5) * 0.5;
            double randomVertical = serverLevel.random.nextDouble() * 0.3;
            multiBlockEntity.setDeltaMovement(x + randomHorizontal, y + randomVertical, z + randomHorizontal);
            serverLevel.addFreshEntity(multiBlockEntity);
        }
    }

    /**
     * Only resets fields; the particles come from animateDefconMushroomCloud() on the following
     * ticks. The base of −1 forces a fresh measurement on the first tick.
     */
    private void createDefconMushroomCloud(ServerLevel serverLevel) {
        currentCloudHeight = 0.0;
        stemHeight = 1.0;
        neckConeVisible = false;
        neckConeMaxY = 70.0;
        mushroomBaseY = -1.0;
    }

    /**
     * Rising phase: the cloud climbs to MAX_CLOUD_HEIGHT; resting phase: it stays
     * in place and fades out near the end of its life.
     */
    private void animateDefconMushroomCloud() {
        // The cloud ends on tick 2200; clearing inRestingPhase means a later cloud on this entity
        // would start rising again.
        mushroomCloudTicks++;
        if (mushroomCloudTicks >= MUSHROOM_CLOUD_VISIBLE_LIFE) {
            mushroomCloudActive = false;
            mushroomCloudTicks = 0;
            inRestingPhase = false;
            return;
        }
        if (level() instanceof ServerLevel serverLevel) {
            BlockPos origin = originPos != null ? originPos : blockPosition();
            // Re-measure the base while the crater is still being carved
            if (mushroomBaseY < 0.0 || mushroomCloudTicks <= 12) {
                // The crater bands are scheduled with delays 0 to 7, so re-measuring through tick
                // 12 lets the stem base settle onto the finished crater floor.
                mushroomBaseY = findSurfaceHeightAfterCratering(serverLevel, origin) + 0.5;
            }
            double baseY = mushroomBaseY;
            double centerX = origin.getX() + 0.5;
            double centerZ = origin.getZ() + 0.5;
            if (!inRestingPhase) {
                if (currentCloudHeight < MAX_CLOUD_HEIGHT) {
                    // 7.5 blocks per second is 0.375 per tick, so the cap reaches 250 after 667
                    // ticks; the stem stays 55 blocks shorter than the cap, for example 45 at a
                    // cap height of 100.
                    double risePerTick = RISE_SPEED / 20.0;
                    currentCloudHeight += risePerTick;
                    stemHeight = Math.max(1.0, currentCloudHeight - 55.0);
                    if (neckConeVisible) {
                        neckConeMaxY += risePerTick / 5.0;
                    }
                } else {
                    // The tick that finds the cap at full height switches to resting, and from the
                    // next tick on the cloud is drawn in its resting form.
                    inRestingPhase = true;
                }
                // At tick 600 the cap is about 225 blocks up; from then the neck cone shows and
                // its slice limit grows with the rise.
                if (mushroomCloudTicks == 600) {
                    neckConeVisible = true;
                }
            }
            double cloudY = baseY + currentCloudHeight;
            if (inRestingPhase) {
                if (mushroomCloudTicks % 2 == 0) {
                    double pd = Config.particleDensityMultiplier;
                    int left = MUSHROOM_CLOUD_VISIBLE_LIFE - mushroomCloudTicks;
                    // fade stays 1 until the last 260 ticks, then drops linearly: with 130 ticks
                    // left it is 0.5, and each group then gets 28 × 0.5 = 14 particles at density
                    // 1.
                    float fade = left >= MUSHROOM_CLOUD_FADE_TICKS ? 1.0f : Math.max(0.0f, left / (float) MUSHROOM_CLOUD_FADE_TICKS);
                    float s = fade * (float) pd;
                    spawnDefconCoreCloud(serverLevel, centerX, cloudY, centerZ, (int) (28.0f * s));
                    spawnDefconSecondaryCloud(serverLevel, centerX, cloudY, centerZ, (int) (28.0f * s));
                    spawnDefconTertiaryCloud(serverLevel, centerX, cloudY, centerZ, (int) (28.0f * s));
                    spawnDefconQuaternaryCloud(serverLevel, centerX, cloudY - 12.0, centerZ, (int) (28.0f * s));
                    spawnDefconCoreNeck(serverLevel, centerX, cloudY - 60.0, centerZ, (int) (28.0f * s));
                    // cloudY − currentCloudHeight is the base height, so the stem, torus and bulge
                    // stay anchored on the ground while the cap is at full height.
                    spawnDefconStem(serverLevel, centerX, cloudY - currentCloudHeight, centerZ, (int) (36.0f * s));
                    spawnDefconStemTorus(serverLevel, centerX, cloudY - currentCloudHeight, centerZ, (int) (20.0f * s));
                    spawnDefconLowerStemBulge(serverLevel, centerX, cloudY - currentCloudHeight, centerZ,
                            (int) (44.0f * s));
                }
                // The rising-phase extras below, the neck cone and the ground smoke, are not drawn
                // once resting.
                return;
            }
            double pd = Config.particleDensityMultiplier;
            // Each cap layer gets at least 10 particles per tick, 16 at density 1.
            int shell = Math.max(10, (int) (16.0 * pd));
            spawnDefconCoreCloud(serverLevel, centerX, cloudY, centerZ, shell);
            spawnDefconSecondaryCloud(serverLevel, centerX, cloudY, centerZ, shell);
            spawnDefconTertiaryCloud(serverLevel, centerX, cloudY, centerZ, shell);
            spawnDefconQuaternaryCloud(serverLevel, centerX, cloudY - 12.0, centerZ, shell);
            spawnDefconCoreNeck(serverLevel, centerX, cloudY - 60.0, centerZ, shell);
            if (neckConeVisible) {
                // The cone is centred 90 blocks below the cap and drawn with at least 5 particles.
                spawnDefconNeckCone(serverLevel, centerX, cloudY - 90.0, centerZ, Math.max(5, (int) (8.0 * pd)));
            }
            spawnDefconStem(serverLevel, centerX, baseY, centerZ, Math.max(16, (int) (26.0 * pd)));
            spawnDefconStemTorus(serverLevel, centerX, baseY, centerZ, Math.max(6, (int) (10.0 * pd)));
            spawnDefconLowerStemBulge(serverLevel, centerX, baseY, centerZ, Math.max(18, (int) (30.0 * pd)));
            // Ground smoke every 6 ticks and the base billow every 4, only while the cloud is
            // rising.
            if (mushroomCloudTicks % 6 == 0) {
                spawnGroundSmokeLayer(serverLevel, centerX, baseY, centerZ);
            }
            if (mushroomCloudTicks % 4 == 0) {
                spawnBaseSmokeBillow(serverLevel, centerX, baseY, centerZ);
            }
        }
    }

    /**
     * Smoke spread evenly over a 28-block disc and up to 25 blocks above the base, moving outward
     * and upward; about 35% of puffs add fire smoke.
     */
    private void spawnBaseSmokeBillow(ServerLevel serverLevel, double cx, double baseY, double cz) {
        boolean isPotato = Config.qualityMode == Config.QualityMode.POTATO;
        double pd = Config.particleDensityMultiplier;
        int count = Math.max(1, (int) ((isPotato ? 16 : 30) * pd));
        for (int i = 0; i < count; i++) {
            double angle = serverLevel.random.nextDouble() * 2.0 * Math.PI;
            double dist = Math.sqrt(serverLevel.random.nextDouble()) * 28.0;
            double x = cx + Math.cos(angle) * dist;
            double z = cz + Math.sin(angle) * dist;
            double y = baseY + serverLevel.random.nextDouble() * 25.0;
            double speed = 0.05 + serverLevel.random.nextDouble() * 0.1;
            double vx = Math.cos(angle) * speed;
            double vz = Math.sin(angle) * speed;
            double vy = 0.06 + serverLevel.random.nextDouble() * 0.1;
            ParticleUtil.spawnLongDistanceParticles(serverLevel,
                    ModParticles.SMOKE_BIG_PARTICLE.get(), x, y, z, 1, vx, vy, vz);
            if (serverLevel.random.nextFloat() < 0.35f) {
                ParticleUtil.spawnLongDistanceParticles(serverLevel,
                        ModParticles.FIRE_SMOKE_PARTICLE.get(), x, y + 0.5, z, 1, vx * 0.7,
                        vy * 0.8, vz * 0.7);
            }
        }
    }

    /**
     * The spread radius tracks the cloud as 0.6 of its height, capped at 120: a 100-block cloud
     * spreads smoke out to 60 blocks.
     */
    private void spawnGroundSmokeLayer(ServerLevel serverLevel, double cx, double baseY, double cz) {
        double maxRadius = 120.0;
        double currentRadius = Math.min(maxRadius, currentCloudHeight * 0.6);
        int smokeCount = 18;
        for (int i = 0; i < smokeCount; i++) {
            double angle = serverLevel.random.nextDouble() * 2.0 * Math.PI;
            double dist = serverLevel.random.nextDouble() * currentRadius;
            double x = cx + Math.cos(angle) * dist;
            double z = cz + Math.sin(angle) * dist;
            double y = baseY + serverLevel.random.nextDouble() * 3.0;
            double speed = 0.08 + serverLevel.random.nextDouble() * 0.12;
            double vx = Math.cos(angle) * speed;
            double vz = Math.sin(angle) * speed;
            double vy = 0.02 + serverLevel.random.nextDouble() * 0.04;
            ParticleUtil.spawnLongDistanceParticles(serverLevel,
                    ModParticles.SMOKE_BIG_PARTICLE.get(), x, y, z, 1, vx, vy, vz);
        }
        // The outer ring appears once the spread radius passes 20, a cloud height of about 33, and
        // puts 15 larger puffs in the outer 30% of the radius.
        if (currentRadius > 20.0) {
            int ringCount = 15;
            for (int i = 0; i < ringCount; i++) {
                double angle = serverLevel.random.nextDouble() * 2.0 * Math.PI;
                double dist = currentRadius * (0.7 + serverLevel.random.nextDouble() * 0.3);
                double x = cx + Math.cos(angle) * dist;
                double z = cz + Math.sin(angle) * dist;
                double y = baseY + serverLevel.random.nextDouble() * 5.0;
                double speed = 0.1 + serverLevel.random.nextDouble() * 0.15;
                double vx = Math.cos(angle) * speed;
                double vz = Math.sin(angle) * speed;
                ParticleUtil.spawnLongDistanceParticles(serverLevel,
                        ModParticles.SMOKE3_BIG_PARTICLE.get(), x, y, z, 1, vx, 0.01, vz);
            }
        }
    }

    /**
     * Stops when at least 20 smoke trails (8 on POTATO) are already in the large box around the
     * cloud; otherwise launches one or two at 40° to 74° from 20 to 40 blocks below the cloud
     * height.
     */
    private void spawnRisingCloudEjectaTrails(ServerLevel serverLevel, double cx, double cy, double cz) {
        boolean isPotato = Config.qualityMode == Config.QualityMode.POTATO;
        int maxLive = isPotato ? 8 : 20;
        AABB near = new AABB(cx - 160.0, cy - 260.0, cz - 160.0, cx + 160.0, cy + 60.0, cz + 160.0);
        if (serverLevel.getEntitiesOfClass(SmokeTrail.class, near).size() >= maxLive) {
            return;
        }
        int jets = isPotato ? 1 : 2;
        for (int i = 0; i < jets; i++) {
            double angle = serverLevel.random.nextDouble() * 2.0 * Math.PI;
            double elev = Math.toRadians(40 + serverLevel.random.nextInt(35));
            double hSpeed = Math.cos(elev) * (1.6 + serverLevel.random.nextDouble() * 1.8);
            double vSpeed = Math.sin(elev) * (2.0 + serverLevel.random.nextDouble() * 1.6);
            double vx = Math.cos(angle) * hSpeed;
            double vy = vSpeed;
            double vz = Math.sin(angle) * hSpeed;
            double sy = cy - 20.0 - serverLevel.random.nextDouble() * 20.0;
            SmokeTrail trail = new SmokeTrail(serverLevel, cx, sy, cz);
            trail.setUseMushroomParticle(true);
            trail.setTargetRiseHeight(50.0);
            trail.shoot(vx, vy, vz, 1.0f, 0.0f);
            serverLevel.addFreshEntity(trail);
        }
    }

    /**
     * A filled ellipsoid 44 blocks wide and 26 tall; the cube root of a uniform value spreads
     * points evenly through the volume, and acos spreads directions evenly over the sphere.
     */
    private void spawnDefconCoreCloud(ServerLevel serverLevel, double cx, double cy, double cz, int count) {
        double xzR = 44.0;
        double yR = 26.0;
        for (int i = 0; i < count; i++) {
            // Filled ellipsoid sample
            double r = Math.cbrt(serverLevel.random.nextDouble());
            double theta = serverLevel.random.nextDouble() * 2.0 * Math.PI;
            double phi = Math.acos(2.0 * serverLevel.random.nextDouble() - 1.0);
            double sp = r * Math.sin(phi);
            double x = sp * Math.cos(theta) * xzR;
            double y = r * Math.cos(phi) * yR;
            double z = sp * Math.sin(theta) * xzR;
            ParticleUtil.spawnLongDistanceParticles(serverLevel,
                    ModParticles.MUSHROOM_CLOUD_STEM_PARTICLE.get(), cx + x, cy + y, cz + z, 1,
                    0.0, 1.0, 0.0);
        }
    }

    // Ellipsoid cloud layer: filled volume or surface shell only
    private void spawnDefconSurfaceCloud(ServerLevel serverLevel, double cx, double cy, double cz, int count,
            double xzR, double yR, double vy, boolean filled) {
        // filled uses the cube-root radius for an even fill; otherwise every point lies on the
        // ellipsoid's surface.
        for (int i = 0; i < count; i++) {
            double theta = serverLevel.random.nextDouble() * 2.0 * Math.PI;
            double phi = Math.acos(2.0 * serverLevel.random.nextDouble() - 1.0);
            double rr = filled ? Math.cbrt(serverLevel.random.nextDouble()) : 1.0;
            double x = rr * Math.sin(phi) * Math.cos(theta) * xzR;
            double y = rr * Math.cos(phi) * yR;
            double z = rr * Math.sin(phi) * Math.sin(theta) * xzR;
            ParticleUtil.spawnLongDistanceParticles(serverLevel,
                    ModParticles.MUSHROOM_CLOUD_CAP_PARTICLE.get(), cx + x, cy + y, cz + z, 1, 0.0,
                    vy, 0.0);
        }
    }

    /**
     * Layers grow outward: 60 × 28 filled, then 80 × 34 filled, then a 104 × 34 surface shell
     * drifting slightly downward.
     */
    private void spawnDefconSecondaryCloud(ServerLevel serverLevel, double cx, double cy, double cz, int count) {
        spawnDefconSurfaceCloud(serverLevel, cx, cy, cz, count, 60.0, 28.0, 0.8, true);
    }

    private void spawnDefconTertiaryCloud(ServerLevel serverLevel, double cx, double cy, double cz, int count) {
        spawnDefconSurfaceCloud(serverLevel, cx, cy, cz, count, 80.0, 34.0, 0.6, true);
    }

    private void spawnDefconQuaternaryCloud(ServerLevel serverLevel, double cx, double cy, double cz, int count) {
        spawnDefconSurfaceCloud(serverLevel, cx, cy, cz, count, 104.0, 34.0, -0.12, false);
    }

    /**
     * Points 30 to 60 blocks from the centre, flattened vertically; phi is uniform rather than
     * acos-spread, so points lean toward the poles.
     */
    private void spawnAmbientSmoke(ServerLevel serverLevel, double cx, double cy, double cz, int count) {
        for (int i = 0; i < count; i++) {
            double theta = serverLevel.random.nextDouble() * 2.0 * Math.PI;
            double phi = serverLevel.random.nextDouble() * Math.PI;
            double dist = 30.0 + serverLevel.random.nextDouble() * 30.0;
            double x = dist * Math.sin(phi) * Math.cos(theta);
            double y = dist * Math.cos(phi) * 0.6;
            double z = dist * Math.sin(phi) * Math.sin(theta);
            double vx = (serverLevel.random.nextDouble() - 0.5) * 0.02;
            double vy = (serverLevel.random.nextDouble() - 0.5) * 0.015;
            double vz = (serverLevel.random.nextDouble() - 0.5) * 0.02;
            ParticleUtil.spawnLongDistanceParticles(serverLevel, ModParticles.SMOKE_PARTICLE.get(),
                    cx + x, cy + y, cz + z, 1, vx, vy, vz);
        }
    }

    /**
     * acos of a value in 0..1 keeps phi within 0..π/2, so every trail starts in the upper half;
     * speed runs along the point's own outward direction.
     */
    private void spawnExplosionTrails(ServerLevel serverLevel, double cx, double cy, double cz, int count) {
        for (int i = 0; i < count; i++) {
            double theta = serverLevel.random.nextDouble() * 2.0 * Math.PI;
            double phi = Math.acos(serverLevel.random.nextDouble());
            double radius = 42.0 + serverLevel.random.nextDouble() * 12.0;
            double x = radius * Math.sin(phi) * Math.cos(theta);
            double y = radius * Math.cos(phi) * 0.5;
            double z = radius * Math.sin(phi) * Math.sin(theta);
            double speed = 0.04 + serverLevel.random.nextDouble() * 0.08;
            double vx = x / radius * speed;
            double vy = y / radius * speed * 0.4 + 0.02;
            double vz = z / radius * speed;
            ParticleUtil.spawnLongDistanceParticles(serverLevel,
                    ModParticles.EXPLOSION_SMOKE_PARTICLE.get(), cx + x, cy + y, cz + z, 1, vx, vy,
                    vz);
        }
    }

    /**
     * A 30-block-radius cylinder 60 blocks tall; the radius is taken linearly rather than
     * square-rooted, so points bunch toward the axis.
     */
    private void spawnDefconCoreNeck(ServerLevel serverLevel, double cx, double cy, double cz, int count) {
        double radiusX = 30.0;
        double radiusZ = 30.0;
        double height = 60.0;
        for (int i = 0; i < count; i++) {
            double theta = serverLevel.random.nextDouble() * 2.0 * Math.PI;
            double r = serverLevel.random.nextDouble();
            double h = serverLevel.random.nextDouble() * height;
            double x = r * radiusX * Math.cos(theta);
            double z = r * radiusZ * Math.sin(theta);
            ParticleUtil.spawnLongDistanceParticles(serverLevel,
                    ModParticles.MUSHROOM_CLOUD_STEM_PARTICLE.get(), cx + x, cy + h, cz + z, 1,
                    0.0, -1.2, 0.0);
        }
    }

    /**
     * An ellipsoid 40 wide and 70 tall, of which only the slice from y −15 up to neckConeMaxY is
     * drawn; samples outside the slice are dropped, so fewer than count appear.
     */
    private void spawnDefconNeckCone(ServerLevel serverLevel, double cx, double cy, double cz, int count) {
        for (int i = 0; i < count; i++) {
            double r = Math.cbrt(serverLevel.random.nextDouble());
            double theta = serverLevel.random.nextDouble() * 2.0 * Math.PI;
            double phi = Math.acos(2.0 * serverLevel.random.nextDouble() - 1.0);
            double x = r * Math.sin(phi) * Math.cos(theta) * 40.0;
            double y = r * Math.cos(phi) * 70.0;
            double z = r * Math.sin(phi) * Math.sin(theta) * 40.0;
            // Only the slice between -15 and the current neck height is shown
            if (y >= -15.0 && y <= neckConeMaxY) {
                double radialX = x / 40.0 * 0.15;
                double radialZ = z / 40.0 * 0.15;
                ParticleUtil.spawnLongDistanceParticles(serverLevel,
                        ModParticles.MUSHROOM_CLOUD_STEM_PARTICLE.get(), cx + x, cy + y, cz + z, 1,
                        radialX, -0.06, radialZ);
            }
        }
    }

    /**
     * The stem is a 27-block disc from the base up to stemHeight. The count scales with height,
     * clamped to 0.3..1.7 times: a 60-block stem gives 26 × 0.5 = 13, the full 195-block stem
     * about 1.6 times.
     */
    private void spawnDefconStem(ServerLevel serverLevel, double cx, double baseY, double cz, int count) {
        double sh = Math.max(1.0, stemHeight);
        double radiusX = 27.0;
        double radiusZ = 27.0;
        // Scale particle count with stem height
        count = (int) Math.ceil(count * Math.min(1.7, Math.max(0.3, sh / 120.0)));
        for (int i = 0; i < count; i++) {
            double theta = serverLevel.random.nextDouble() * 2.0 * Math.PI;
            double r = Math.sqrt(serverLevel.random.nextDouble());
            double h = serverLevel.random.nextDouble() * sh;
            double x = r * radiusX * Math.cos(theta);
            double z = r * radiusZ * Math.sin(theta);
            ParticleUtil.spawnLongDistanceParticles(serverLevel,
                    ModParticles.MUSHROOM_CLOUD_CAP_PARTICLE.get(), cx + x, baseY + h, cz + z, 1,
                    0.0, 1.0, 0.0);
        }
    }

    /**
     * A ring of radius 52 with a 9-block tube, placed 80% up the stem but never more than 170
     * above the base: a 195-block stem puts it at 156.
     */
    private void spawnDefconStemTorus(ServerLevel serverLevel, double cx, double baseY, double cz, int count) {
        double sh = Math.max(1.0, stemHeight);
        if (sh < 50.0) {
            return;
        }
        double ringY = baseY + Math.min(sh * 0.8, 170.0);
        double R = 52.0;
        double tube = 9.0;
        for (int i = 0; i < count; i++) {
            double u = serverLevel.random.nextDouble() * 2.0 * Math.PI;
            double v = serverLevel.random.nextDouble() * 2.0 * Math.PI;
            double rr = R + Math.cos(v) * tube;
            double x = Math.cos(u) * rr;
            double z = Math.sin(u) * rr;
            double y = Math.sin(v) * tube * 0.7;
            ParticleUtil.spawnLongDistanceParticles(serverLevel,
                    ModParticles.MUSHROOM_CLOUD_CAP_PARTICLE.get(), cx + x, ringY + y, cz + z, 1,
                    Math.cos(u) * 0.02, 0.0, Math.sin(u) * 0.02);
        }
    }

    /**
     * Points lie between 2% and 70% of the stem height (capped at 145); the radius tapers from 44
     * at the bottom to 27 at the top, and each point lies 35% to 100% of the way out. A 100-block
     * stem gives a bulge from 2 to 70.
     */
    private void spawnDefconLowerStemBulge(ServerLevel serverLevel, double cx, double baseY, double cz, int count) {
        double sh = Math.max(1.0, stemHeight);
        if (sh < 35.0) {
            return;
        }
        double yMin = sh * 0.02;
        double yMax = Math.min(sh * 0.7, 145.0);
        double hRange = Math.max(1.0, yMax - yMin);
        for (int i = 0; i < count; i++) {
            double theta = serverLevel.random.nextDouble() * 2.0 * Math.PI;
            double h = yMin + serverLevel.random.nextDouble() * hRange;
            double local = (h - yMin) / hRange;
            // Radius tapers from 44 at the bottom to 27 at the top
            double radius = 44.0 - 17.0 * local;
            double fill = serverLevel.random.nextDouble();
            double r = radius * (0.35 + 0.65 * Math.sqrt(fill));
            double x = r * Math.cos(theta);
            double z = r * Math.sin(theta);
            ParticleUtil.spawnLongDistanceParticles(serverLevel,
                    ModParticles.MUSHROOM_CLOUD_CAP_PARTICLE.get(), cx + x, baseY + h, cz + z, 1,
                    x / radius * 0.035, 0.055, z / radius * 0.035);
        }
    }

    /**
     * Stops at 24 live smoke trails in the box around the cap; otherwise launches two or three, 20
     * to 60 blocks from the centre and 10 to 40 above the given height.
     */
    private void spawnSmokeTrailsFromCap(ServerLevel serverLevel, double cx, double cy, double cz) {
        AABB trailBox = new AABB(cx - 160.0, cy - 280.0, cz - 160.0, cx + 160.0, cy + 80.0, cz + 160.0);
        if (serverLevel.getEntitiesOfClass(SmokeTrail.class, trailBox).size() >= 24) {
            return;
        }
        int trailCount = 2 + serverLevel.random.nextInt(2);
        for (int i = 0; i < trailCount; i++) {
            double angle = serverLevel.random.nextDouble() * 2.0 * Math.PI;
            double pitch = 0.35 + serverLevel.random.nextDouble() * 0.7;
            double vx = Math.cos(angle) * Math.cos(pitch);
            double vy = Math.sin(pitch) * 0.8;
            double vz = Math.sin(angle) * Math.cos(pitch);
            double speed = 1.5 + serverLevel.random.nextDouble() * 1.5;
            vx *= speed;
            vy *= speed;
            vz *= speed;
            double spawnAngle = serverLevel.random.nextDouble() * 2.0 * Math.PI;
            double spawnRadius = 20.0 + serverLevel.random.nextDouble() * 40.0;
            double spawnX = cx + Math.cos(spawnAngle) * spawnRadius;
            double spawnZ = cz + Math.sin(spawnAngle) * spawnRadius;
            SmokeTrail smokeTrail = new SmokeTrail(serverLevel, spawnX,
                    cy + 10.0 + serverLevel.random.nextDouble() * 30.0, spawnZ);
            smokeTrail.setNuclear(true);
            smokeTrail.shoot(vx, vy, vz, 1.0f, 0.0f);
            serverLevel.addFreshEntity(smokeTrail);
        }
    }

    /**
     * Adds a radiation source at full intensity for 12000 ticks and passes one tenth and one
     * twentieth of the intensity to the area contamination and fallout-area helpers.
     */
    private void createEnvironmentalEffects(ServerLevel serverLevel, BlockPos origin, double intensity) {
        RadiationManager.addRadiationSource(serverLevel, origin, intensity, 12000);
        EnvironmentalTransformer.contaminateArea(origin, serverLevel, intensity * 0.1);
        NuclearBiomeFeatures.createNuclearFalloutArea(origin, serverLevel, intensity * 0.05);
    }

    /**
     * Read by other code to tell bombs set off by another bomb apart from thrown or placed ones.
     */
    public boolean wasTriggeredByBomb() {
        return triggeredByBomb;
    }

    public void setTriggeredByBomb(boolean triggeredByBomb) {
        this.triggeredByBomb = triggeredByBomb;
    }

    /**
     * Samples random points in a flattened sphere around the bomb and sets fire on
     * flammable blocks (and on any solid block close to the center)
     */
    private void setBlocksOnFire(ServerLevel serverLevel) {
        // 2000 samples spread evenly through a sphere of radius 100, flattened by half vertically,
        // around the bomb's own block.
        BlockPos origin = blockPosition();
        int fireRadius = 100;
        int sampleCount = 2000;
        for (int i = 0; i < sampleCount; i++) {
            double theta = serverLevel.random.nextDouble() * 2.0 * Math.PI;
            double phi = Math.acos(2.0 * serverLevel.random.nextDouble() - 1.0);
            double r = Math.cbrt(serverLevel.random.nextDouble()) * fireRadius;
            int dx = (int) Math.round(r * Math.sin(phi) * Math.cos(theta));
            int dy = (int) Math.round(r * Math.cos(phi) * 0.5);
            int dz = (int) Math.round(r * Math.sin(phi) * Math.sin(theta));
            double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
            BlockPos pos = origin.offset(dx, dy, dz);
            BlockState state = serverLevel.getBlockState(pos);
            // A flammable block gets fire on top with a chance of (1 − d / 100) × 0.8: 0.8 at the
            // centre, 0.4 at 50 blocks.
            if (isFlammableBlock(state)) {
                BlockState aboveState = serverLevel.getBlockState(pos.above());
                if (aboveState.isAir() || aboveState.canBeReplaced()) {
                    double chance = 1.0 - distance / fireRadius;
                    if (serverLevel.random.nextDouble() < chance * 0.8) {
                        serverLevel.setBlock(pos.above(), Blocks.FIRE.defaultBlockState(), 3);
                    }
                }
            }
            // Within 30 blocks any solid block can also catch: (1 − d / 30) × 0.5, so 0.25 at 15
            // blocks; one sample can pass both checks.
            if (distance < 30.0 && state.isSolid() && state.getBlock() != Blocks.BEDROCK) {
                BlockState aboveState = serverLevel.getBlockState(pos.above());
                if (aboveState.isAir()) {
                    double chance = 1.0 - distance / 30.0;
                    if (serverLevel.random.nextDouble() < chance * 0.5) {
                        serverLevel.setBlock(pos.above(), Blocks.FIRE.defaultBlockState(), 3);
                    }
                }
            }
        }
    }

    /**
     * Tag matches come first; the fixed list then covers a few wooden storage and work blocks that
     * no tag above includes.
     */
    private boolean isFlammableBlock(BlockState state) {
        if (state.is(BlockTags.LOGS)) return true;
        if (state.is(BlockTags.PLANKS)) return true;
        if (state.is(BlockTags.LEAVES)) return true;
        if (state.is(BlockTags.WOODEN_FENCES)) return true;
        if (state.is(BlockTags.WOODEN_DOORS)) return true;
        if (state.is(BlockTags.WOODEN_TRAPDOORS)) return true;
        if (state.is(BlockTags.WOODEN_STAIRS)) return true;
        if (state.is(BlockTags.WOODEN_SLABS)) return true;
        if (state.is(BlockTags.WOOL)) return true;
        if (state.is(BlockTags.WOOL_CARPETS)) return true;
        Block block = state.getBlock();
        return block == Blocks.HAY_BLOCK || block == Blocks.BOOKSHELF || block == Blocks.BARREL || block == Blocks.CHEST
                || block == Blocks.CRAFTING_TABLE;
    }
    
    /**
     * Every living entity within a 100-block sphere of the bomb's block takes 20 fire damage and
     * is set to burn for the maximum number of ticks; items in a 150-block cube are discarded.
     */
    private void igniteEntities(ServerLevel serverLevel) {
        BlockPos origin = this.blockPosition();
        
        double originX = origin.getX() + 0.5;
        double originY = origin.getY() + 0.5;
        double originZ = origin.getZ() + 0.5;
        
        int instantFireRadius = 100;
        int itemDestructionRadius = 150;
        
        // Find all entities in range
        AABB bigExplosionBox = new AABB(
            originX - instantFireRadius, originY - instantFireRadius, originZ - instantFireRadius,
            originX + instantFireRadius, originY + instantFireRadius, originZ + instantFireRadius
        );
        
        List<Entity> entities = serverLevel.getEntities(this, bigExplosionBox);
        
        for (Entity entity : entities) {
            if (entity instanceof LivingEntity livingEntity) {
                double dx = entity.getX() - originX;
                double dy = entity.getY() - originY;
                double dz = entity.getZ() - originZ;
                double distanceSquared = dx * dx + dy * dy + dz * dz;
                
                // The box is a cube, and this squared-distance test trims it to a sphere.
                if (distanceSquared <= instantFireRadius * instantFireRadius) {
                    // Set entities on fire permanently within radius
                    livingEntity.setRemainingFireTicks(Integer.MAX_VALUE);
                    
                    // Later shockwave burns only raise fire time, so this maximum is never reduced
                    // by them.
                    livingEntity.hurt(damageSources().onFire(), 20.0f);
                }
            }
        }
        
        // Destroy items within the item destruction radius
        destroyItemsInRadius(serverLevel, originX, originY, originZ, itemDestructionRadius);
    }
    
    /**
     * Discards all item entities inside a cube around the center
     */
    private void destroyItemsInRadius(ServerLevel serverLevel, double centerX, double centerY, double centerZ, int radius) {
        // A cube, not a sphere, so items out toward the corners, up to about 260 blocks away, are
        // also discarded.
        AABB itemArea = new AABB(
            centerX - radius, centerY - radius, centerZ - radius,
            centerX + radius, centerY + radius, centerZ + radius
        );
        
        List<ItemEntity> items = serverLevel.getEntitiesOfClass(ItemEntity.class, itemArea);
        
        for (ItemEntity itemEntity : items) {
            itemEntity.discard(); // Delete all items immediately
        }
    }

    /**
     * Carves a bowl-shaped crater with a raised rim around the impact point. The work
     * is split into 8 bands (by chunk X) that run on consecutive ticks.
     */
    private void createHemisphericalCrater(ServerLevel serverLevel) {
        // The centre is recomputed here with the same lookup explode() uses: the first free cell
        // above the terrain at the bomb's column.
        BlockPos bombPos = this.blockPosition();
        double groundY = findTerrainHeight(bombPos.getX(), bombPos.getY(), bombPos.getZ()) - 1.0;
        BlockPos origin = new BlockPos(bombPos.getX(), (int) groundY, bombPos.getZ());
        int craterRadius = Math.max(20, (int) (75.0f * blastScale));
        int rimHeight = 5;
        int rimWidth = 10;
        double depthRatio = 0.4;
        // Depth is 40% of the radius: 30 blocks for the full 75-block crater, 8 for the 20-block
        // minimum.
        int maxDepth = (int) (craterRadius * depthRatio);
        // Columns out to radius plus the 10-block rim width are visited: 85 blocks at full scale.
        int outer = craterRadius + rimWidth;
        int outerSq = outer * outer;
        int ox = origin.getX();
        int oz = origin.getZ();
        int bands = 8;
        for (int b = 0; b < bands; b++) {
            int band = b;
            // Band b runs b ticks from now, so each of ticks 0..7 carves only the columns whose
            // chunk X falls in that band, spreading the work over eight ticks; the lambda only
            // captures plain values, not entity state.
            DelayedTaskScheduler.schedule(serverLevel, b,
                    () -> carveCraterBand(serverLevel, ox, oz, craterRadius, rimWidth, rimHeight, maxDepth, outer,
                            outerSq, band, bands));
        }
    }

    /**
     * Loops over the whole square, skipping columns owned by other bands; bowl columns are cleared
     * and lined, rim columns are built up, and each column is written independently.
     */
    private void carveCraterBand(ServerLevel serverLevel, int ox, int oz, int craterRadius, int rimWidth, int rimHeight,
            int maxDepth, int outer, int outerSq, int band, int bands) {
        BlockState air = Blocks.AIR.defaultBlockState();
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int dx = -outer; dx <= outer; dx++) {
            // This band only handles columns whose chunk X maps to it
            if (Math.floorMod((ox + dx) >> 4, bands) != band) continue;
            int dxSq = dx * dx;
            for (int dz = -outer; dz <= outer; dz++) {
                int distSq = dxSq + dz * dz;
                if (distSq > outerSq) continue;
                int wx = ox + dx;
                int wz = oz + dz;
                double horiz = Math.sqrt(distSq);
                // Ragged crater edge: radius varies by ±3 blocks per column
                double noise = ((wangHash(wx, wz, ox, oz) & 0xff) / 255.0 - 0.5) * 6.0;
                double effR = Math.max(1.0, craterRadius + noise);
                if (horiz > effR + rimWidth) continue;
                // The surface is read per column when the band runs, from the heightmap that
                // ignores leaves.
                int surfY = serverLevel.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, wx, wz) - 1;
                if (horiz <= effR) {
                    // Bowl: depth falls off with the cube of the normalized distance
                    double nd = horiz / effR;
                    // Depth follows 1 − nd³, so the floor stays deep most of the way out: at nd
                    // 0.5 a 30-block maximum gives 26, at nd 0.9 it gives 8.
                    int depth = (int) (maxDepth * (1.0 - nd * nd * nd));
                    int bottom = surfY - depth;
                    // Clears from 5 blocks above the surface down to just above the floor, which
                    // also removes leaves and plants the heightmap ignores; blocks of hardness 50
                    // or more and unbreakable ones stay.
                    for (int wy = surfY + rimHeight; wy > bottom; wy--) {
                        m.set(wx, wy, wz);
                        BlockState st = serverLevel.getBlockState(m);
                        if (st.isAir() || st.getBlock() == Blocks.BEDROCK) continue;
                        float hard = st.getDestroySpeed(serverLevel, m);
                        if (hard >= 0.0f && hard < 50.0f) {
                            // Flags 18 send changes to clients without neighbour shape updates, so
                            // the crater walls are not reshaped.
                            serverLevel.setBlock(m, air, 18);
                        }
                    }
                    m.set(wx, bottom, wz);
                    BlockState floorState = serverLevel.getBlockState(m);
                    if (!floorState.isAir() && floorState.getBlock() != Blocks.BEDROCK
                            && floorState.getDestroySpeed(serverLevel, m) >= 0.0f) {
                        // The floor block becomes lining chosen by distance from the centre, so
                        // rings of molten to cooled rock form; air, bedrock and unbreakable floors
                        // are left.
                        serverLevel.setBlock(m, craterLining(wx, wz, nd, ox, oz), 18);
                        // Radioactive ash on the inner floor, thicker toward the center
                        if (nd < 0.6) {
                            int h = wangHash(wx, 77, wz, oz);
                            if ((h & 3) != 0) {
                                // Three columns in four inside 60% of the radius get an ash layer
                                // when the cell above the floor is empty: 1 + (1 − nd) × 6, plus
                                // one on some columns, clamped to 1..8. The centre gives 7 or 8,
                                // nd 0.5 gives 4 or 5.
                                int layers = Mth.clamp((int) ((1.0 - nd) * 6.0) + 1 + ((h >> 8) & 1), 1, 8);
                                m.set(wx, bottom + 1, wz);
                                if (serverLevel.getBlockState(m).isAir()) {
                                    serverLevel.setBlock(m, ModBlocks.RADIOACTIVE_ASH.get().defaultBlockState()
                                            .setValue(RadioactiveAshBlock.LAYERS, layers), 18);
                                }
                            }
                        }
                    }
                } else {
                    // Rim: a parabolic ridge of dead dirt and charred wood
                    double rimProg = (horiz - effR) / rimWidth;
                    // A parabolic ridge: 5 blocks at the crater edge, 3 halfway across the rim, 0
                    // at its outer edge; only air cells are filled, so standing blocks are kept.
                    int rh = (int) (rimHeight * (1.0 - rimProg * rimProg));
                    for (int ry = 1; ry <= rh; ry++) {
                        m.set(wx, surfY + ry, wz);
                        if (serverLevel.getBlockState(m).isAir()) {
                            // Height is part of the hash so each layer rolls separately: 60% dead
                            // dirt, 25% dead oak log, 15% dead oak planks.
                            double rnd = (wangHash(wx, ry * 131, wz, ox) & 0xff) / 255.0;
                            BlockState place = rnd < 0.6
                                    ? ModBlocks.DEAD_DIRT.get().defaultBlockState()
                                    : rnd < 0.85
                                    ? ModBlocks.DEAD_OAK_LOG.get().defaultBlockState()
                                    : ModBlocks.DEAD_OAK_PLANKS.get().defaultBlockState();
                            serverLevel.setBlock(m, place, 18);
                        }
                    }
                }
            }
        }
    }

    /** Crater floor material: magma/obsidian at the core, blackstone/basalt further
     *  out, deepslate and dead dirt toward the edge. */
    private static BlockState craterLining(int wx, int wz, double nd, int ox, int oz) {
        // One hash byte per column: at nd below 0.22, about 60 in 256 are magma and the rest
        // obsidian; below 0.55, 150 in 256 blackstone and the rest basalt; further out deepslate,
        // cobbled deepslate or dead dirt.
        int h = wangHash(wx, wz, ox, oz) & 0xff;
        if (nd < 0.22) {
            return (h < 60 ? Blocks.MAGMA_BLOCK : Blocks.OBSIDIAN).defaultBlockState();
        }
        if (nd < 0.55) {
            return (h < 150 ? Blocks.BLACKSTONE : Blocks.BASALT).defaultBlockState();
        }
        if (h < 110) {
            return Blocks.DEEPSLATE.defaultBlockState();
        }
        if (h < 200) {
            return Blocks.COBBLED_DEEPSLATE.defaultBlockState();
        }
        return ModBlocks.DEAD_DIRT.get().defaultBlockState();
    }

    /**
     * Ejecta: a sprinkling of small tumbling blobs flung out of the crater.
     * Capped count and tiny mesh keep it cheap.
     */
    private void spawnCraterEjecta(ServerLevel serverLevel, BlockPos origin, int craterRadius) {
        boolean isPotato = com.project.explosive.Config.qualityMode == com.project.explosive.Config.QualityMode.POTATO;
        // 22 blobs, or 10 on POTATO, each starting 25% to 80% of the crater radius out, at one
        // above the centre's terrain height as looked up now.
        int chunks = isPotato ? 10 : 22;
        double surfaceY = findTerrainHeight(origin.getX(), origin.getY(), origin.getZ());
        for (int i = 0; i < chunks; i++) {
            double ang = serverLevel.random.nextDouble() * Math.PI * 2;
            double r = craterRadius * (0.25 + serverLevel.random.nextDouble() * 0.55);
            double sx = origin.getX() + 0.5 + Math.cos(ang) * r;
            double sz = origin.getZ() + 0.5 + Math.sin(ang) * r;

            java.util.Map<BlockPos, BlockState> rel = new java.util.HashMap<>();
            // Two to five blocks go into a 2 × 2 × 2 local grid; repeated cells overwrite the
            // earlier entry, so a blob can hold fewer blocks than rolled.
            int blobN = 2 + serverLevel.random.nextInt(4);
            for (int b = 0; b < blobN; b++) {
                BlockPos rp = new BlockPos(serverLevel.random.nextInt(2), serverLevel.random.nextInt(2), serverLevel.random.nextInt(2));
                // Material is drawn as if at nd 0.5, so blobs are blackstone or basalt; adding b
                // to x varies the hash per block.
                rel.put(rp, craterLining((int) sx + b, (int) sz, 0.5, origin.getX(), origin.getZ()));
            }

            MultiBlockEntity ent = new MultiBlockEntity(com.project.explosive.entity.ModEntities.MULTI_BLOCK.get(), serverLevel);
            ent.setPos(sx, surfaceY + 1.0, sz);
            ent.setBlocks(rel, BlockPos.ZERO);
            // Outward + up; blobs closer to the center fly faster.
            double prox = 1.0 - (r / craterRadius);
            // Blobs closer to the centre fly faster: at 25% of the radius, 1.65 outward and
            // 2.75–3.35 upward; at 80%, about 0.88 outward and 1.76–2.36 up.
            double out = 0.6 + prox * 1.4;
            double up = 1.4 + prox * 1.8 + serverLevel.random.nextDouble() * 0.6;
            ent.setDeltaMovement(Math.cos(ang) * out + (serverLevel.random.nextDouble() - 0.5) * 0.3,
                    up,
                    Math.sin(ang) * out + (serverLevel.random.nextDouble() - 0.5) * 0.3);
            ent.setNoGravity(false);
            serverLevel.addFreshEntity(ent);
        }
    }
    
    /**
     * Finds the highest surface position for smoke spawning after crater creation
     */
    private double findSurfaceHeightAfterCratering(ServerLevel serverLevel, BlockPos origin) {
        // Checks a 7 × 7 patch around the origin, from 10 below to 5 above the origin's level, for
        // the highest solid block.
        int radius = 3;
        // The result starts at the origin's Y and only rises, so a deep crater still reports the
        // origin height rather than its floor.
        double maxHeight = origin.getY();

        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                BlockPos checkPos = origin.offset(dx, 0, dz);
                
                for (int dy = -10; dy <= 5; dy++) {
                    BlockPos pos = checkPos.above(dy);
                    BlockState state = serverLevel.getBlockState(pos);
                    
                    if (state.isSolid()) {
                        maxHeight = Math.max(maxHeight, pos.getY());
                    }
                }
            }
        }
        
        return maxHeight;
    }

    /**
     * Releases the bomb's chunk tickets on any removal; a bomb that had exploded and is destroyed
     * or discarded, including the water splash path, keeps the 39-chunk blast area loaded for
     * another 600 ticks around originPos.
     */
    @Override
    public void remove(RemovalReason reason) {
        if (level() instanceof ServerLevel sl) {
            com.project.explosive.util.BombChunkTickets.release(sl, this);
            // After a detonation, keep the blast area force-loaded for another 600 ticks.
            if (reason.shouldDestroy() && this.hasExploded) {
                BlockPos fp = this.originPos != null ? this.originPos : this.blockPosition();
                com.project.explosive.util.BombChunkTickets.forceTemporary(
                        sl, fp, terrainBlastChunkRadius(), 600);
            }
        }
        super.remove(reason);
    }

    /**
     * 0.1 per tick while falling; explode() turns gravity off, so this no longer applies after
     * detonation.
     */
    @Override
    protected double getDefaultGravity() {
        return 0.1f;
    }
}
