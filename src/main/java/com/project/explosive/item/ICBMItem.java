/*
 * Launches a missile entity from far away toward a target the player picks, or changes which
 * warhead the item carries. The warhead name is stored in the stack's custom data under
 * "ExplosionType". `getExplosionType` reads it, and both use paths and the tooltip share that
 * read. Sneak-use moves to the next name. A plain server-side use finds a target and picks a
 * random spawn point 500–1000 blocks away. It loads that chunk before reading the terrain height,
 * then spawns the entity there.
 */
package com.project.explosive.item;

import com.project.explosive.entity.ICBMEntity;
import com.project.explosive.util.BombChunkTickets;
import com.project.explosive.util.BombTargeting;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.HitResult;

public class ICBMItem extends Item {
    /**
     * The two arrays are parallel: index i of `EXPLOSION_TYPES` pairs with the label at the same
     * index. The order also sets the cycle, small → big → nuclear → small.
     */
    private static final String[] EXPLOSION_TYPES = { "small", "big", "nuclear" };
    private static final String[] WARHEAD_LABELS = { "Small", "Big", "Nuclear" };

    public ICBMItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack itemStack = player.getItemInHand(hand);

        if (player.isShiftKeyDown()) {
            if (!level.isClientSide) {
                String currentType = getExplosionType(itemStack);
                // A stored name missing from the list leaves the index at 0, so the next sneak-use
                // sets "big".
                int currentIndex = 0;
                for (int i = 0; i < EXPLOSION_TYPES.length; i++) {
                    if (EXPLOSION_TYPES[i].equals(currentType)) {
                        currentIndex = i;
                        break;
                    }
                }
                // Example: "nuclear" is index 2, and (2 + 1) % 3 = 0 wraps back to "small".
                String nextType = EXPLOSION_TYPES[(currentIndex + 1) % EXPLOSION_TYPES.length];
                CustomData.update(DataComponents.CUSTOM_DATA, itemStack, tag -> tag.putString("ExplosionType", nextType));
            }
            // The client gets success and the server gets consume, so sneak-cycling finishes here
            // and never reaches the launch code below.
            return InteractionResultHolder.sidedSuccess(itemStack, level.isClientSide());
        }

        if (!level.isClientSide) {
            ServerLevel serverLevel = (ServerLevel) level;

            // A ground target is tried first, out to 10000 blocks. The look-ray fallback below
            // runs only when that search returns null.
            BlockPos targetPos = BombTargeting.findGroundTarget(serverLevel, player, 10_000.0D);
            if (targetPos == null) {
                // With no ground target, this falls back to the look ray. On a miss, the player's
                // own block is the target.
                HitResult hitResult = player.pick(10_000.0D, 0.0F, false);
                targetPos = hitResult.getType() == HitResult.Type.MISS ? player.blockPosition()
                        : BlockPos.containing(hitResult.getLocation());
            }

            String explosionType = getExplosionType(itemStack);

            // The spawn point is on a circle around the player. Example: angle 0 and distance 750
            // put the missile 750 blocks along +X, at the player's Z.
            double angle = level.random.nextDouble() * 2.0 * Math.PI;
            double distance = 500.0 + level.random.nextDouble() * 500.0;
            double spawnX = player.getX() + Math.cos(angle) * distance;
            double spawnZ = player.getZ() + Math.sin(angle) * distance;

            // Casting then shifting right by 4 gives the chunk coordinate, e.g. X 1234.7 → 1234 →
            // chunk 77.
            int cx = (int) spawnX >> 4;
            int cz = (int) spawnZ >> 4;
            serverLevel.getChunkSource().getChunk(cx, cz, true);
            BombChunkTickets.forceTemporary(serverLevel, new BlockPos((int) spawnX, 0, (int) spawnZ), 1, 200);

            int spawnY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, (int) spawnX, (int) spawnZ);
            // A height at or below the minimum build height means the column has no blocks, so a
            // fixed Y of 64 is used.
            if (spawnY <= level.getMinBuildHeight()) {
                spawnY = 64;
            }

            // The missile spawns one block above the surface block.
            BlockPos spawnPos = new BlockPos((int) spawnX, spawnY + 1, (int) spawnZ);

            ICBMEntity icbm = new ICBMEntity(level, spawnPos, targetPos, explosionType);
            level.addFreshEntity(icbm);

            // Creative-mode players keep the missile. Otherwise the single-item stack set in
            // `ModItems` is used up.
            if (!player.getAbilities().instabuild) {
                itemStack.shrink(1);
            }
        }

        return InteractionResultHolder.sidedSuccess(itemStack, level.isClientSide());
    }

    /**
     * A missing custom-data component, a missing key or an empty string all give "small". That
     * keeps the default in step with the cycle in `use` and with `warheadLabel`.
     */
    private static String getExplosionType(ItemStack stack) {
        String type = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                .copyTag().getString("ExplosionType");
        return type.isEmpty() ? "small" : type;
    }

    @Override
    public void appendHoverText(ItemStack stack, net.minecraft.world.item.Item.TooltipContext context,
            List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        String explosionType = getExplosionType(stack);
        tooltip.add(Component.literal("Type: " + warheadLabel(explosionType)).withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.literal("Shift + click — cycle").withStyle(ChatFormatting.DARK_GRAY));
    }

    /**
     * An unknown name falls back to "Small", the same default `getExplosionType` uses.
     */
    private static String warheadLabel(String type) {
        for (int i = 0; i < EXPLOSION_TYPES.length; i++) {
            if (EXPLOSION_TYPES[i].equals(type)) {
                return WARHEAD_LABELS[i];
            }
        }
        return "Small";
    }
}
