/*
 * Holder pairing an e00 value with a CoroutineResult, with both fields final and set once at
 * construction.
 */
package unnamed;

public final class ResultPair {
    public final e00 first;
    public final CoroutineResult second;

    public ResultPair(e00 first, CoroutineResult second) {
        this.first = first;
        this.second = second;
    }
}
