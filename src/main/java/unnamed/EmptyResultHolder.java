/*
 * Concrete ResultHolderBase that adds no members; everything comes from the base class.
 */
package unnamed;

public final class EmptyResultHolder extends ResultHolderBase {}
