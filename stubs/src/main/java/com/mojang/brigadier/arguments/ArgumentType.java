// Stand-in for Brigadier: ArgumentType, for the AxoMobs stand-in server.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Reads one space-free word of the command line into a value. */
public interface ArgumentType<T> {

    /** The value of the word; a CommandSyntaxException whose cursor is relative to the word when it does not fit. */
    T parse(String word) throws CommandSyntaxException;
}
