// Stand-in for Brigadier: CommandSyntaxException, for the AxoMobs stand-in server.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {

    private final String message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    /**
     * This takes a plain string, unlike Brigadier, whose constructors take an exception type and a
     * Message.
     */
    public CommandSyntaxException(String message, String input, int cursor) {
        super(message, null, false, false);
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    /** The message, then where in the input it happened: "... at position 8: ...s spawn<--[HERE]". */
    @Override
    public String getMessage() {
        if (input == null || cursor < 0) return message;
        int end = Math.min(input.length(), cursor);
        return message + " at position " + cursor + ": " + (end > 10 ? "..." : "")
                + input.substring(Math.max(0, end - 10), end) + "<--[HERE]";
    }

    public String getRawMessage() {
        return message;
    }

    public int getCursor() {
        return cursor;
    }
}
