// Reports a state the back stack code never expects (a back stack listener during a predictive back commit).
package unnamed;

public final class UnexpectedState {
    private UnexpectedState() {
    }

    public static void report() {
        throw new IllegalStateException("Unexpected back stack listener during a predictive back commit");
    }
}
