/*
 * Holds four upper bounds named for depth, node count, input size and output size. Construction
 * rejects any value below 1. DEFAULT sets them to 128, 100000, 8388608 and 33554432.
 */
package fr.arnaudguyon.xmltojsonlib;

import unnamed.ArgumentErrors;

public final class ConversionLimits {
    public static final ConversionLimits DEFAULT =
            new ConversionLimits(128, 100_000, 8 * 1024 * 1024, 32 * 1024 * 1024);

    public final int maxDepth;
    public final int maxNodes;
    public final int maxInputChars;
    public final int maxOutputChars;

    public ConversionLimits(int maxDepth, int maxNodes, int maxInputChars, int maxOutputChars) {
        if (maxDepth < 1 || maxNodes < 1 || maxInputChars < 1 || maxOutputChars < 1) {
            ArgumentErrors.fail("Limits must be positive");
            // Throwing null raises a NullPointerException, so the constructor cannot complete with
            // invalid limits even if fail returns normally.
            throw null;
        }
        this.maxDepth = maxDepth;
        this.maxNodes = maxNodes;
        this.maxInputChars = maxInputChars;
        this.maxOutputChars = maxOutputChars;
    }
}
