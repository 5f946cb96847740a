/*
 * Key of up to three classes for hash lookups. equals compares the first and second classes with
 * equals, so both must be non-null, and compares the third with Objects.equals, so a null third
 * matches only a null third. hashCode computes (h1*31 + h2)*31 + h3, using 0 for a null third,
 * which agrees with equals.
 */
package unnamed;

public final class ClassPairKey {
    public Class firstClass;
    public Class secondClass;
    public Class thirdClass;

    public ClassPairKey(Class first, Class second, Class third) {
        this.firstClass = first;
        this.secondClass = second;
        this.thirdClass = third;
    }

    /**
     * Leaves all fields null; the first and second classes must be set before equals or hashCode,
     * because both dereference them.
     */
    public ClassPairKey() {
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (other != null && ClassPairKey.class == other.getClass()) {
            ClassPairKey key = (ClassPairKey)other;
            return !this.firstClass.equals(key.firstClass) ? false : (!this.secondClass.equals(key.secondClass) ? false : java.util.Objects.equals(this.thirdClass, key.thirdClass));
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        int firstHash = this.firstClass.hashCode();
        int result = (firstHash * 31 + this.secondClass.hashCode()) * 31;
        Class third = this.thirdClass;
        int thirdHash = third != null ? third.hashCode() : 0;
        return result + thirdHash;
    }

    @Override
    public final String toString() {
        return "MultiClassKey{first=" + this.firstClass + ", second=" + this.secondClass + '}';
    }
}
