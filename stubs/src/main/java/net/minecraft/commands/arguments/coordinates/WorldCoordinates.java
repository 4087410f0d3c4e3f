// Stand-in for Minecraft's net.minecraft.commands.arguments.coordinates.WorldCoordinates (the host is not served by any registry): only what the mod uses.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;

/** Three world coordinates "x y z", each absolute or relative to the source's position. */
public record WorldCoordinates(WorldCoordinate x, WorldCoordinate y, WorldCoordinate z) implements Coordinates {
    @Override
    public Vec3 getPosition(CommandSourceStack source) {
        Vec3 base = source.getPosition();
        return new Vec3(x.get(base.x), y.get(base.y), z.get(base.z));
    }

    /** Whole-number block coordinates "x y z". */
    public static WorldCoordinates parseInt(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        WorldCoordinate x = WorldCoordinate.parseInt(reader);
        expectSeparator(reader, start);
        WorldCoordinate y = WorldCoordinate.parseInt(reader);
        expectSeparator(reader, start);
        WorldCoordinate z = WorldCoordinate.parseInt(reader);
        return new WorldCoordinates(x, y, z);
    }

    /** Double coordinates "x y z"; centerCorrect moves absolute whole x and z to the block centre. */
    public static WorldCoordinates parseDouble(StringReader reader, boolean centerCorrect) throws CommandSyntaxException {
        int start = reader.getCursor();
        WorldCoordinate x = WorldCoordinate.parseDouble(reader, centerCorrect);
        expectSeparator(reader, start);
        WorldCoordinate y = WorldCoordinate.parseDouble(reader, false);
        expectSeparator(reader, start);
        WorldCoordinate z = WorldCoordinate.parseDouble(reader, centerCorrect);
        return new WorldCoordinates(x, y, z);
    }

    private static void expectSeparator(StringReader reader, int start) throws CommandSyntaxException {
        if (!reader.canRead() || reader.peek() != ' ') {
            reader.setCursor(start);
            throw new CommandSyntaxException("Incomplete (expected 3 coordinates)", reader.getString(), start);
        }
        reader.skip();
    }
}
