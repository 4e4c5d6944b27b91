// Stand-in for the host class com.mojang.brigadier.CommandDispatcher: walks the registered builder
// tree word by word; literals match exactly, arguments parse their word.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        List<ArgumentBuilder<S, ?>> candidates = roots;
        ArgumentBuilder<S, ?> node = null;
        // Splits on whitespace only, so unlike Brigadier there are no quoted or greedy string
        // arguments.
        for (String word : input.trim().split("\\s+")) {
            node = next(candidates, word, source, arguments);
            candidates = node.getArguments();
        }
        if (node == null || node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    private ArgumentBuilder<S, ?> next(List<ArgumentBuilder<S, ?>> candidates, String word, S source,
            Map<String, Object> arguments) throws CommandSyntaxException {
        CommandSyntaxException argumentError = null;
        // The first accepting child in registration order wins, whereas Brigadier prefers a
        // matching literal over argument siblings.
        for (ArgumentBuilder<S, ?> child : candidates) {
            if (!child.getRequirement().test(source)) {
                continue;
            }
            try {
                if (child.accept(word, arguments)) {
                    return child;
                }
            } catch (CommandSyntaxException exception) {
                argumentError = exception;
            }
        }
        throw argumentError != null ? argumentError : new CommandSyntaxException("Unknown or incomplete command at '" + word + "'");
    }
}
