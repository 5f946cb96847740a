/*
 * Suspend block that does no work of its own and completes with Unit. The kind byte picks a
 * branch, but both kinds take the same steps, so the value stored in kind changes nothing about
 * the result.
 */
package unnamed;

import kotlin.coroutines.Continuation;

public final class ContinuationLambda extends SuspendLambdaBase implements SuspendBlock {
    public final byte kind;

    public ContinuationLambda(int i, Continuation continuation, byte b) {
        super(i, continuation);
        this.kind = b;
    }

    @Override
    public final Object invoke(Object obj) {
        // The kind-specific copy is built with the passed continuation. throwOnFailure lets the
        // Unit value through because it is not a failure result, so invoke returns Unit without
        // throwing.
        switch (this.kind) {
            case (byte) 0: {
                Continuation continuation = (Continuation) obj;
                new ContinuationLambda(1, continuation, (byte) 0);
                kotlin.Unit unit = UnitValue.INSTANCE;
                kotlin.ResultKt.throwOnFailure(unit);
                return unit;
            }
            default: {
                Continuation continuation = (Continuation) obj;
                new ContinuationLambda(1, continuation, (byte) 1);
                kotlin.Unit unit = UnitValue.INSTANCE;
                kotlin.ResultKt.throwOnFailure(unit);
                return unit;
            }
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.Unit unit = UnitValue.INSTANCE;
        switch (this.kind) {
            case (byte) 0:
                // The resumed result is checked first: a failure result rethrows its exception,
                // and any other value ends the block with Unit.
                kotlin.ResultKt.throwOnFailure(obj);
                return unit;
            default:
                kotlin.ResultKt.throwOnFailure(obj);
                return unit;
        }
    }
}
