// The app's form of a suspending lambda (Kotlin's SuspendLambda): a continuation that also knows how many arguments it takes.
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public abstract class SuspendLambdaBase extends ContinuationImpl {
    public final int arity;

    public SuspendLambdaBase(int arity, Continuation completion) {
        super(completion);
        this.arity = arity;
    }
}
