// Stand-in for the host class net.minecraft.util.ProblemReporter.
package net.minecraft.util;

public interface ProblemReporter {
    ProblemReporter DISCARDING = new ProblemReporter() {
    };
}
