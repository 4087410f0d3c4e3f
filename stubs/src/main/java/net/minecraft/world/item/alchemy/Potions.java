// Stand-in for Minecraft's net.minecraft.world.item.alchemy.Potions (the host is not served by any registry): only what the mod uses.
package net.minecraft.world.item.alchemy;

import net.minecraft.core.Holder;

/** The vanilla potions the mod names. */
public class Potions {
    public static final Holder<Potion> WATER = Holder.direct(new Potion("water"));
}
