// Stand-in for Brigadier (not served here): runs a typed command by its registered literal.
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

    /** Throws "Unknown command" when the input names no command. */
    public int execute(String input, S source) {
        LiteralArgumentBuilder<S> node = roots.get(input.trim());
        if (node == null || node.getCommand() == null) throw new IllegalArgumentException("Unknown command");
        return node.getCommand().run(new CommandContext<>(source, input));
    }
}
