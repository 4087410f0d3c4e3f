// Stand-in for Minecraft's net.minecraft.world.inventory.InventoryMenu (the host is not served by any registry): only what the mod uses.
package net.minecraft.world.inventory;

import net.minecraft.resources.ResourceLocation;

public class InventoryMenu {
    /** The texture atlas holding all block textures. */
    public static final ResourceLocation BLOCK_ATLAS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");
}
