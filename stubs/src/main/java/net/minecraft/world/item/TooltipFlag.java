// Stand-in for Minecraft's net.minecraft.world.item.TooltipFlag (the host is not served by any registry): only what the mod uses.
package net.minecraft.world.item;

/** Whether tooltips show advanced details (F3+H). */
public interface TooltipFlag {
    TooltipFlag NORMAL = () -> false;

    boolean isAdvanced();
}
