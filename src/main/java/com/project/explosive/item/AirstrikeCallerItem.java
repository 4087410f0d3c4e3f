package com.project.explosive.item;

import com.project.explosive.entity.SmallBomb;
import com.project.explosive.util.BombTargeting;
import com.project.explosive.util.DelayedTaskScheduler;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * Single-use item that calls five bombs onto a point around where the player is looking.
 */
public class AirstrikeCallerItem extends Item {
    public AirstrikeCallerItem() {
        super(new Properties().stacksTo(1));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack itemStack = player.getItemInHand(hand);
        
        // Only the server targets and schedules; the client just reports success.
        if (!level.isClientSide && level instanceof ServerLevel serverLevel) {
            // First try to target the solid ground
            BlockPos ground = BombTargeting.findGroundTarget(serverLevel, player, 10000.0);
            BlockPos targetPos;

            // Targets in order: BombTargeting's ground, then a vanilla pick up to 10000 blocks
            // ignoring fluids, then the player's own position.
            if (ground != null) {
                targetPos = ground.above();
            } else {
                // Fallback: use vanilla pick as a last resort
                HitResult hitResult = player.pick(10000.0, 0.0F, false);
                if (hitResult.getType() == HitResult.Type.BLOCK) {
                    targetPos = ((BlockHitResult) hitResult).getBlockPos().above();
                } else {
                    // If no target found, use player's position
                    targetPos = player.blockPosition();
                }
            }
            
            // Schedule 5 bombs with a delay between drops - server-safe scheduler
            long delay = 0;
            // targetPos never changes after this, so every scheduled bomb shares the same centre.
            for (int i = 0; i < 5; i++) {
                DelayedTaskScheduler.schedule(serverLevel, delay, () -> {
                    spawnBombAtPosition(serverLevel, targetPos);
                });
                // nextInt(41) gives 0 to 40, so the gaps are 20 to 60 ticks. The fifth bomb falls
                // at most 4 × 60 = 240 ticks after the first.
                delay += 20 + serverLevel.random.nextInt(41); // 1-3 second random delay between bombs
            }
            
            // Consume the item
            if (!player.getAbilities().instabuild) {
                // Creative players keep the item.
                itemStack.shrink(1);
            }
            
            // The true flag shows the message above the hotbar instead of in chat.
            player.displayClientMessage(Component.literal("Airstrike called!"), true);
        }
        
        return InteractionResultHolder.sidedSuccess(itemStack, level.isClientSide());
    }
    
    /**
     * Each bomb lands within ±50 blocks of the target and spawns 200 blocks above the ground at
     * its own column.
     */
    private static void spawnBombAtPosition(ServerLevel serverLevel, BlockPos targetPos) {
        // Spawn bomb higher up in the sky with some randomness
        double offsetX = (serverLevel.random.nextDouble() - 0.5) * 100.0; // +/- 50 blocks horizontal spread
        double offsetZ = (serverLevel.random.nextDouble() - 0.5) * 100.0;
        // Floors, so negative positions round down, e.g. -3.2 becomes -4.
        int gx = net.minecraft.util.Mth.floor(targetPos.getX() + offsetX);
        int gz = net.minecraft.util.Mth.floor(targetPos.getZ() + offsetZ);

        // Ensure the chunk at the spawn location is loaded so the bomb will drop properly
        int cx = gx >> 4;
        // Arithmetic shift gives the chunk coordinate, including for negatives, e.g. gx = -1 gives
        // chunk -1.
        int cz = gz >> 4;
        // The true flag loads the chunk, so the heightmap read below sees real terrain.
        serverLevel.getChunkSource().getChunk(cx, cz, true);

        // Add a temporary chunk ticket at the bomb spawn location so the area stays loaded while the bomb falls
        com.project.explosive.util.BombChunkTickets.forceTemporary(serverLevel, new BlockPos(gx, 0, gz), 1, 200);

        // Spawn bomb higher up in the sky - 200 blocks above the local ground if we can detect it, otherwise above sea level
        int groundY = serverLevel.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, gx, gz);
        // A height at or below the build floor means the column has no blocks, so 64 is used
        // instead.
        if (groundY <= serverLevel.getMinBuildHeight()) groundY = 64; // fallback
        double bombY = groundY + 200;

        SmallBomb bomb = new SmallBomb(serverLevel, targetPos.getX() + offsetX + 0.5, bombY, targetPos.getZ() + offsetZ + 0.5);
        bomb.setDeltaMovement(0, -0.5, 0); // Drop from the sky
        serverLevel.addFreshEntity(bomb);
    }
}
