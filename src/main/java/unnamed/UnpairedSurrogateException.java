/*
 * IllegalArgumentException whose message is built from the surrogate's index and the length, using
 * the "Unpaired surrogate at index " and " of " fragments.
 */
package unnamed;

public final class UnpairedSurrogateException extends IllegalArgumentException {
    public UnpairedSurrogateException(int index, int length) {
        super(CodeUtils.formatIntPair(index, length, "Unpaired surrogate at index ", " of "));
    }
}
