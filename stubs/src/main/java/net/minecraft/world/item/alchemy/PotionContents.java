// Stand-in for Minecraft's net.minecraft.world.item.alchemy.PotionContents (the host is not served by any registry): only what the mod uses.
package net.minecraft.world.item.alchemy;

import java.util.Optional;
import net.minecraft.core.Holder;

/** The potion a stack holds, if any. */
public record PotionContents(Optional<Holder<Potion>> potion) {
    public static final PotionContents EMPTY = new PotionContents(Optional.empty());

    public PotionContents(Holder<Potion> potion) {
        this(Optional.of(potion));
    }

    public boolean is(Holder<Potion> potion) {
        return this.potion.isPresent() && this.potion.get().equals(potion);
    }
}
