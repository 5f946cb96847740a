/*
 * One coroutine lambda class serves three bodies, chosen by variant. invoke uses create to build a
 * fresh instance holding the argument as payload, then runs invokeSuspend on it with by6.a. Each
 * body first passes its result to ResultUnwrapper.ensureSuccess. Variant 0 answers whether the
 * payload is not Pending, variant 1 logs a failed remote-config fetch, and variant 2 hands back
 * its SessionConfigs.
 */
package unnamed;

import android.util.Log;

public final class RemoteConfigFetchContinuation extends CoroutineLambda implements Block {

    public final byte variant;
    public Object payload;

    public RemoteConfigFetchContinuation(int arity, Continuation2 completion, byte variant) {
        super(arity, completion);
        this.variant = variant;
    }

    public RemoteConfigFetchContinuation(SessionConfigs sessionConfigs, Continuation2 completion) {
        super(2, completion);
        // This constructor always yields variant 2, with the given SessionConfigs as payload.
        variant = 2;
        payload = sessionConfigs;
    }

    @Override
    public final Continuation2 create(Continuation2 completion, Object sessionConfigs) {
        switch (variant) {
            case 0: {
                RemoteConfigFetchContinuation continuation = new RemoteConfigFetchContinuation(2, completion, (byte) 0);
                continuation.payload = sessionConfigs;
                return continuation;
            }
            case 1: {
                RemoteConfigFetchContinuation continuation = new RemoteConfigFetchContinuation(2, completion, (byte) 1);
                continuation.payload = sessionConfigs;
                return continuation;
            }
            default:
                // Variant 2 copies this instance's payload, not the argument passed to create.
                return new RemoteConfigFetchContinuation((SessionConfigs) payload, completion);
        }
    }

    @Override
    public final Object invoke(Object arg, Object completionArg) {
        byte opcode = variant;
        by6 unit = by6.a;
        switch (opcode) {
            case 0: {
                IndexedBase sessionConfigs = (IndexedBase) arg;
                Continuation2 continuation = (Continuation2) completionArg;
                RemoteConfigFetchContinuation self = (RemoteConfigFetchContinuation) create(continuation, sessionConfigs);
                return self.invokeSuspend(unit);
            }
            case 1: {
                String event = (String) arg;
                RemoteConfigFetchContinuation self = (RemoteConfigFetchContinuation) create((Continuation2) completionArg, event);
                // Variant 1 discards invokeSuspend's result and always returns by6.a.
                self.invokeSuspend(unit);
                return unit;
            }
            default: {
                SessionConfigs sessionConfigs = (SessionConfigs) arg;
                Continuation2 continuation = (Continuation2) completionArg;
                RemoteConfigFetchContinuation self = (RemoteConfigFetchContinuation) create(continuation, sessionConfigs);
                return self.invokeSuspend(unit);
            }
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        byte opcode = variant;
        switch (opcode) {
            case 0: {
                ResultUnwrapper.ensureSuccess(result);
                // Returns true when the payload is anything other than a Pending instance, null
                // included.
                return Boolean.valueOf(!((IndexedBase) payload instanceof Pending));
            }
            case 1: {
                ResultUnwrapper.ensureSuccess(result);
                Log.e("FirebaseSessions", "Error failed to fetch the remote configs: " + ((String) payload));
                return by6.a;
            }
            default: {
                ResultUnwrapper.ensureSuccess(result);
                return (SessionConfigs) payload;
            }
        }
    }
}
