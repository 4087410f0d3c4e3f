// Stand-in for Minecraft's net.minecraft.commands.arguments.coordinates.BlockPosArgument (the host is not served by any registry): only what the mod uses.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/** A block position "x y z" of ints; "~" / "~n" are relative to the source's position. */
public class BlockPosArgument implements ArgumentType<Coordinates> {
    private static final int MAX_HORIZONTAL = 30_000_000;

    public static BlockPosArgument blockPos() {
        return new BlockPosArgument();
    }

    /** The position, which must be inside the world and in a loaded chunk of the source's level. */
    public static BlockPos getLoadedBlockPos(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        ServerLevel level = context.getSource().getLevel();
        BlockPos pos = context.getArgument(name, Coordinates.class).getBlockPos(context.getSource());
        if (pos.getY() < level.getMinBuildHeight() || pos.getY() >= level.getMaxBuildHeight()
                || Math.abs(pos.getX()) > MAX_HORIZONTAL || Math.abs(pos.getZ()) > MAX_HORIZONTAL) {
            throw new CommandSyntaxException("That position is out of this world!");
        }
        if (!level.isLoaded(pos)) {
            throw new CommandSyntaxException("That position is not loaded");
        }
        return pos;
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        return WorldCoordinates.parseInt(reader);
    }
}
