// Stand-in for Brigadier (not served here): runs typed commands word by word through the registered literals.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final Map<String, LiteralArgumentBuilder<S>> roots = new LinkedHashMap<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.put(command.getLiteral(), command);
    }

    /** Throws "Unknown command" when the words lead to no command. */
    public int execute(String input, S source) {
        String[] words = input.trim().split(" +");
        LiteralArgumentBuilder<S> node = roots.get(words[0]);
        for (int i = 1; i < words.length && node != null; i++) node = node.child(words[i]);
        if (node == null || node.getCommand() == null) throw new IllegalArgumentException("Unknown command");
        return node.getCommand().run(new CommandContext<>(source, input));
    }
}
