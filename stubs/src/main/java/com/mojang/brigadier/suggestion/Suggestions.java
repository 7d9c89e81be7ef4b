// Stand-in for Brigadier: Suggestions, for the AxoMobs stand-in server.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class Suggestions {

    private final List<Suggestion> list;

    public Suggestions(List<Suggestion> list) {
        this.list = List.copyOf(list);
    }

    public List<Suggestion> getList() {
        return list;
    }

    /** All the suggestions once, sorted ignoring case. */
    public static Suggestions merge(Collection<Suggestions> all) {
        // Unlike Brigadier's merge, no command text is given and each suggestion keeps its own
        // range.
        LinkedHashSet<Suggestion> merged = new LinkedHashSet<>();
        for (Suggestions s : all) merged.addAll(s.list);
        List<Suggestion> sorted = new ArrayList<>(merged);
        sorted.sort(null);
        return new Suggestions(sorted);
    }
}
