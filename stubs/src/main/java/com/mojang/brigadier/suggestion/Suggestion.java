// Stand-in for Brigadier: Suggestion, for the AxoMobs stand-in server.
package com.mojang.brigadier.suggestion;

/** One completion: text replacing the input from start to the end of the line. */
public class Suggestion implements Comparable<Suggestion> {

    private final int start;
    private final String text;

    public Suggestion(int start, String text) {
        this.start = start;
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public int compareTo(Suggestion o) {
        // This ignores case, unlike Brigadier's compareTo, which is case-sensitive and leaves
        // ignoring case to compareToIgnoreCase.
        return text.compareToIgnoreCase(o.text);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Suggestion s && s.start == start && s.text.equals(text);
    }

    @Override
    public int hashCode() {
        return start * 31 + text.hashCode();
    }

    @Override
    public String toString() {
        return text;
    }
}
