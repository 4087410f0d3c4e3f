// Stand-in for Minecraft's net.minecraft.commands.arguments.coordinates.Coordinates (the host is not served by any registry): only what the mod uses.
package net.minecraft.commands.arguments.coordinates;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

/** A parsed position argument, resolved against the source that runs the command. */
public interface Coordinates {
    Vec3 getPosition(CommandSourceStack source);

    default BlockPos getBlockPos(CommandSourceStack source) {
        return BlockPos.containing(getPosition(source));
    }
}
