// Stand-in for Brigadier: ParseResults (a line and who runs it), for the AxoMobs stand-in server.
package com.mojang.brigadier;

/**
 * Unlike Brigadier's ParseResults, this holds no reader or parsed context.
 */
public class ParseResults<S> {

    private final String input;
    private final S source;

    public ParseResults(String input, S source) {
        this.input = input;
        this.source = source;
    }

    public String getInput() {
        return input;
    }

    public S getSource() {
        return source;
    }
}
