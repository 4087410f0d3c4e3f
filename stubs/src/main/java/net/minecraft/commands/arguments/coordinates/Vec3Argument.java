// Stand-in for Minecraft's net.minecraft.commands.arguments.coordinates.Vec3Argument (the host is not served by any registry): only what the mod uses.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;

/** A position "x y z" of doubles; "~" is relative to the source, absolute whole x/z mean the block centre. */
public class Vec3Argument implements ArgumentType<Coordinates> {
    private final boolean centerCorrect;

    private Vec3Argument(boolean centerCorrect) {
        this.centerCorrect = centerCorrect;
    }

    public static Vec3Argument vec3() {
        return new Vec3Argument(true);
    }

    public static Vec3 getVec3(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, Coordinates.class).getPosition(context.getSource());
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        return WorldCoordinates.parseDouble(reader, centerCorrect);
    }
}
