/*
 * Sprays fire from the player while the item is held in use. `use` starts the hold and plays a
 * launch sound. While the hold lasts, `onUseTick` works on every third server tick, counted as
 * `ticksUsed`. It sends three jittered streams forward with gravity, drag and random drift,
 * drawing particles and burning living entities near each path. Only the first stream can start
 * fire propagation, and only where it hits a block. Sound, block ignition and durability loss run
 * on longer tick intervals.
 */
package com.project.explosive.item;

import com.project.explosive.particle.ModParticles;
import com.project.explosive.util.FirePropagationManager;
import com.project.explosive.util.SoundUtil;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class FlamethrowerItem extends Item {
    private static final int MAX_USE_DURATION = 72000;

    public FlamethrowerItem(Properties properties) {
        super(properties);
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.BOW;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return MAX_USE_DURATION;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Starting the hold is what makes the game call `onUseTick` each tick until the player
        // lets go.
        player.startUsingItem(hand);

        if (!level.isClientSide) {
            BlockPos bp = player.blockPosition();
            // The sound is centred on the block the player stands in, one block up, rather than at
            // the exact eye position.
            SoundUtil.playAt(level, bp.getX() + 0.5, bp.getY() + 1.0, bp.getZ() + 0.5,
                    SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 1.0F, 1.2F);
        }

        return InteractionResultHolder.consume(stack);
    }

    @Override
    public void onUseTick(Level level, LivingEntity livingEntity, ItemStack stack, int remainingUseDuration) {
        if (!(livingEntity instanceof Player player)) return;
        if (!(level instanceof ServerLevel serverLevel)) return;
        if (level.isClientSide) return;

        // Example: remaining 71994 gives ticksUsed 6, which passes both the %3 and %6 checks. That
        // tick fires streams, plays the roar and may start block ignition. ticksUsed 3 fires
        // streams only.
        int ticksUsed = getUseDuration(stack, livingEntity) - remainingUseDuration;
        if (ticksUsed % 3 != 0) return;

        if (ticksUsed % 6 == 0) {
            BlockPos bp = player.blockPosition();
            SoundUtil.playAt(level, bp.getX() + 0.5, bp.getY() + 1.0, bp.getZ() + 0.5,
                    SoundEvents.FIRE_AMBIENT, SoundSource.PLAYERS, 2.5F, 0.6F + level.random.nextFloat() * 0.3F);
        }

        Vec3 lookVec = player.getLookAngle();
        // The streams start 0.8 blocks ahead of the eyes along the look direction, not inside the
        // player's head.
        Vec3 muzzle = player.getEyePosition().add(lookVec.scale(0.8));

        double fuelSpeed = 1.4;
        double gravity = 0.025;
        int maxSteps = 30;
        int numStreams = 3;

        for (int stream = 0; stream < numStreams; stream++) {
            // Per-stream jitter is at most ±0.07 on X and Z and ±0.05 on Y, so the three streams
            // fan out slightly around the look vector.
            double jitterX = (level.random.nextDouble() - 0.5) * 0.14;
            double jitterY = (level.random.nextDouble() - 0.5) * 0.10;
            double jitterZ = (level.random.nextDouble() - 0.5) * 0.14;
            double vx = lookVec.x * fuelSpeed + jitterX;
            double vy = lookVec.y * fuelSpeed + jitterY;
            double vz = lookVec.z * fuelSpeed + jitterZ;
            double cx = muzzle.x, cy = muzzle.y, cz = muzzle.z;

            for (int step = 0; step < maxSteps; step++) {
                // Apply physics: gravity, drag, and random drift
                vy -= gravity;
                // Horizontal speed shrinks by 3% each step, so after the 30-step limit it is about
                // 0.40 of the start. A level shot covers about 1.4 × 0.97 × (1 − 0.97^30) / 0.03 ≈
                // 27 blocks before the loop ends.
                vx *= 0.97;
                vy *= 0.98; // slight vertical drag
                vz *= 0.97;
                vx += (level.random.nextDouble() - 0.5) * 0.02; // random drift
                vz += (level.random.nextDouble() - 0.5) * 0.02;

                cx += vx;
                cy += vy;
                cz += vz;

                // `Math.floor` comes before the cast because a plain cast truncates toward zero.
                // Without it, x = −0.3 would land in block 0 instead of block −1.
                BlockPos blockAt = new BlockPos((int) Math.floor(cx), (int) Math.floor(cy), (int) Math.floor(cz));

                // Air and source fluid blocks let the stream continue. Any other block state sends
                // it to the else branch, which ends the stream.
                if (serverLevel.getBlockState(blockAt).isAir() || serverLevel.getBlockState(blockAt).getFluidState().isSource()) {
                    // Straight-line distance from the muzzle, used only to keep smoke (beyond 10
                    // blocks) and embers (beyond 5) off the part of the arc near the player.
                    double distFromMuzzle = Math.sqrt((cx - muzzle.x) * (cx - muzzle.x) + (cy - muzzle.y) * (cy - muzzle.y) + (cz - muzzle.z) * (cz - muzzle.z));

                    // A flame particle is drawn on even steps only. It drifts at 15% of the
                    // stream's current velocity, so it trails along the arc.
                    if (step % 2 == 0) {
                        // Main fire flame particles
                        com.project.explosive.util.ParticleUtil.spawnLongDistanceParticles(serverLevel,
                                ModParticles.FIRE_FLAME_PARTICLE.get(), cx, cy, cz, 1,
                                vx * 0.15, vy * 0.15, vz * 0.15);
                    }
                    if (step % 5 == 0) {
                        // Small fire trail particles
                        com.project.explosive.util.ParticleUtil.spawnLongDistanceParticles(serverLevel,
                                ModParticles.SMALL_FIRE_PARTICLE.get(), cx + (level.random.nextDouble() - 0.5) * 0.4,
                                cy + (level.random.nextDouble() - 0.5) * 0.4, cz + (level.random.nextDouble() - 0.5) * 0.4, 1,
                                vx * 0.1, vy * 0.1, vz * 0.1);
                    }
                    if (distFromMuzzle > 10.0 && level.random.nextFloat() < 0.1f) {
                        // Fire smoke particles
                        com.project.explosive.util.ParticleUtil.spawnLongDistanceParticles(serverLevel,
                                ModParticles.FIRE_SMOKE_PARTICLE.get(), cx, cy + 0.3, cz, 1, 0.0, 0.02, 0.0);
                    }
                    if (distFromMuzzle > 5.0 && level.random.nextFloat() < 0.05f) {
                        // Ember particles
                        com.project.explosive.util.ParticleUtil.spawnLongDistanceParticles(serverLevel,
                                ModParticles.EMBER_PARTICLE.get(), cx, cy, cz, 1,
                                (level.random.nextDouble() - 0.5) * 0.05, -0.05, (level.random.nextDouble() - 0.5) * 0.05);
                    }

                    // Entity checks run on steps 0, 3, … 27, which is at most 10 one-block cubes
                    // per stream. The same target can be caught by several checks and streams in
                    // one tick.
                    if (step % 3 == 0) {
                        AABB hitBox = new AABB(cx - 0.5, cy - 0.5, cz - 0.5, cx + 0.5, cy + 0.5, cz + 0.5);
                        for (LivingEntity target : serverLevel.getEntitiesOfClass(LivingEntity.class, hitBox)) {
                            // The user is skipped, so the player cannot burn themselves with their
                            // own stream.
                            if (target != player) {
                                target.igniteForSeconds(5.0F);
                                // ======================== DAMAGE ENTITIES ========================
                                target.hurt(player.damageSources().onFire(), 4.0F);
                            }
                        }
                    }
                } else {
                    // Only the first stream can ignite blocks
                    if (stream == 0) {
                        // The %6 check means ignition can start at most every other firing tick,
                        // even though the stream hits on every one.
                        if (ticksUsed % 6 == 0) {
                            // ======================== FIRE PROPAGATION ========================
                            // Ignites blocks where the stream lands
                            FirePropagationManager.getInstance().startFirePropagation(serverLevel, cx, cy + 0.5, cz, 20);
                        }
                        // Four flame particles burst outward in random horizontal directions, at
                        // speed 0.05–0.17 with a small upward lift, to mark the impact point.
                        for (int sp = 0; sp < 4; sp++) {
                            double splashAngle = level.random.nextDouble() * Math.PI * 2;
                            double splashSpeed = 0.05 + level.random.nextDouble() * 0.12;
                            com.project.explosive.util.ParticleUtil.spawnLongDistanceParticles(serverLevel,
                                    ModParticles.FIRE_FLAME_PARTICLE.get(), cx, cy + 0.2, cz, 1,
                                    Math.cos(splashAngle) * splashSpeed, 0.03 + level.random.nextDouble() * 0.06,
                                    Math.sin(splashAngle) * splashSpeed);
                        }
                    }
                    // The stream stops at the first blocking block, so flames, damage and ignition
                    // never pass through it.
                    break;
                }
            }
        }

        // Creative-mode players take no durability loss.
        if (!player.getAbilities().instabuild) {
            if (ticksUsed % 20 == 0) {
                // One point every 60 ticks of holding. With the durability of 200 set in
                // `ModItems`, a full bar lasts 12000 ticks.
                stack.hurtAndBreak(1, player, LivingEntity.getSlotForHand(player.getUsedItemHand()));
            }
        }
    }
}
