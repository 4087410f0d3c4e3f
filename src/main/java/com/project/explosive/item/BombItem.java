/*
 * Drops a falling bomb from 200 blocks above the spot the player aims at. On the server,
 * BombTargeting picks a ground block. If it finds none, a vanilla pick is used, and if that misses
 * too, the player's own block is the target. The chunk under the spawn point is then loaded and
 * given a temporary ticket. The bomb class is chosen by comparing the supplied entity type with
 * the four registered bomb types. One item is used up unless the player is in creative mode.
 */
package com.project.explosive.item;

import com.project.explosive.entity.BigBomb;
import com.project.explosive.entity.FireBomb;
import com.project.explosive.entity.ModEntities;
import com.project.explosive.entity.NuclearBomb;
import com.project.explosive.entity.SmallBomb;
import com.project.explosive.util.BombTargeting;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

public class BombItem extends Item {
    /**
     * The type is read through the supplier on every use, so it is only looked up when the item is
     * actually used.
     */
    private final Supplier<EntityType<?>> entityTypeSupplier;

    public BombItem(Supplier<EntityType<?>> entityTypeSupplier, Properties properties) {
        super(properties);
        this.entityTypeSupplier = entityTypeSupplier;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack itemStack = player.getItemInHand(hand);
        EntityType<?> entityType = entityTypeSupplier.get();
        
        // Any level that is not client-side is cast to ServerLevel without a check.
        if (!level.isClientSide) {
            ServerLevel serverLevel = (ServerLevel) level;
            // Raycast to find the ground
            BlockPos groundHit = BombTargeting.findGroundTarget(serverLevel, player, 10000.0);

            net.minecraft.world.phys.Vec3 spawnPosition;
            if (groundHit != null) {
                // For example, ground block (5, 63, 7) gives the spawn point (5.5, 263.5, 7.5).
                spawnPosition = groundHit.getCenter().add(0, 200, 0); // spawn above the selected ground
            } else {
                // Fallback - use vanilla pick if no suitable ground found
                HitResult hitResult = player.pick(10000.0, 0.0F, false);
                // When the pick hits no block either, the bomb falls above the player's own block.
                spawnPosition = (hitResult.getType() == HitResult.Type.MISS ? player.blockPosition().getCenter()
                        : hitResult.getLocation()).add(0, 200, 0);
            }

            // Ensure the chunk is loaded so the bomb will drop correctly
            int scx = net.minecraft.util.Mth.floor(spawnPosition.x) >> 4;
            // Shifting right by 4 floor-divides by 16, so x = 37.5 gives block 37 and chunk 2, and
            // x = -0.5 gives block -1 and chunk -1.
            int scz = net.minecraft.util.Mth.floor(spawnPosition.z) >> 4;
            // Passing true makes the chunk source load the chunk before the bomb is added to it.
            serverLevel.getChunkSource().getChunk(scx, scz, true);

            // Add a temporary chunk ticket (200 ticks)
            com.project.explosive.util.BombChunkTickets.forceTemporary(serverLevel, new BlockPos(net.minecraft.util.Mth.floor(spawnPosition.x), 0, net.minecraft.util.Mth.floor(spawnPosition.z)), 1, 200);

            // Spawn the appropriate bomb based on the entity type
            if (entityType == ModEntities.SMALL_BOMB.get()) {
                // If the type matches none of the four branches, no bomb spawns, but the item
                // below is still used up.
                SmallBomb bomb = new SmallBomb(level, player);
                // setPos replaces the position the constructor took from the player with the point
                // high above the target.
                bomb.setPos(spawnPosition.x, spawnPosition.y, spawnPosition.z);
                bomb.setDeltaMovement(0, -0.5, 0); // Drop from the sky
                level.addFreshEntity(bomb);
            } else if (entityType == ModEntities.BIG_BOMB.get()) {
                BigBomb bomb = new BigBomb(level, player);
                bomb.setPos(spawnPosition.x, spawnPosition.y, spawnPosition.z);
                bomb.setDeltaMovement(0, -0.5, 0); // Drop from the sky
                level.addFreshEntity(bomb);
            } else if (entityType == ModEntities.NUCLEAR_BOMB.get()) {
                NuclearBomb bomb = new NuclearBomb(level, player);
                bomb.setPos(spawnPosition.x, spawnPosition.y, spawnPosition.z);
                bomb.setDeltaMovement(0, -0.5, 0); // Drop from the sky
                level.addFreshEntity(bomb);
            } else if (entityType == ModEntities.FIRE_BOMB.get()) {
                FireBomb bomb = new FireBomb(level, player);
                bomb.setPos(spawnPosition.x, spawnPosition.y, spawnPosition.z);
                bomb.setDeltaMovement(0, -0.5, 0); // Drop from the sky
                level.addFreshEntity(bomb);
            }
            
            // This runs after whichever branch was taken, and creative players keep the item.
            if (!player.getAbilities().instabuild) {
                itemStack.shrink(1);
            }
        }
        
        // The stack is returned after any shrink, and success is reported on both the client and
        // the server.
        return InteractionResultHolder.sidedSuccess(itemStack, level.isClientSide());
    }
}
