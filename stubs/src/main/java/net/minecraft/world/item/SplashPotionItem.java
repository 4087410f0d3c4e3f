// Stand-in for Minecraft's net.minecraft.world.item.SplashPotionItem (the host is not served by any registry): only what the host uses.
package net.minecraft.world.item;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A splash potion (water unless its contents say otherwise): use throws it as a ThrownPotion. */
public class SplashPotionItem extends Item {
    public SplashPotionItem(Properties properties) {
        super(properties);
    }

    @Override
    public ItemStack getDefaultInstance() {
        ItemStack stack = super.getDefaultInstance();
        stack.set(DataComponents.POTION_CONTENTS, new PotionContents(Potions.WATER));
        return stack;
    }

    /** Thrown from the eyes, 20 degrees above the look direction, at 0.5 blocks a tick. */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!level.isClientSide) {
            ThrownPotion potion = new ThrownPotion(EntityType.POTION, level);
            potion.setPos(player.getX(), player.getEyeY() - 0.1, player.getZ());
            potion.setOwner(player);
            potion.setItem(stack);
            double pitch = Math.toRadians(player.getXRot() - 20.0F);
            double yaw = Math.toRadians(player.getYRot());
            Vec3 dir = new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
            potion.shoot(dir.x, dir.y, dir.z, 0.5F, 1.0F);
            level.addFreshEntity(potion);
            if (!player.getAbilities().instabuild) {
                stack.shrink(1);
            }
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }
}
