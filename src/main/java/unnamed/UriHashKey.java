/*
 * Holds a char buffer with its length and a precomputed hash, so keys can be looked up in hash
 * tables without building a String. Only the first length chars take part in equality. The hash is
 * computed once by the first constructor or taken as given by the second.
 */
package unnamed;

public final class UriHashKey {
    public final char[] chars;
    public final int length;
    public final int hash;

    public UriHashKey(int length, char[] chars) {
        this.chars = chars;
        this.length = length;

        int hash;
        if (this.length > 8) {
            // Long keys: hash a sparse sample of characters plus the last four.
            hash = this.chars[0] ^ this.length;
            int i = 2;
            int step = 2;

            // The gap grows by one each pass: for length 12 the loop reads chars 2, 4 and 7, stops
            // once i reaches 11, and chars 8 to 11 are mixed in below.
            for (; i < this.length - 4; step++) {
                hash = 31 * hash + this.chars[i];
                i += step;
            }

            int startIndex = this.length - 4;
            // Addition binds tighter than XOR, so this is (31 * hash) XOR ((c << 2) + next char).
            hash = 31 * hash ^ (this.chars[startIndex] << 2) + this.chars[this.length - 3];
            hash = 31 * hash + (this.chars[this.length - 2] << 2) ^ this.chars[this.length - 1];
        } else {
            // Short keys use the plain base-31 polynomial over every char; length must be at least
            // 1 because chars[0] is always read.
            hash = this.chars[0];
            for (int i = 1; i < this.length; i++) {
                hash = 31 * hash + this.chars[i];
            }
        }

        this.hash = hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (obj == null) {
            return false;
        } else {
            UriHashKey other;
            if (obj.getClass() == UriHashKey.class) {
                other = (UriHashKey) obj;
            } else {
                return false;
            }

            // Stored hashes are not compared; equal length and matching chars up to that length
            // decide equality.
            if (other.length != length) {
                return false;
            } else {
                char[] left = this.chars;
                char[] right = other.chars;
                int len = length;
                for (int i = 0; i < len; ++i) {
                    if (left[i] != right[i]) {
                        return false;
                    }
                }

                return true;
            }
        }
    }

    public int hashCode() {
        return this.hash;
    }

    public String toString() {
        String str = Integer.toHexString(this.hash);
        return "{URI, hash: 0x" + str + "}";
    }

    /**
     * The given hash is taken as is, so it must match what the other constructor computes, or
     * equal keys will not meet in the same hash bucket.
     */
    public UriHashKey(char[] chars, int length, int hash) {
        this.chars = chars;
        this.length = length;
        this.hash = hash;
    }
}
