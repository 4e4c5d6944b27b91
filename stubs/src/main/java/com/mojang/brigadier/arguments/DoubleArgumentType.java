// Stand-in for the host class com.mojang.brigadier.arguments.DoubleArgumentType.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class DoubleArgumentType implements ArgumentType<Double> {
    private final double minimum;
    private final double maximum;

    private DoubleArgumentType(double minimum, double maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public static DoubleArgumentType doubleArg(double min, double max) {
        return new DoubleArgumentType(min, max);
    }

    public static double getDouble(CommandContext<?> context, String name) {
        return context.getArgument(name, Double.class);
    }

    @Override
    public Double parse(String word) throws CommandSyntaxException {
        double value;
        try {
            // Double.parseDouble also takes forms such as 1e3, which Brigadier's reader, limited
            // to digits, dot and minus, rejects.
            value = Double.parseDouble(word);
        } catch (NumberFormatException exception) {
            throw new CommandSyntaxException("Expected a number, found '" + word + "'");
        }
        if (!(value >= minimum && value <= maximum)) {
            throw new CommandSyntaxException("Number must be from " + minimum + " to " + maximum + ", found " + word);
        }
        return value;
    }
}
