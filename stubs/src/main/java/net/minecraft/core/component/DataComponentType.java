// Stand-in for Minecraft's net.minecraft.core.component.DataComponentType (the host is not served by any registry): only what the mod uses.
package net.minecraft.core.component;

/** The key of a typed item data component (an ItemStack maps types to values). */
public interface DataComponentType<T> {
}
