package com.project.explosive.item;

import com.project.explosive.util.FirePropagationManager;
import com.project.explosive.util.SoundUtil;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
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
import net.minecraft.world.level.block.FireBlock;
import net.minecraft.world.phys.Vec3;

/**
 * Fire Extinguisher Item - Sprays water to put out fires
 * Uses a continuous water particle stream that extinguishes fires in range
 */
public class ExtinguisherItem extends Item {
    // Max use duration (like bow usage)
    private static final int MAX_USE_DURATION = 72000;

    public ExtinguisherItem(Properties properties) {
        super(properties);
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        // The bow animation keeps the item visibly held up while spraying.
        return UseAnim.BOW;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // 72000 ticks is one hour, so in practice spraying lasts until the player releases.
        return MAX_USE_DURATION;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Called on both sides, so the client and the server both enter the use state that drives
        // onUseTick.
        player.startUsingItem(hand);

        if (!level.isClientSide) {
            // Start sound
            BlockPos bp = player.blockPosition();
            Vec3 p0 = new Vec3(bp.getX() + 0.5, bp.getY() + 1.0, bp.getZ() + 0.5);
            // Plays once at the start; the repeating spray sound is handled in onUseTick.
            SoundUtil.playAt(level, p0.x, p0.y, p0.z, SoundEvents.BOTTLE_EMPTY, SoundSource.PLAYERS, 1.0f, 1.2f);
        }

        // Consume keeps the stack whole; only durability is spent, in onUseTick.
        return InteractionResultHolder.consume(stack);
    }
    
    @Override
    public void onUseTick(Level level, LivingEntity livingEntity, ItemStack stack, int remainingUseDuration) {
        if (level.isClientSide) return;

        // Only players spray; other living entities using it do nothing.
        if (!(livingEntity instanceof Player player)) return;
        if (!(level instanceof ServerLevel serverLevel)) return;

        // Calculate how long the player has been using the item
        int ticksUsed = getUseDuration(stack, livingEntity) - remainingUseDuration;

        // Only process every 2 ticks
        if (ticksUsed % 2 != 0) return;

        // Less frequent sound - play every few ticks
        if (ticksUsed % 5 == 0) {
            // Odd ticks have already returned, so this only runs when ticksUsed is a multiple of
            // 10.
            BlockPos bp = player.blockPosition();
            Vec3 p0 = new Vec3(bp.getX() + 0.5, bp.getY() + 1.0, bp.getZ() + 0.5);
            // Random pitch from 1.2 to 1.6.
            SoundUtil.playAt(level, p0.x, p0.y, p0.z, SoundEvents.FIRE_EXTINGUISH, SoundSource.PLAYERS, 0.5f, 1.2f + level.random.nextFloat() * 0.4f);
        }

        // Get player direction
        Vec3 lookVec = player.getLookAngle();

        // Muzzle position (in front of player)
        Vec3 muzzle = player.getEyePosition().add(lookVec.scale(0.8));

        // Fire hose stream parameters
        double foamSpeed = 1.6;      // initial velocity
        double gravity = 0.04;      // gravity for trajectory
        // Each stream is traced at most 25 steps per processed tick.
        int maxSteps = 25;          // max range
        int numStreams = 3;         // Multiple spray lines for a fuller spray

        // Spawn multiple spray streams with slight variations
        for (int stream = 0; stream < numStreams; stream++) {
            // Add slight randomness to each stream
            double jitterX = (level.random.nextDouble() - 0.5) * 0.2;
            // Jitter is ±0.1 horizontally and ±0.075 vertically, added after scaling.
            double jitterY = (level.random.nextDouble() - 0.5) * 0.15;
            double jitterZ = (level.random.nextDouble() - 0.5) * 0.2;
            
            // Spray velocity
            double vx = lookVec.x * foamSpeed + jitterX;
            double vy = lookVec.y * foamSpeed + jitterY;
            double vz = lookVec.z * foamSpeed + jitterZ;
            
            // Start position
            double cx = muzzle.x;
            double cy = muzzle.y;
            double cz = muzzle.z;
            
            // Simulate spray physics
            for (int step = 0; step < maxSteps; step++) {
                // Apply gravity
                vy -= gravity;
                
                // Slight air resistance
                vx *= 0.96;
                // Drag comes after gravity. Looking level, the first step moves about 1.54 blocks,
                // and 25 steps cover at most about 24.6 blocks before gravity pulls the stream
                // down.
                vy *= 0.96;
                vz *= 0.96;
                
                // Update position
                cx += vx;
                cy += vy;
                cz += vz;
                
                // Check what we hit
                BlockPos blockAt = new BlockPos((int) Math.floor(cx), (int) Math.floor(cy), (int) Math.floor(cz));
                
                // Check for fire extinguishing every other step
                if (step % 2 == 0) {
                    // Runs on steps 0, 2, … 24, so up to 13 calls per stream and 39 per processed
                    // tick.
                    FirePropagationManager.getInstance().extinguishFiresInRadius(serverLevel, cx, cy, cz, 3.0);
                    
                    // Extinguish fire blocks directly
                    if (serverLevel.getBlockState(blockAt).getBlock() instanceof FireBlock) {
                        // Removing the fire here leaves air, so on even steps the solid check
                        // below lets the stream pass on. On odd steps a fire block stops it.
                        serverLevel.removeBlock(blockAt, false);
                    }
                }

                // Hit detection for living entities along this tiny segment.
                if (step % 3 == 0) { // throttle entity checks to reduce overhead
                    // Checks a 2 × 2 × 2 box on steps 0, 3, … 24.
                    double radius = 1.0;
                    net.minecraft.world.phys.AABB segBox = new net.minecraft.world.phys.AABB(cx - radius, cy - radius, cz - radius, cx + radius, cy + radius, cz + radius);
                    List<LivingEntity> others = serverLevel.getEntitiesOfClass(LivingEntity.class, segBox);
                    for (LivingEntity other : others) {
                        other.clearFire();
                    }
                }

                // Check if we've hit a solid block
                boolean hitSolid = !serverLevel.getBlockState(blockAt).isAir()
                        && !serverLevel.getBlockState(blockAt).getFluidState().isSource();
                
                // Anything that is not air and not a fluid source stops the stream, including
                // plants and flowing water. Water source blocks let it pass through.
                if (hitSolid) {
                    // Hit a solid block - create a small splash
                    if (stream == 0 && ticksUsed % 4 == 0) {
                        // Only the first stream splashes, and only when ticksUsed is a multiple of
                        // 4.
                        for (int sp = 0; sp < 6; sp++) {
                            double splashAngle = level.random.nextDouble() * Math.PI * 2;
                            double splashSpeed = 0.05 + level.random.nextDouble() * 0.1;
                            serverLevel.sendParticles(ParticleTypes.CLOUD,
                                    cx, cy + 0.2, cz,
                                    1,
                                    Math.cos(splashAngle) * splashSpeed,
                                    0.05,
                                    Math.sin(splashAngle) * splashSpeed,
                                    0.05);
                        }
                    }
                    // Ends this stream only; the remaining streams are still traced.
                    break;
                }
                
                // Spawn spray particles along the tight stream
                // Main spray stream - tight cluster
                if (step % 3 == 0) { // less frequent tiny particles
                    serverLevel.sendParticles(ParticleTypes.CLOUD,
                            cx, cy, cz,
                            1,
                            vx * 0.1, vy * 0.1, vz * 0.1,
                            0.02); // very small spread
                }
                
                // Droplets
                if (step % 4 == 0) {
                    serverLevel.sendParticles(ParticleTypes.SPIT,
                            cx + (level.random.nextDouble() - 0.5) * 0.5,
                            cy + (level.random.nextDouble() - 0.5) * 0.5,
                            cz + (level.random.nextDouble() - 0.5) * 0.5,
                            1,
                            vx * 0.1, vy * 0.1, vz * 0.1,
                            0.05);
                }
            }
        }
        
        // Damage durability every 15 ticks
        if (!player.getAbilities().instabuild && ticksUsed % 15 == 0) {
            // Only even ticks reach this point, so this costs 1 durability when ticksUsed is a
            // multiple of 30. Creative players spend none.
            stack.hurtAndBreak(1, player, LivingEntity.getSlotForHand(player.getUsedItemHand()));
        }
    }
}
