// Stand-in for Minecraft's net.minecraft.world.level.material.FluidState (the host is not served by any registry): only what the mod uses.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

/** The fluid in a block: its kind, its amount (0..8; 8 is full) and whether it is falling. */
public final class FluidState {
    private final Fluid type;
    private final int amount;
    private final boolean falling;

    FluidState(Fluid type, int amount, boolean falling) {
        this.type = type;
        this.amount = amount;
        this.falling = falling;
    }

    public Fluid getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public boolean isEmpty() {
        return type == Fluids.EMPTY || amount == 0;
    }

    public boolean isSource() {
        return type.isSourceFluid() && amount == 8;
    }

    public boolean is(TagKey<Fluid> tag) {
        return Fluids.isInTag(type, tag);
    }

    @Override
    public String toString() {
        return type + "[amount=" + amount + (falling ? ",falling" : "") + "]";
    }
}
