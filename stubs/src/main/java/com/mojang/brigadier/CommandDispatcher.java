// Stand-in for Brigadier: CommandDispatcher (parses, runs and completes command lines), for the AxoMobs stand-in server.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

/**
 * Words are separated by single spaces. At each node a word matching a literal child goes to that
 * literal only; otherwise each argument child whose type reads the word is tried in order. Children
 * whose requires check fails are invisible.
 */
public class CommandDispatcher<S> {

    /**
     * There is no register method here, unlike Brigadier's dispatcher, so trees are added through
     * getRoot().addChild.
     */
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /**
     * Unlike Brigadier, which parses the line here into a context and reader, this only stores the
     * line and source, and the matching happens again in execute and getCompletionSuggestions.
     */
    public ParseResults<S> parse(String command, S source) {
        return new ParseResults<>(command, source);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    /** Runs the command the whole line leads to and returns its result. */
    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        String input = parse.getInput();
        Failure failure = new Failure();
        List<Path<S>> paths = new ArrayList<>();
        walk(root, input, words(input, 0), 0, parse.getSource(), new LinkedHashMap<>(), paths, failure);
        Path<S> chosen = paths.stream().filter(p -> p.node.getCommand() != null).findFirst()
                .orElse(paths.isEmpty() ? null : paths.get(0));
        if (chosen == null) {
            throw failure.error != null ? failure.error : new CommandSyntaxException("Unknown command", input, 0);
        }
        if (chosen.node.getCommand() == null) throw new CommandSyntaxException("Unknown command", input, input.length());
        return chosen.node.getCommand().run(new CommandContext<>(parse.getSource(), input, chosen.args));
    }

    /** The completions for the last (partial) word of the line. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        String input = parse.getInput();
        S source = parse.getSource();
        int start = input.lastIndexOf(' ') + 1;
        String partial = input.substring(start).toLowerCase(Locale.ROOT);
        List<Path<S>> paths = new ArrayList<>();
        walk(root, input, start == 0 ? List.of() : words(input.substring(0, start - 1), 0), 0, source,
                new LinkedHashMap<>(), paths, new Failure());
        List<Suggestions> all = new ArrayList<>();
        for (Path<S> path : paths) {
            for (CommandNode<S> child : path.node.getChildren()) {
                if (!child.canUse(source)) continue;
                SuggestionsBuilder builder = new SuggestionsBuilder(input, start);
                if (child instanceof LiteralCommandNode<S> literal) {
                    if (literal.getLiteral().toLowerCase(Locale.ROOT).startsWith(partial)) builder.suggest(literal.getLiteral());
                    all.add(builder.build());
                } else if (child instanceof ArgumentCommandNode<S, ?> argument && argument.getCustomSuggestions() != null) {
                    try {
                        all.add(argument.getCustomSuggestions()
                                .getSuggestions(new CommandContext<>(source, input, path.args), builder).join());
                    } catch (CommandSyntaxException ignored) {
                        // a provider that fails offers nothing
                    }
                }
            }
        }
        return CompletableFuture.completedFuture(Suggestions.merge(all));
    }

    private record Word(int start, String text) {}

    private record Path<S>(CommandNode<S> node, Map<String, Object> args) {}

    /** The error found furthest into the line. */
    private static final class Failure {
        CommandSyntaxException error;

        void offer(CommandSyntaxException e) {
            if (error == null || e.getCursor() > error.getCursor()) error = e;
        }
    }

    /**
     * The line is split on every single space with no quoting, unlike Brigadier's reader, which
     * can read a quoted string as one argument.
     */
    private static List<Word> words(String text, int offset) {
        List<Word> words = new ArrayList<>();
        int pos = offset;
        for (String part : text.split(" ", -1)) {
            words.add(new Word(pos, part));
            pos += part.length() + 1;
        }
        return words;
    }

    /** Adds to paths every way the words from index i lead down from node. */
    private void walk(CommandNode<S> node, String input, List<Word> words, int i, S source, Map<String, Object> args,
                      List<Path<S>> paths, Failure failure) {
        if (i == words.size()) {
            paths.add(new Path<>(node, args));
            return;
        }
        Word word = words.get(i);
        List<CommandNode<S>> relevant = new ArrayList<>();
        CommandNode<S> literal = node.getChild(word.text());
        if (literal instanceof LiteralCommandNode) {
            relevant.add(literal);
        } else {
            for (CommandNode<S> child : node.getChildren()) {
                if (child instanceof ArgumentCommandNode) relevant.add(child);
            }
        }
        boolean accepted = false;
        for (CommandNode<S> child : relevant) {
            if (!child.canUse(source)) continue;
            Map<String, Object> next = new LinkedHashMap<>(args);
            if (child instanceof ArgumentCommandNode<S, ?> argument) {
                try {
                    next.put(argument.getName(), argument.getType().parse(word.text()));
                } catch (CommandSyntaxException e) {
                    failure.offer(new CommandSyntaxException(e.getRawMessage(), input, word.start() + Math.max(0, e.getCursor())));
                    continue;
                }
            }
            accepted = true;
            walk(child, input, words, i + 1, source, next, paths, failure);
        }
        if (!accepted) {
            failure.offer(new CommandSyntaxException(i == 0 ? "Unknown command" : "Incorrect argument for command",
                    input, word.start()));
        }
    }
}
