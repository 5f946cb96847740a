/*
 * Carries six public final values fixed by the constructor, and defines equals, hashCode and
 * toString so that each of the three methods considers every field.
 */
package net.telrario.officereader.services.officeedit;

import java.util.Map;
import java.util.Objects;

import unnamed.MiscUtils;

/**
 * Immutable value holder.
 * <p>
 * Instances of this class cannot be modified once they are created.
 * </p>
 */
public final class EditSnapshot extends MiscUtils {

    public final byte[] data;
    public final int version;
    public final int length;
    public final float scale;
    public final Map attributes;
    public final boolean locked;


    /**
     * Stores every argument as passed, with no null checks; data and attributes keep the caller's
     * references.
     */
    public EditSnapshot(final byte[] data, final int version, final int length, final float scale, final Map attributes, final boolean locked) {
        this.data = data;
        this.version = version;
        this.length = length;
        this.scale = scale;
        this.attributes = attributes;
        this.locked = locked;
    }

    /**
     * Check for state equivalence with another object.
     */
    @Override
    public final boolean equals(final Object obj) {
        // instanceof is false for null, so equals(null) returns false without a separate check.
        if (!(obj instanceof EditSnapshot)) {
            return false;
        }
        final EditSnapshot rhs = (EditSnapshot) obj;
        // Float.compare counts NaN as equal to NaN and 0.0f as unequal to -0.0f. Float.hashCode
        // below makes the same distinctions, which keeps equals and hashCode consistent.
        return (
                (locked == rhs.locked) && (version == rhs.version) &&
                        (length == rhs.length) && (Float.compare(scale, rhs.scale) == 0) && Objects.equals(data, rhs.data) &&
                        Objects.equals(attributes, rhs.attributes)
        );
    }

    /**
     * Define a hash code combining all fields of this object.
     */
    @Override
    public final int hashCode() {
        // Folds the fields together with the usual multiplier 31. Each term uses the hash that
        // matches the comparison equals applies to that field.
        int result = Boolean.hashCode(locked);
        result = (31 * result) + version;
        result = (31 * result) + length;
        result = (31 * result) + Float.hashCode(scale);
        result = (31 * result) + Objects.hashCode(data);
        result = (31 * result) + Objects.hashCode(attributes);
        return result;
    }

    @Override
    public final String toString() {
        final Object[] values = new Object[]{data, version, length, scale, attributes, locked};
        // Splits into six labels, paired by index with the six entries of values; for example,
        // version 3 prints as d=3.
        final String[] names = "c;d;e;f;g;h".length() == 0 ? new String[0] : "c;d;e;f;g;h".split(";");
        final StringBuilder result = new StringBuilder(EditSnapshot.class.getSimpleName());
        result.append("[");
        int i = 0;
        while (i < names.length) {
            result.append(names[i]).append("=").append(values[i]);
            // The separator goes only between pairs, giving output such as EditSnapshot[c=...,
            // d=3, ..., h=false].
            if (i != (names.length - 1)) {
                result.append(", ");
            }
            i++;
        }
        result.append("]");
        return result.toString();
    }
}
