// Stand-in for Minecraft's net.minecraft.commands.arguments.coordinates.WorldCoordinate (the host is not served by any registry): only what the mod uses.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** One coordinate: absolute, or "~" / "~offset" relative to the source's position. */
public record WorldCoordinate(boolean relative, double value) {
    private static final char PREFIX_RELATIVE = '~';
    private static final char PREFIX_LOCAL = '^';

    public double get(double base) {
        return relative ? value + base : value;
    }

    /** A double coordinate; with centerCorrect an absolute whole number n means the block centre n + 0.5. */
    public static WorldCoordinate parseDouble(StringReader reader, boolean centerCorrect) throws CommandSyntaxException {
        boolean relative = readPrefix(reader);
        int start = reader.getCursor();
        double value = reader.canRead() && reader.peek() != ' ' ? reader.readDouble() : 0.0;
        String text = reader.getString().substring(start, reader.getCursor());
        if (relative && text.isEmpty()) {
            return new WorldCoordinate(true, 0.0);
        }
        if (text.isEmpty()) {
            throw new CommandSyntaxException("Expected a coordinate", reader.getString(), start);
        }
        if (!relative && centerCorrect && !text.contains(".")) {
            value += 0.5;
        }
        return new WorldCoordinate(relative, value);
    }

    /** A block coordinate: an absolute int, or a relative offset (which may have decimals). */
    public static WorldCoordinate parseInt(StringReader reader) throws CommandSyntaxException {
        boolean relative = readPrefix(reader);
        if (relative) {
            double offset = reader.canRead() && reader.peek() != ' ' ? reader.readDouble() : 0.0;
            return new WorldCoordinate(true, offset);
        }
        if (!reader.canRead() || reader.peek() == ' ') {
            throw new CommandSyntaxException("Expected a block position coordinate", reader.getString(), reader.getCursor());
        }
        return new WorldCoordinate(false, reader.readInt());
    }

    private static boolean readPrefix(StringReader reader) throws CommandSyntaxException {
        if (!reader.canRead()) {
            throw new CommandSyntaxException("Expected a coordinate", reader.getString(), reader.getCursor());
        }
        if (reader.peek() == PREFIX_LOCAL) {
            throw new CommandSyntaxException("Local coordinates (^) are not supported", reader.getString(), reader.getCursor());
        }
        if (reader.peek() == PREFIX_RELATIVE) {
            reader.skip();
            return true;
        }
        return false;
    }
}
