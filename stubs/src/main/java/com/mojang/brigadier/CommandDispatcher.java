/* Stand-in for Brigadier's dispatcher: registers literal trees and runs a command line word by word. */
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = new LiteralArgumentBuilder<>("");

    public void register(LiteralArgumentBuilder<S> command) { root.then(command); }

    /** Returns the command's result, or -1 when no registered command matches the whole line. */
    public int execute(String input, S source) {
        LiteralArgumentBuilder<S> node = root;
        for (String word : input.trim().split("\\s+")) {
            node = node.children.get(word);
            if (node == null) return -1;
        }
        return node.command == null ? -1 : node.command.run(new CommandContext<>(source));
    }
}
