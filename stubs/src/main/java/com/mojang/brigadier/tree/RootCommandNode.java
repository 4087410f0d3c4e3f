// Stand-in for Mojang's brigadier's com.mojang.brigadier.tree.RootCommandNode (the host is not served by any registry): only what the mod uses.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;

/** The unnamed root of a dispatcher's tree; its children are the registered commands. */
public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() {
        super(null, s -> true);
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public void parse(StringReader reader, CommandContext<S> context) {
    }
}
