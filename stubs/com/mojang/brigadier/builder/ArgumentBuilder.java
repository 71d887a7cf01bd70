// Stand-in for Brigadier (not served here): a command node under construction.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private Command<S> command;
    private final Map<String, LiteralArgumentBuilder<S>> children = new LinkedHashMap<>();

    protected abstract T getThis();

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    public T then(LiteralArgumentBuilder<S> child) {
        children.put(child.getLiteral(), child);
        return getThis();
    }

    public Command<S> getCommand() { return command; }
    public LiteralArgumentBuilder<S> child(String literal) { return children.get(literal); }
}
