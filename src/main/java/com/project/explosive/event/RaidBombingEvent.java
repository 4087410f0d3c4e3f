package com.project.explosive.event;

import com.project.explosive.entity.SmallBomb;
import com.project.explosive.util.DelayedTaskScheduler;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;

/**
 * Drops a stream of SmallBombs at random spots around a village, spread out over time.
 */
public class RaidBombingEvent {
    
    /**
     * Spawns a raid bombing run over a village
     * @param serverLevel The server level
     * @param villageCenter The center position of the village
     * @param raidIntensity How intense the raid was (affects number of bombs)
     */
    public static void spawnRaidBombingRun(ServerLevel serverLevel, BlockPos villageCenter, int raidIntensity) {
        // Five bombs per point of raid intensity
        int bombCount = raidIntensity * 5;
        
        // Schedule the bombs to drop over time with delays
        long delay = 0;
        // Five bombs per intensity point, e.g. 3 gives 15; zero or negative intensity drops
        // nothing.
        for (int i = 0; i < bombCount; i++) {
            // The first bomb drops immediately. Each bomb picks its own random spot when its task
            // runs.
            DelayedTaskScheduler.schedule(serverLevel, delay, () -> {
                dropBomb(serverLevel, villageCenter);
            });
            
            // Random delay between drops (about 0.5 to 2.5 seconds in ticks)
            // nextInt(40) gives 0 to 39, so the gaps are 10 to 49 ticks. With 15 bombs the last
            // one drops at most 14 × 49 = 686 ticks in.
            delay += 10 + serverLevel.random.nextInt(40);
        }
    }
    
    private static void dropBomb(ServerLevel serverLevel, BlockPos villageCenter) {
        // Random horizontal offset
        double offsetX = (serverLevel.random.nextDouble() - 0.5) * 64.0;
        // Offsets of ±32 blocks give a 64 × 64 square around the centre of the village block.
        double offsetZ = (serverLevel.random.nextDouble() - 0.5) * 64.0;
        
        double bombX = villageCenter.getX() + 0.5 + offsetX;
        double bombZ = villageCenter.getZ() + 0.5 + offsetZ;
        
        // Find the highest non-air block at this position
        BlockPos checkPos = new BlockPos(Mth.floor(bombX), serverLevel.getMaxBuildHeight(), Mth.floor(bombZ));
        
        // Scans down to the first non-air block. A column that is all air stops at the minimum
        // build height.
        while (checkPos.getY() > serverLevel.getMinBuildHeight() && 
               serverLevel.getBlockState(checkPos).isAir()) {
            checkPos = checkPos.below();
        }
        
        // start the bomb 10-30 blocks above the ground
        double bombY = checkPos.getY() + 10 + serverLevel.random.nextInt(20);
        
        SmallBomb bomb = new SmallBomb(serverLevel, bombX, bombY, bombZ);
        // Moves 0.5 blocks down per tick from the start.
        bomb.setDeltaMovement(0, -0.5, 0);  // drop from the sky
        serverLevel.addFreshEntity(bomb);
    }
}
