// Stand-in for Minecraft's net.minecraft.world.entity.player.Inventory (the host is not served by any registry): only what the mod uses.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import net.minecraft.world.item.ItemStack;

/** A player's 36 main slots (0-8 the hotbar), 4 armor slots (feet to head) and the offhand slot. */
public class Inventory {
    public static final int INVENTORY_SIZE = 36;

    public final ItemStack[] items = new ItemStack[INVENTORY_SIZE];
    public final ItemStack[] armor = new ItemStack[4];
    public final ItemStack[] offhand = new ItemStack[1];
    public int selected;

    public Inventory(Player player) {
        Arrays.fill(items, ItemStack.EMPTY);
        Arrays.fill(armor, ItemStack.EMPTY);
        Arrays.fill(offhand, ItemStack.EMPTY);
    }

    public ItemStack getSelected() {
        return items[selected];
    }
}
