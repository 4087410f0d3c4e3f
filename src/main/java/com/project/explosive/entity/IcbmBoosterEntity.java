/*
 * Models a spent booster stage that falls under drag and gravity, trails light smoke, and removes
 * itself once it lands, enters water, or outlives its lifetime. All effects and removal run only
 * on the server. A landing or splash adds a burst of big smoke and an explosion sound, while a
 * timeout removes it with no effects. No extra fields are saved.
 */
package com.project.explosive.entity;

import com.project.explosive.particle.ModParticles;
import com.project.explosive.util.ParticleUtil;
import com.project.explosive.util.SoundUtil;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class IcbmBoosterEntity extends Entity {

    /**
     * Ticks run at 20 per second, so 600 ticks is the 30 s noted; the check uses >, so removal
     * happens on tick 601 at the earliest.
     */
    private static final int MAX_LIFE_TICKS = 600; // 30s

    public IcbmBoosterEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.noPhysics = false;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public void tick() {
        super.tick();

        Vec3 motion = getDeltaMovement();
        // Horizontal speed keeps 99% each tick and vertical speed loses 0.045, e.g. (1, 0, 0)
        // becomes (0.99, -0.045, 0.99·0) after one tick; the damped value is set before move so
        // this tick's step already uses it.
        setDeltaMovement(motion.x * 0.99, motion.y - 0.045, motion.z * 0.99);
        this.move(MoverType.SELF, getDeltaMovement());

        // Clients only move the entity; particles, sound and discard happen once on the server.
        if (level() instanceof ServerLevel serverLevel) {
            // Leichter Rauch dran bleiben
            if (this.tickCount % 4 == 0) {
                // Every fourth tick one smoke particle drifts at most ±0.025 sideways and rises at
                // 0.02.
                ParticleUtil.spawnLongDistanceParticles(
                        serverLevel,
                        ModParticles.SMOKE_PARTICLE.get(),
                        getX(), getY(), getZ(),
                        1,
                        (serverLevel.random.nextDouble() - 0.5) * 0.05,
                        0.02,
                        (serverLevel.random.nextDouble() - 0.5) * 0.05
                );
            }

            // Am Boden / nach Lebenszeit: große Rauchwolke + explosionsartiger Sound
            if (this.onGround() || this.isInWater() || this.tickCount > MAX_LIFE_TICKS) {

                // A timed-out booster still in the air skips this block and is removed silently.
                if (this.onGround() || this.isInWater()) {
                    // 14 big smoke particles start half a block up, with sideways speed within
                    // ±0.2 and upward speed between 0.1 and 0.3.
                    for (int i = 0; i < 14; i++) {
                        ParticleUtil.spawnLongDistanceParticles(
                                serverLevel,
                                ModParticles.SMOKE_BIG_PARTICLE.get(),
                                getX(), getY() + 0.5, getZ(),
                                1,
                                (serverLevel.random.nextDouble() - 0.5) * 0.4,
                                0.1 + (serverLevel.random.nextDouble() * 0.2),
                                (serverLevel.random.nextDouble() - 0.5) * 0.4
                        );
                    }

                    // Volume 2.0 with pitch 0.6 gives a louder, deeper explosion than the default.
                    SoundUtil.playAt(
                            serverLevel,
                            getX(), getY(), getZ(),
                            SoundEvents.GENERIC_EXPLODE.value(),
                            SoundSource.NEUTRAL,
                            2.0F,
                            0.6F
                    );
                }

                this.discard();
            }
        }
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // The argument is a squared distance, so 1,000,000 keeps the booster rendered out to 1000
        // blocks.
        return distance < 1000000;
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    /**
     * Nothing beyond the base entity data is read.
     */
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // nix
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // nix
    }
}
