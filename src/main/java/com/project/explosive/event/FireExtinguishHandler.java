/*
 * Puts out fires when a player right-clicks a block with a water bucket or when a thrown potion of
 * plain water lands. Both handlers run only on the server and hand a centre point and radius to
 * the shared FirePropagationManager instance. That manager returns how many fires it put out, and
 * the handler plays a fire-extinguish sound only when the count is above zero. Neither handler
 * cancels its event, so the normal bucket use or potion splash still happens.
 */
package com.project.explosive.event;

import com.project.explosive.util.FirePropagationManager;
import com.project.explosive.util.SoundUtil;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

@EventBusSubscriber(modid = "projectexplosive", bus = EventBusSubscriber.Bus.GAME)
public class FireExtinguishHandler {

    /**
     * The bucket reaches one block further than the splash potion.
     */
    private static final double WATER_BUCKET_RADIUS = 5.0;
    private static final double SPLASH_POTION_RADIUS = 4.0;

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Skipping the client side means the extinguishing and the sound happen once, on the
        // server.
        if (event.getLevel().isClientSide()) return;
        
        ItemStack heldItem = event.getItemStack();
        // Only the water bucket item matches, so every other held item passes straight through.
        if (heldItem.getItem() == Items.WATER_BUCKET) {
            if (event.getLevel() instanceof ServerLevel serverLevel) {
                // The centre adds 0.5 on each axis, so block (10, 64, -3) becomes (10.5, 64.5,
                // -2.5).
                Vec3 clickPos = Vec3.atCenterOf(event.getPos());
                
                int extinguished = FirePropagationManager.getInstance().extinguishFiresInRadius(
                    serverLevel,
                    clickPos.x, clickPos.y, clickPos.z,
                    WATER_BUCKET_RADIUS
                );
                
                if (extinguished > 0) {
                    BlockPos ep = event.getPos();
                    // The sound plays at the same block centre as the search; the pitch is 2.6
                    // plus (a − b) × 0.8 with a and b in [0, 1), which gives a value between 1.8
                    // and 3.4.
                    SoundUtil.playAt(serverLevel, ep.getX() + 0.5, ep.getY() + 0.5, ep.getZ() + 0.5,
                            SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS, 1.0f,
                            2.6f + (serverLevel.random.nextFloat() - serverLevel.random.nextFloat()) * 0.8f);
                }
            }
        }
    }
    
    @SubscribeEvent
    public static void onProjectileImpact(ProjectileImpactEvent event) {
        if (event.getEntity().level().isClientSide()) return;
        
        if (event.getEntity() instanceof ThrownPotion thrownPotion) {
            ItemStack potionStack = thrownPotion.getItem();
            
            // A potion without a contents component falls back to EMPTY, so it fails the water
            // check instead of failing the call.
            if (potionStack.getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY)
                    .is(Potions.WATER)) {
                
                if (thrownPotion.level() instanceof ServerLevel serverLevel) {
                    // This is the exact impact point, not a block centre, so the search is centred
                    // where the potion struck.
                    Vec3 hitPos = event.getRayTraceResult().getLocation();
                    
                    int extinguished = FirePropagationManager.getInstance().extinguishFiresInRadius(
                        serverLevel,
                        hitPos.x, hitPos.y, hitPos.z,
                        SPLASH_POTION_RADIUS
                    );
                    
                    // The volume is 1.2 and the pitch runs from 2.0 to 2.5.
                    if (extinguished > 0) {
                        SoundUtil.playAt(serverLevel, hitPos.x, hitPos.y, hitPos.z,
                                SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS, 1.2f,
                                2.0f + serverLevel.random.nextFloat() * 0.5f);
                    }
                }
            }
        }
    }
}
