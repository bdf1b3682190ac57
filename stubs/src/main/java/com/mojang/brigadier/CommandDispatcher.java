// Stand-in for Brigadier's CommandDispatcher.
package com.mojang.brigadier;

import java.util.HashMap;
import java.util.Map;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class CommandDispatcher<S> {
    private final ArgumentBuilder<S> root = new ArgumentBuilder<>("", null);

    public void register(ArgumentBuilder<S> command) {
        root.then(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        ArgumentBuilder<S> node = root;
        Map<String, Object> arguments = new HashMap<>();
        // Input is split on whitespace, so each argument takes exactly one word; Brigadier parses
        // with a StringReader, where an argument may read several words.
        for (String word : input.trim().split("\\s+")) {
            ArgumentBuilder<S> next = null;
            for (ArgumentBuilder<S> child : node.getArguments()) {
                if (child.getRequirement().test(source) && (child.getType() == null ? child.getName().equals(word) : next == null)) {
                    next = child;
                }
            }
            if (next == null) {
                throw new CommandSyntaxException("Commande inconnue ou incomplète : " + input);
            }
            if (next.getType() != null) {
                arguments.put(next.getName(), next.getType().parse(word));
            }
            node = next;
        }
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Commande inconnue ou incomplète : " + input);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }
}
