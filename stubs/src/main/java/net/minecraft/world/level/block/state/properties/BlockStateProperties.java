// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.BlockStateProperties (the host is not served by any registry): only what the mod uses.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

/** The shared properties of the vanilla blocks the mod names. */
public class BlockStateProperties {
    /** Log and wood orientation. */
    public static final EnumProperty<Direction.Axis> AXIS = EnumProperty.create("axis", Direction.Axis.class);
    /** Leaves placed by a player (or forced) never decay. */
    public static final BooleanProperty PERSISTENT = BooleanProperty.create("persistent");
    /** Snow layers, 1 to 8. */
    public static final IntegerProperty LAYERS = IntegerProperty.create("layers", 1, 8);
    /** Liquid block level: 0 is a source, 1..7 flowing, 8..15 falling. */
    public static final IntegerProperty LEVEL = IntegerProperty.create("level", 0, 15);
}
