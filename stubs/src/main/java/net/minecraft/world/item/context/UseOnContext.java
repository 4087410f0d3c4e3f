// Stand-in for Minecraft's net.minecraft.world.item.context.UseOnContext (the host is not served by any registry): only what the host uses.
package net.minecraft.world.item.context;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;

/** A player using the item in a hand on the block the hit names. */
public class UseOnContext {
    public UseOnContext(Player player, InteractionHand hand, BlockHitResult hitResult) {
    }
}
