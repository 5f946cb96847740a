// Logger2 under the name the drawable helper uses for a missing drawable (it logs; the caller returns).
package unnamed;

public final class Preconditions2 extends Logger2 {
    private Preconditions2() {
    }

    public static void noWhenBranchMatched() {
        e("No branch matched");
    }
}
