package unnamed;

public final class ContinuationLambda extends SuspendLambdaBase implements SuspendBlock {
    public final byte kind;

    public ContinuationLambda(int i, ContinuationRef continuation, byte b) {
        super(i, continuation);
        this.kind = b;
    }

    @Override
    public final Object invoke(Object obj) {
        // Both kinds run the same steps and return UnitValue.INSTANCE after the check.
        switch (this.kind) {
            case (byte) 0: {
                ContinuationRef continuation = (ContinuationRef) obj;
                new ContinuationLambda(1, continuation, (byte) 0);
                UnitValue unit = UnitValue.INSTANCE;
                ResultUnwrapper.check(unit);
                return unit;
            }
            default: {
                ContinuationRef continuation = (ContinuationRef) obj;
                new ContinuationLambda(1, continuation, (byte) 1);
                UnitValue unit = UnitValue.INSTANCE;
                ResultUnwrapper.check(unit);
                return unit;
            }
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        UnitValue unit = UnitValue.INSTANCE;
        switch (this.kind) {
            case (byte) 0:
                ResultUnwrapper.check(obj);
                return unit;
            default:
                ResultUnwrapper.check(obj);
                return unit;
        }
    }
}
