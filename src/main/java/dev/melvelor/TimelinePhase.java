/*
 * Lists timeline phases with their config names and which phases permit a paradox.
 */
package dev.melvelor;

enum TimelinePhase {
    STABLE("stable"),
    UNSTABLE("unstable"),
    FRACTURED("fractured"),
    CONVERGENCE("convergence"),
    COMPLETE("complete");

    private final String configName;

    TimelinePhase(String configName) {
        this.configName = configName;
    }

    String configName() {
        return this.configName;
    }

    boolean allowsParadox() {
        // Only STABLE and COMPLETE forbid paradoxes.
        return this == UNSTABLE || this == FRACTURED || this == CONVERGENCE;
    }
}
