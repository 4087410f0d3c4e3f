/*
 * Flies a missile entity from its launch block to a target block and then hands off to a
 * detonation. All flight logic runs on the server inside tick, in four phases: BOOST climbs
 * straight up to peakHeight and drops a booster, CRUISE steers horizontally toward the target,
 * DESCENT dives at it, and EXPLODED triggers the warhead. The warhead type string picks the speed
 * multiplier, the peak height and a synced warhead id. Each server tick a beacon packet with
 * position, velocity and warhead id goes to every player in the level. On impact a last beacon
 * flagged true is sent.
 */
package com.project.explosive.entity;

import com.project.explosive.network.IcbmBeaconPacket;
import com.project.explosive.network.ModNetwork;
import com.project.explosive.particle.ModParticles;
import com.project.explosive.util.BombChunkTickets;
import com.project.explosive.util.SoundUtil;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Extends NuclearBomb so the nuclear warhead path can reuse the inherited explode(), hasExploded
 * and fallTime; the other two warhead types spawn their own bomb entity instead.
 */
public class ICBMEntity extends NuclearBomb {
    /**
     * Saving stores the ordinal of these constants, so reordering them would change which phase a
     * saved missile loads into.
     */
    private enum FlightPhase { BOOST, CRUISE, DESCENT, EXPLODED }

    /**
     * Moves only forward, BOOST to CRUISE to DESCENT to EXPLODED, and only tick and
     * readAdditionalSaveData change it.
     */
    private FlightPhase phase = FlightPhase.BOOST;
    /**
     * Counts server ticks since the missile started flying; the launch sounds and every periodic
     * effect are keyed off it.
     */
    private int flightTicks = 0;
    /**
     * When this is null on the server, the first tick discards the missile, so every flight needs
     * a target.
     */
    private net.minecraft.core.BlockPos icbmTarget;
    private net.minecraft.core.BlockPos startPos;
    /**
     * An absolute Y level, not a height above the launch point; the constructor and loading
     * replace it from peakHeightFor.
     */
    private double peakHeight = 500;
    /**
     * The sonic boom flag and the re-entry flag below each make their sound play once per flight.
     */
    private boolean sonicBoomPlayed = false;
    private boolean reentryStarted = false;
    /**
     * Only "small" and "big" get their own bomb entity at impact; any other string takes the
     * nuclear path, and the three lookup tables map it to their default values.
     */
    private String explosionType = "nuclear"; 
    /**
     * Warhead id synced to clients (nuclear or unknown 0, big 1, small 2), also sent inside every
     * beacon packet.
     */
    private static final net.minecraft.network.syncher.EntityDataAccessor<Integer> DATA_WARHEAD =
        net.minecraft.network.syncher.SynchedEntityData.defineId(ICBMEntity.class,
                net.minecraft.network.syncher.EntityDataSerializers.INT);

    /**
     * Synced separation flag; separateBooster and loading set it, and isSeparated exposes it.
     */
    private static final net.minecraft.network.syncher.EntityDataAccessor<Boolean> DATA_SEPARATED =
        net.minecraft.network.syncher.SynchedEntityData.defineId(ICBMEntity.class,
                net.minecraft.network.syncher.EntityDataSerializers.BOOLEAN);

    /**
     * Scales every speed in the flight: boost acceleration and cap, cruise speed and dive speed.
     */
    private double speedMul = 0.78;

    /**
     * Registry constructor; it sets no target, so a missile built this way is discarded on its
     * first server tick unless loading supplies one.
     */
    @SuppressWarnings("unchecked")
    public ICBMEntity(EntityType<? extends NuclearBomb> entityType, Level level) {
        super((EntityType<NuclearBomb>) entityType, level);
    }

    @Override
    protected void defineSynchedData(net.minecraft.network.syncher.SynchedEntityData.Builder builder) {
        // The parent's synched fields must be defined first; both IDs here then start at their
        // defaults.
        super.defineSynchedData(builder);
        builder.define(DATA_WARHEAD, 0);
        builder.define(DATA_SEPARATED, false);
    }

    public boolean isSeparated() {
        return this.entityData.get(DATA_SEPARATED);
    }

    /**
     * Unknown strings fall through to 0, so they share the nuclear id.
     */
    private static int warheadId(String type) {
        return switch (type) {
            case "big" -> 1;
            case "small" -> 2;
            default -> 0;
        };
    }

    /**
     * The nuclear default is the slowest: cruise at 4.0 × 0.78 = 3.12 blocks per tick, against 5.4
     * for small.
     */
    private static double speedMulFor(String type) {
        return switch (type) {
            case "small" -> 1.35;
            case "big" -> 1.0;
            default -> 0.78; 
        };
    }

    /**
     * The slowest warhead climbs highest, so a nuclear missile boosts to Y 640 and a small one to
     * Y 360.
     */
    private static double peakHeightFor(String type) {
        return switch (type) {
            case "small" -> 360;
            case "big" -> 500;
            default -> 640; 
        };
    }

    public int getWarheadId() {
        return this.entityData.get(DATA_WARHEAD);
    }

    /**
     * Launch constructor: the entity type comes from the registry, so the parent's generic type
     * has to be bypassed with a raw cast.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public ICBMEntity(Level level, net.minecraft.core.BlockPos spawnPos, net.minecraft.core.BlockPos target, String type) {
        super((EntityType) ModEntities.ICBM.get(), level);
        // Centres the missile on the spawn block horizontally and keeps the block's Y.
        this.setPos(spawnPos.getX() + 0.5, spawnPos.getY(), spawnPos.getZ() + 0.5);
        this.startPos = spawnPos;
        this.icbmTarget = target;
        this.explosionType = type;
        // Speed and peak height are derived from the type here, and again on load, so they always
        // match explosionType.
        this.speedMul = speedMulFor(type);
        this.peakHeight = peakHeightFor(type);
        // The parent constructor has already run defineSynchedData, so the warhead ID exists and
        // can be set.
        entityData.set(DATA_WARHEAD, warheadId(type));
        this.phase = FlightPhase.BOOST;
        // A 0.5 upward start; BOOST adds 0.15 × speedMul each tick from here.
        this.setDeltaMovement(0, 0.5, 0); 
        // A random horizontal distance from 60 to 220 blocks at which CRUISE turns into DESCENT,
        // so each missile starts its dive at a different range.
        this.descentReach = 60 + level.random.nextDouble() * 160; 
        // Gravity is off for the whole flight, so tick alone sets the motion; it is turned back on
        // only at impact.
        this.setNoGravity(true);
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // The argument is a squared distance, so the missile renders up to 5000 blocks away.
        return distance < 25000000.0;
    }

    @Override
    public EntityType<?> getType() { return ModEntities.ICBM.get(); }

    @Override
    protected void addAdditionalSaveData(net.minecraft.nbt.CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only the type, phase, separation flag and target are written; speed and peak height are
        // rebuilt from the type on load.
        tag.putString("ExplosionType", explosionType);
        tag.putInt("FlightPhase", phase.ordinal());
        tag.putBoolean("Separated", isSeparated());
        // With no target, no target keys are written, and the loaded missile is discarded on its
        // first server tick.
        if (icbmTarget != null) {
            tag.putInt("TargetX", icbmTarget.getX());
            tag.putInt("TargetY", icbmTarget.getY());
            tag.putInt("TargetZ", icbmTarget.getZ());
        }
    }

    @Override
    protected void readAdditionalSaveData(net.minecraft.nbt.CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("ExplosionType")) {
            explosionType = tag.getString("ExplosionType");
            // Re-derives the type-dependent values the same way the launch constructor does.
            speedMul = speedMulFor(explosionType);
            peakHeight = peakHeightFor(explosionType);
            entityData.set(DATA_WARHEAD, warheadId(explosionType));
        }
        if (tag.contains("FlightPhase")) phase = FlightPhase.values()[tag.getInt("FlightPhase")];
        if (tag.contains("Separated")) entityData.set(DATA_SEPARATED, tag.getBoolean("Separated"));
        // Only TargetX is checked; the Y and Z keys are assumed to have been written alongside it.
        if (tag.contains("TargetX")) {
            icbmTarget = new net.minecraft.core.BlockPos(tag.getInt("TargetX"), tag.getInt("TargetY"), tag.getInt("TargetZ"));
        }
    }

    /**
     * Runs once per flight, guarded by the synced flag, when BOOST reaches peak height.
     */
    private void separateBooster(ServerLevel serverLevel) {
        if (isSeparated()) return;
        entityData.set(DATA_SEPARATED, true);

        com.project.explosive.entity.IcbmBoosterEntity booster = new com.project.explosive.entity.IcbmBoosterEntity(
                com.project.explosive.entity.ModEntities.ICBM_BOOSTER.get(), serverLevel);
        // The booster appears 2 blocks below the missile and keeps 40% of its horizontal motion
        // plus up to ±0.15 jitter per axis, and 25% of its vertical motion, so it trails away.
        booster.setPos(this.getX(), this.getY() - 2.0, this.getZ());
        net.minecraft.world.phys.Vec3 m = this.getDeltaMovement();
        booster.setDeltaMovement(m.x * 0.4 + (serverLevel.random.nextDouble() - 0.5) * 0.3,
                                 m.y * 0.25,
                                 m.z * 0.4 + (serverLevel.random.nextDouble() - 0.5) * 0.3);
        serverLevel.addFreshEntity(booster);

        // Ring of smoke around the separation point
        for (int i = 0; i < 18; i++) {
            // 18 puffs spaced 20 degrees apart, each pushed outward at 0.35 and slightly down.
            double a = 2 * Math.PI * i / 18.0;
            com.project.explosive.util.ParticleUtil.spawnLongDistanceParticles(serverLevel,
                    com.project.explosive.particle.ModParticles.SMOKE_PARTICLE.get(),
                    this.getX(), this.getY() - 1.0, this.getZ(), 1,
                    Math.cos(a) * 0.35, -0.05, Math.sin(a) * 0.35);
        }
    }

    /**
     * Default reach; the launch constructor replaces it with the random range.
     */
    private double descentReach = 60;

    @Override
    public void tick() {
        // Once the inherited detonation has run, the parent's tick takes over completely and none
        // of the flight logic runs.
        if (this.hasExploded) {
            super.tick();
            return;
        }

        // Target and flight state are only needed on the server, so clients are never discarded
        // here.
        if (this.icbmTarget == null && !this.level().isClientSide) {
            this.discard();
            return;
        }

        // Clients skip the whole flight block and only run the parent tick at the end, moving with
        // the motion the server sends.
        if (!this.level().isClientSide) {
            this.flightTicks++;
            ServerLevel serverLevel = (ServerLevel) this.level();

            // The first server tick plays the launch sounds, once for each player and then once in
            // the world.
            if (this.flightTicks == 1) {
                double sx = this.getX(), sy = this.getY(), sz = this.getZ();
                for (net.minecraft.server.level.ServerPlayer sp : serverLevel.players()) {

                    // Far-away players hear the launch from a point 14 blocks toward the missile
                    double dx = sx - sp.getX(), dy = sy - sp.getY(), dz = sz - sp.getZ();
                    double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
                    double px, py, pz;
                    // Example: a player 100 blocks away gives f = 0.14, so the sounds play 14
                    // blocks from the player along the line to the missile; players within 20
                    // blocks hear them at the missile itself.
                    if (len < 20) { px = sx; py = sy; pz = sz; }
                    else {
                        double f = 14.0 / len;
                        px = sp.getX() + dx * f; py = sp.getY() + dy * f; pz = sp.getZ() + dz * f;
                    }
                    SoundUtil.playPositionedTo(sp, px, py, pz, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.MASTER, 2.4f, 0.4f);
                    SoundUtil.playPositionedTo(sp, px, py, pz, SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.MASTER, 1.8f, 0.5f);
                    SoundUtil.playPositionedTo(sp, px, py, pz, SoundEvents.BLAZE_SHOOT, SoundSource.MASTER, 2.0f, 0.5f);

                }

                // These two world sounds play at the launch point and are heard only within their
                // normal range, unlike the per-player sounds above.
                SoundUtil.playAt(serverLevel, sx, sy, sz, SoundEvents.WITHER_SPAWN, SoundSource.HOSTILE, 4.0f, 0.5f);
                SoundUtil.playAt(serverLevel, sx, sy, sz, SoundEvents.FIRECHARGE_USE, SoundSource.HOSTILE, 4.0f, 0.4f);

            }

            // A rocket roar every 7 ticks for as long as the missile is boosting.
            if (this.phase == FlightPhase.BOOST && this.flightTicks % 7 == 0) {
                SoundUtil.playAt(serverLevel, this.getX(), this.getY(), this.getZ(),
                        SoundEvents.BLAZE_SHOOT, SoundSource.HOSTILE, 4.0f, 0.45f);
                SoundUtil.playAt(serverLevel, this.getX(), this.getY(), this.getZ(),
                        SoundEvents.FIRE_AMBIENT, SoundSource.HOSTILE, 4.0f, 0.5f);

            }

            net.minecraft.world.phys.Vec3 v = this.getDeltaMovement();
            // The false flag marks an in-flight beacon; only the impact beacon below sends true.
            IcbmBeaconPacket beacon = new IcbmBeaconPacket(this.getId(), this.getX(), this.getY(), this.getZ(),
                    v.x, v.y, v.z, false, getWarheadId());
            for (net.minecraft.server.level.ServerPlayer sp : serverLevel.players()) {
                ModNetwork.sendToClient(beacon, sp);
            }

            if (this.flightTicks > 0) {

                // Exhaust trail interpolated between last and current position, offset behind the missile
                double prevX = this.xo, prevY = this.yo, prevZ = this.zo;
                double speed = this.getDeltaMovement().length();
                // Faster missiles get more trail samples per tick: above 5 blocks per tick 6,
                // above 2 blocks 4, otherwise 2, so the gaps between puffs stay small.
                int steps = speed > 5 ? 6 : (speed > 2 ? 4 : 2);

                Vec3 vel = this.getDeltaMovement();
                // A minimum length of 0.001 avoids division by zero when the missile is not
                // moving.
                double velLen = Math.max(0.001, vel.length());
                double tailDx = -vel.x / velLen * 2.5;
                double tailDy = -vel.y / velLen * 2.5;
                double tailDz = -vel.z / velLen * 2.5;
                for (int i = 0; i < steps; i++) {
                    // i / steps goes from 0 up to (steps−1)/steps, so samples start at the
                    // previous position and stop short of the current one; each is shifted 2.5
                    // blocks behind the nose.
                    double lerpFactor = (double) i / steps;
                    double interpX = prevX + (this.getX() - prevX) * lerpFactor + tailDx;
                    double interpY = prevY + (this.getY() - prevY) * lerpFactor + tailDy;
                    double interpZ = prevZ + (this.getZ() - prevZ) * lerpFactor + tailDz;

                    // The trail style follows the phase: fire, big smoke and embers while
                    // boosting, smoke and flame while cruising, sparse smoke while diving.
                    if (this.phase == FlightPhase.BOOST) {

                        com.project.explosive.util.ParticleUtil.spawnLongDistanceParticles(serverLevel, ModParticles.FIRE_FLAME_PARTICLE.get(), interpX, interpY, interpZ, 1, 0, -0.05, 0);

                        com.project.explosive.util.ParticleUtil.spawnLongDistanceParticles(serverLevel, ModParticles.SMOKE_BIG_PARTICLE.get(),
                            interpX + (serverLevel.random.nextDouble() - 0.5) * 0.5,
                            interpY,
                            interpZ + (serverLevel.random.nextDouble() - 0.5) * 0.5,
                            1, (serverLevel.random.nextDouble() - 0.5) * 0.1, -0.08, (serverLevel.random.nextDouble() - 0.5) * 0.1);

                        if (i % 2 == 0) {
                            com.project.explosive.util.ParticleUtil.spawnLongDistanceParticles(serverLevel, ModParticles.EMBER_PARTICLE.get(),
                                interpX, interpY, interpZ,
                                1, (serverLevel.random.nextDouble() - 0.5) * 0.1, -0.05, (serverLevel.random.nextDouble() - 0.5) * 0.1);
                        }
                    } else if (this.phase == FlightPhase.CRUISE) {

                        com.project.explosive.util.ParticleUtil.spawnLongDistanceParticles(serverLevel, ModParticles.SMOKE_PARTICLE.get(), interpX, interpY, interpZ, 1, 0, -0.02, 0);

                        com.project.explosive.util.ParticleUtil.spawnLongDistanceParticles(serverLevel, net.minecraft.core.particles.ParticleTypes.FLAME, interpX, interpY, interpZ, 1, 0, -0.02, 0);
                    } else {

                        if (i % 2 == 0) {
                            com.project.explosive.util.ParticleUtil.spawnLongDistanceParticles(serverLevel, ModParticles.SMOKE_PARTICLE.get(),
                                interpX,
                                interpY,
                                interpZ,
                                1, 0, -0.05, 0);
                        }
                    }
                }
            }

            // Horizontal offset to the centre of the target block; cruise steering and the dive
            // both use it.
            double dx = (icbmTarget.getX() + 0.5) - this.getX();
            double dz = (icbmTarget.getZ() + 0.5) - this.getZ();
            double distToTarget2D = Math.sqrt(dx * dx + dz * dz);

            if (this.phase == FlightPhase.BOOST) {
                net.minecraft.world.phys.Vec3 motion = this.getDeltaMovement();
                // Climb speed grows by 0.15 × speedMul each tick up to 3.0 × speedMul; for nuclear
                // that is 0.117 per tick up to 2.34. The nose is held pointing straight up.
                this.setDeltaMovement(motion.x, Math.min(3.0 * speedMul, motion.y + 0.15 * speedMul), motion.z);
                this.setXRot(-90);

                // Phase change and booster drop happen on the same tick.
                if (this.getY() >= peakHeight) {
                    this.phase = FlightPhase.CRUISE;
                    separateBooster(serverLevel);
                }
            } else if (this.phase == FlightPhase.CRUISE) {
                double speed = 4.0 * speedMul;

                // On the tick the phase switches to DESCENT the missile is not steered; the dive
                // starts on the next tick.
                if (distToTarget2D < descentReach) {
                    this.phase = FlightPhase.DESCENT;

                    if (!sonicBoomPlayed) {
                        sonicBoomPlayed = true;
                        SoundUtil.playAt(serverLevel, this.getX(), this.getY(), this.getZ(),
                                SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.MASTER, 15.0f, 0.4f);

                        for (int i = 0; i < 60; i++) {
                            double a = 2 * Math.PI * i / 60.0;
                            double rSp = 0.8;
                            com.project.explosive.util.ParticleUtil.spawnLongDistanceParticles(serverLevel,
                                    com.project.explosive.particle.ModParticles.SMOKE_PARTICLE.get(),
                                    this.getX(), this.getY(), this.getZ(),
                                    1, Math.cos(a)*rSp, 0, Math.sin(a)*rSp);
                        }
                    }
                } else {
                    // Steer gradually toward the target at cruise speed
                    double desiredVx = (dx / distToTarget2D) * speed;
                    double desiredVz = (dz / distToTarget2D) * speed;
                    double desiredVy = 0;

                    // If the missile overshot peakHeight during the boost, it sinks back gently
                    // instead of flying level.
                    if (this.getY() > peakHeight) desiredVy = -0.5; 

                    net.minecraft.world.phys.Vec3 motion = this.getDeltaMovement();
                    // Each tick closes 10% of the gap between the current and desired velocity, so
                    // turns are gradual arcs, not snaps.
                    this.setDeltaMovement(
                        motion.x + (desiredVx - motion.x) * 0.1,
                        motion.y + (desiredVy - motion.y) * 0.1,
                        motion.z + (desiredVz - motion.z) * 0.1
                    );

                    // atan2 of z over x gives a math angle; subtracting 90 degrees gives the
                    // entity yaw. Pitch is negated so climbing tilts the nose up.
                    float yaw = (float)(Math.atan2(this.getDeltaMovement().z, this.getDeltaMovement().x) * (180 / Math.PI)) - 90.0f;
                    this.setYRot(yaw);
                    float pitch = (float)(-(Math.atan2(this.getDeltaMovement().y, Math.sqrt(motion.x*motion.x + motion.z*motion.z)) * (180 / Math.PI)));
                    this.setXRot(pitch);
                }
            } else if (this.phase == FlightPhase.DESCENT) {

                double ddy = icbmTarget.getY() - this.getY();
                // Unlike cruise steering, the dive aims in three dimensions, straight at the
                // target block's corner height.
                double dist3D = Math.sqrt(dx * dx + ddy * ddy + dz * dz);
                net.minecraft.world.phys.Vec3 motion = this.getDeltaMovement();

                // Skips steering when the missile is already on the target, which would otherwise
                // divide by zero.
                if (dist3D > 0.001) {
                    // The dive speeds up by 0.8 × speedMul per tick up to 15 × speedMul; for
                    // nuclear the cap is 11.7. A blend factor of 0.25 turns the missile faster
                    // than cruise steering.
                    double diveSpeed = Math.min(15.0 * speedMul, motion.length() + 0.8 * speedMul);
                    double desVx = (dx / dist3D) * diveSpeed;
                    double desVy = (ddy / dist3D) * diveSpeed;
                    double desVz = (dz / dist3D) * diveSpeed;
                    this.setDeltaMovement(
                        motion.x + (desVx - motion.x) * 0.25,
                        motion.y + (desVy - motion.y) * 0.25,
                        motion.z + (desVz - motion.z) * 0.25
                    );
                }

                float yaw = (float)(Math.atan2(this.getDeltaMovement().z, this.getDeltaMovement().x) * (180/Math.PI)) - 90.0f;
                this.setYRot(yaw);
                float pitch = (float)(-(Math.atan2(this.getDeltaMovement().y, Math.sqrt(motion.x*motion.x + motion.z*motion.z)) * (180 / Math.PI)));
                this.setXRot(pitch);

                // Height above the target block; it goes to zero or below once the missile reaches
                // the target level.
                double distToGround = this.getY() - icbmTarget.getY();

                // The plasma effects run every other tick.
                if (this.flightTicks % 2 == 0) {
                    // Re-entry plasma cone trailing behind the warhead
                    net.minecraft.world.phys.Vec3 vel = this.getDeltaMovement();
                    double velLen = Math.max(0.001, vel.length());
                    double backDx = -vel.x / velLen;
                    double backDy = -vel.y / velLen;
                    double backDz = -vel.z / velLen;
                    for (int i = 0; i < 10; i++) {
                        double ringAngle = serverLevel.random.nextDouble() * 2 * Math.PI;
                        // Each of the 10 particles lands on a ring 1.5 to 4 blocks wide, up to 5
                        // blocks behind the warhead, with some outward drift.
                        double radius = 1.5 + serverLevel.random.nextDouble() * 2.5;
                        double coneDepth = serverLevel.random.nextDouble() * 5.0;
                        double px = this.getX() + backDx * coneDepth + Math.cos(ringAngle) * radius;
                        double py = this.getY() + backDy * coneDepth + 0.5;
                        double pz = this.getZ() + backDz * coneDepth + Math.sin(ringAngle) * radius;
                        com.project.explosive.util.ParticleUtil.spawnLongDistanceParticles(serverLevel, ModParticles.FIRE_FLAME_PARTICLE.get(), px, py, pz, 1,
                            vel.x * 0.2 + Math.cos(ringAngle) * 0.15, vel.y * 0.2,
                            vel.z * 0.2 + Math.sin(ringAngle) * 0.15);
                        if (i % 2 == 0) {
                            com.project.explosive.util.ParticleUtil.spawnLongDistanceParticles(serverLevel, ModParticles.EMBER_PARTICLE.get(), px, py, pz, 1,
                                vel.x * 0.15 + (serverLevel.random.nextDouble() - 0.5) * 0.2,
                                vel.y * 0.15,
                                vel.z * 0.15 + (serverLevel.random.nextDouble() - 0.5) * 0.2);
                        }
                        if (i % 3 == 0) {
                            com.project.explosive.util.ParticleUtil.spawnLongDistanceParticles(serverLevel, ModParticles.SPARK_PARTICLE.get(),
                                this.getX() + (serverLevel.random.nextDouble() - 0.5) * 1.5,
                                this.getY() + (serverLevel.random.nextDouble() - 0.5) * 2.0,
                                this.getZ() + (serverLevel.random.nextDouble() - 0.5) * 1.5,
                                1, vel.x * 0.3, vel.y * 0.3, vel.z * 0.3);
                        }
                    }
                    // A flash every 6th tick during the dive.
                    if (this.flightTicks % 6 == 0) {
                        serverLevel.sendParticles(net.minecraft.core.particles.ParticleTypes.FLASH,
                            this.getX(), this.getY() + 0.5, this.getZ(), 1, 0, 0, 0, 0);
                    }
                    if (this.flightTicks % 2 == 0) {
                        com.project.explosive.util.ParticleUtil.spawnLongDistanceParticles(serverLevel, ModParticles.SMOKE_BIG_PARTICLE.get(),
                            this.getX() + backDx * 3.0,
                            this.getY() + backDy * 3.0 + 1.0,
                            this.getZ() + backDz * 3.0,
                            1, 0, -0.05, 0);
                    }
                }

                // Whistle rises in pitch as the warhead nears the target height
                if (distToGround < 300 && distToGround > 0 && this.flightTicks % 3 == 0) {
                    // Pitch goes from 0.6 at 300 blocks to 1.3 at 150 and nearly 2.0 at the
                    // target, played every third tick.
                    float pitchSnd = 0.6f + (1.0f - (float)(distToGround / 300.0)) * 1.4f;
                    SoundUtil.playAt(serverLevel, this.getX(), this.getY(), this.getZ(),
                            SoundEvents.WITHER_SHOOT, SoundSource.MASTER, 12.0f, pitchSnd);
                }

                // A one-time blast when the warhead drops below 80 blocks above the target.
                if (distToGround < 80 && distToGround > 0 && !reentryStarted) {
                    reentryStarted = true;
                    SoundUtil.playAt(serverLevel, this.getX(), this.getY(), this.getZ(),
                            SoundEvents.FIREWORK_ROCKET_LARGE_BLAST, SoundSource.MASTER, 15.0f, 0.3f);
                }
            }

            // At dive speeds of several blocks per tick, normal collision can miss thin ground, so
            // the raycast below checks the whole step.
            boolean hitGround = this.onGround() || this.verticalCollision;
            if (!hitGround && this.phase == FlightPhase.DESCENT) {
                // Raycast along this tick's motion so fast dives don't pass through blocks
                net.minecraft.world.phys.Vec3 from = this.position();
                net.minecraft.world.phys.Vec3 to = from.add(this.getDeltaMovement());
                net.minecraft.world.level.ClipContext ctx = new net.minecraft.world.level.ClipContext(from, to,
                        net.minecraft.world.level.ClipContext.Block.COLLIDER,
                        net.minecraft.world.level.ClipContext.Fluid.NONE, this);

                // Fluids are ignored, so the missile passes through water and stops at the first
                // solid block, snapped to the hit point with its motion zeroed.
                net.minecraft.world.phys.BlockHitResult hit = this.level().clip(ctx);
                if (hit.getType() == net.minecraft.world.phys.HitResult.Type.BLOCK) {
                    net.minecraft.world.phys.Vec3 impact = hit.getLocation();
                    this.setPos(impact.x, impact.y, impact.z);
                    this.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
                    hitGround = true;
                }
            }

            // Reaching within 1 block of the target's Y also counts as impact, even with nothing
            // solid there.
            boolean hitTargetHeight = this.phase == FlightPhase.DESCENT && this.getY() <= icbmTarget.getY() + 1.0;

            if (this.phase == FlightPhase.DESCENT && (hitTargetHeight || hitGround)) {
                // Gravity is restored and motion is zeroed so the entity sits at the impact point
                // for the detonation.
                this.phase = FlightPhase.EXPLODED;
                this.setNoGravity(false);
                this.setDeltaMovement(0, 0, 0);

                IcbmBeaconPacket finalBeacon = new IcbmBeaconPacket(this.getId(), this.getX(), this.getY(), this.getZ(),
                        0.0, 0.0, 0.0, true, getWarheadId());
                for (net.minecraft.server.level.ServerPlayer sp : serverLevel.players()) {
                    ModNetwork.sendToClient(finalBeacon, sp);
                }

                // Asks BombChunkTickets for temporary tickets around the impact block before the
                // warhead is spawned.
                BombChunkTickets.forceTemporary(serverLevel, this.blockPosition(), 2, 600);

                // Small and big warheads become their own bomb entities at the impact point, with
                // fallTime and the launch-sound flag set in advance. The missile is then discarded
                // and returns, skipping the parent tick.
                if (explosionType.equals("small")) {
                    SmallBomb smallBomb = new SmallBomb(serverLevel, this.getX(), this.getY(), this.getZ(), true);
                    smallBomb.fallTime = 101;
                    smallBomb.launchSoundPlayed = true;
                    serverLevel.addFreshEntity(smallBomb);
                    this.discard();

                    return;
                } else if (explosionType.equals("big")) {
                    BigBomb bigBomb = new BigBomb(serverLevel, this.getX(), this.getY(), this.getZ(), true);
                    bigBomb.fallTime = 101;
                    bigBomb.launchSoundPlayed = true;
                    serverLevel.addFreshEntity(bigBomb);
                    this.discard();

                    return;
                }

                // Nuclear path: hasExploded is reset and fallTime set to 100 before calling the
                // inherited explode(); whether it ran is read back from hasExploded.
                this.hasExploded = false;
                this.fallTime = 100;
                explode();
                if (!this.hasExploded) {
                    // Fall back to a plain explosion if the nuclear detonation did not happen
                    serverLevel.explode(this, this.getX(), this.getY(), this.getZ(), 18.0f, Level.ExplosionInteraction.MOB);
                    this.discard();
                    return;
                }
            }

            // During flight fallTime is held at 0 every tick; once exploded, the nuclear type
            // keeps it at 100.
            if (this.phase != FlightPhase.EXPLODED) {
                this.fallTime = 0; 
            } else {
                if (explosionType.equals("nuclear")) {
                    this.fallTime = 100;
                }
            }
        }
        // A missile discarded earlier this tick must not run the parent tick.
        if (!this.isRemoved()) {
            super.tick();
        }
    }
}
