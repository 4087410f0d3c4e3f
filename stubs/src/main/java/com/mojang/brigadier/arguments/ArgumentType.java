// Stand-in for Mojang's brigadier's com.mojang.brigadier.arguments.ArgumentType (the host is not served by any registry): only what the mod uses.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Reads one argument value from the reader, leaving it just after the value. */
public interface ArgumentType<T> {
    T parse(StringReader reader) throws CommandSyntaxException;
}
