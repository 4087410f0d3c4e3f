// Stand-in for Minecraft's net.minecraft.world.level.material.Fluid (the host is not served by any registry): only what the mod uses.
package net.minecraft.world.level.material;

/**
 * A fluid kind (empty, water, flowing water, lava, flowing lava). Its states are made once:
 * amount 0..8, falling or not.
 */
public abstract class Fluid {
    private final String name;
    private final boolean source;
    private final int defaultAmount;
    private final FluidState[] states = new FluidState[18];

    protected Fluid(String name, boolean source, int defaultAmount) {
        this.name = name;
        this.source = source;
        this.defaultAmount = defaultAmount;
        for (int amount = 0; amount <= 8; amount++) {
            states[amount * 2] = new FluidState(this, amount, false);
            states[amount * 2 + 1] = new FluidState(this, amount, true);
        }
    }

    public final FluidState defaultFluidState() {
        return states[defaultAmount * 2];
    }

    /** The state with this amount (1..8) of fluid, falling or not. */
    public FluidState getFlowing(int amount, boolean falling) {
        return states[Math.max(0, Math.min(8, amount)) * 2 + (falling ? 1 : 0)];
    }

    boolean isSourceFluid() {
        return source;
    }

    @Override
    public String toString() {
        return "Fluid{" + name + "}";
    }
}
