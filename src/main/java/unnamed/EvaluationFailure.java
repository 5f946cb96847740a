package unnamed;

/** Thrown when a formula cannot be evaluated; the evaluator turns it into "no value". */
public final class EvaluationFailure extends RuntimeException {
    private EvaluationFailure() {
        super(null, null, false, false);
    }

    public static void raise() {
        throw new EvaluationFailure();
    }
}
