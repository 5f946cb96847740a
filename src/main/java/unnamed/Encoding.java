/*
 * Immutable value type holding an encoding name. Two instances are equal exactly when their names
 * are equal strings.
 */
package unnamed;

public final class Encoding {
    public final String name;

    public Encoding(String name) {
        if (name != null) {
            this.name = name;
        } else {
            FlagLogger.reportNull("name is null");
            // Null names are rejected: after reportNull, throw null raises a NullPointerException.
            throw null;
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Encoding)) {
            return false;
        }
        return this.name.equals(((Encoding) obj).name);
    }

    @Override
    public final int hashCode() {
        // Derived only from name, so equal encodings produce equal hashes.
        return 1000003 ^ this.name.hashCode();
    }

    @Override
    public final String toString() {
        return MathHelper.join(new StringBuilder("Encoding{name=\""), this.name, "\"}");
    }
}
