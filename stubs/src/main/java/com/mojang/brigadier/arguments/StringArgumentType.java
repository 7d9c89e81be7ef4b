// Stand-in for Brigadier: StringArgumentType (single words), for the AxoMobs stand-in server.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class StringArgumentType implements ArgumentType<String> {

    /**
     * Only word() is offered, unlike Brigadier, which also has string() and greedyString().
     */
    private StringArgumentType() {}

    /** One word of letters, digits and _ - . + */
    public static StringArgumentType word() {
        return new StringArgumentType();
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(String word) throws CommandSyntaxException {
        for (int i = 0; i < word.length(); i++) {
            char c = word.charAt(i);
            boolean allowed = (c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
                    || c == '_' || c == '-' || c == '.' || c == '+';
            if (!allowed) {
                throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data", null, i);
            }
        }
        if (word.isEmpty()) throw new CommandSyntaxException("Expected string", null, 0);
        return word;
    }
}
