// Stand-in for Mojang's brigadier's com.mojang.brigadier.exceptions.CommandSyntaxException (the host is not served by any registry): only what the mod uses.
package com.mojang.brigadier.exceptions;

/** A command that cannot be parsed or run; knows where in the input it failed when that is known. */
public class CommandSyntaxException extends Exception {
    private static final int CONTEXT_AMOUNT = 10;

    private final String rawMessage;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    public CommandSyntaxException(String message, String input, int cursor) {
        super(message, null, true, false);
        this.rawMessage = message;
        this.input = input;
        this.cursor = cursor;
    }

    /** The message alone, without the input context. */
    public String getRawMessage() {
        return rawMessage;
    }

    /** The command input, or null when the error has no place in it. */
    public String getInput() {
        return input;
    }

    /** Where in the input parsing stopped, or -1. */
    public int getCursor() {
        return cursor;
    }

    /** The message, then e.g. " at position 9: ...ire 12 <--[HERE]" when the input is known. */
    @Override
    public String getMessage() {
        String context = getContext();
        return context == null ? rawMessage : rawMessage + " at position " + cursor + ": " + context;
    }

    private String getContext() {
        if (input == null || cursor < 0) {
            return null;
        }
        int at = Math.min(input.length(), cursor);
        StringBuilder sb = new StringBuilder();
        if (at > CONTEXT_AMOUNT) {
            sb.append("...");
        }
        sb.append(input, Math.max(0, at - CONTEXT_AMOUNT), at);
        sb.append("<--[HERE]");
        return sb.toString();
    }
}
