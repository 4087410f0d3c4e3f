// Stand-in for Mojang's brigadier's com.mojang.brigadier.Command (the host is not served by any registry): only what the mod uses.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** What a command node runs; the result is the command's result (e.g. a count, or 1 for success). */
@FunctionalInterface
public interface Command<S> {
    int run(CommandContext<S> context) throws CommandSyntaxException;
}
