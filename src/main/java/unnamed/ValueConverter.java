/*
 * Declares one convert overload per supported value type plus a no-argument form, each returning
 * Object; the overload that runs is chosen at compile time from the argument's static type, so
 * implementations must handle every listed type.
 */
package unnamed;

public interface ValueConverter {

    Object convert(boolean value);

    Object convert(int value);

    Object convert(long value);

    Object convert(dramerex.a53 value);

    Object convert(dramerex.ic1 value);

    Object convert(dramerex.ik3 value);

    Object convert(dramerex.is2 value);

    Object convert(dramerex.AdLoadParams value);

    Object convert(dramerex.LoadAdFormat value);

    Object convert(dramerex.mc value);

    Object convert(dramerex.p00 value);

    Object convert(dramerex.p83 value);

    Object convert(dramerex.uq1 value);

    Object convert(ConvertibleValue value);

    Object convert();
}
