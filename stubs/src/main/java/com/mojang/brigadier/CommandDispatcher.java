// Stand-in for Mojang's brigadier's com.mojang.brigadier.CommandDispatcher (the host is not served by any registry): only what the mod uses.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

/** Holds the command tree, parses input against it (as a given source) and runs the parsed command. */
public class CommandDispatcher<S> {
    private static final char ARGUMENT_SEPARATOR = ' ';
    /** The game's wording of brigadier's "unknown command" (also used for an incomplete one). */
    private static final String UNKNOWN_COMMAND = "Unknown or incomplete command, see below for error";

    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /** Adds a command; registering a name again merges into the existing one. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        StringReader reader = parse.getReader();
        if (reader.canRead()) {
            if (parse.getExceptions().size() == 1) {
                throw parse.getExceptions().values().iterator().next();
            }
            String message = reader.getCursor() == 0 ? UNKNOWN_COMMAND : "Incorrect argument for command";
            throw new CommandSyntaxException(message, reader.getString(), reader.getCursor());
        }
        CommandContext<S> context = parse.getContext();
        if (context.getCommand() == null) {
            throw new CommandSyntaxException(UNKNOWN_COMMAND, reader.getString(), reader.getCursor());
        }
        return context.getCommand().run(context);
    }

    public ParseResults<S> parse(String command, S source) {
        return parseNodes(root, new StringReader(command), new CommandContext<>(source));
    }

    /**
     * Tries each usable child of the node at the reader's position, each on its own copy of the reader and
     * context, going down into its children after a separator; returns the parse that got furthest.
     */
    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader originalReader, CommandContext<S> contextSoFar) {
        S source = contextSoFar.getSource();
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        List<ParseResults<S>> potentials = new ArrayList<>();
        int cursor = originalReader.getCursor();

        for (CommandNode<S> child : node.getRelevantNodes(originalReader)) {
            if (!child.canUse(source)) {
                continue;
            }
            CommandContext<S> context = contextSoFar.copy();
            StringReader reader = new StringReader(originalReader);
            try {
                child.parse(reader, context);
                if (reader.canRead() && reader.peek() != ARGUMENT_SEPARATOR) {
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data",
                            reader.getString(), reader.getCursor());
                }
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                continue;
            }
            context.withCommand(child.getCommand());
            if (reader.canRead(2)) {
                reader.skip();
                potentials.add(parseNodes(child, reader, context));
            } else {
                potentials.add(new ParseResults<>(context, reader, Map.of()));
            }
        }

        if (!potentials.isEmpty()) {
            // A parse that used all input wins over one that did not; then one without errors.
            potentials.sort(Comparator
                    .comparing((ParseResults<S> p) -> p.getReader().canRead())
                    .thenComparing(p -> !p.getExceptions().isEmpty()));
            return potentials.get(0);
        }
        StringReader reader = new StringReader(originalReader);
        reader.setCursor(cursor);
        return new ParseResults<>(contextSoFar, reader, errors);
    }
}
