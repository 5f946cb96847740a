package unnamed;

public interface SuspendInvoker extends ReceiverScope {
    dramerex.d61 getReceiver();

    // Runs the block on the receiver; a suspension marker is passed through unchanged.
    default Object invokeWithReceiver(Block block, SuspendContinuation completion) {
        // Any other result is dropped, and the call returns UnitValue.INSTANCE.
        Object result = block.invoke(getReceiver(), completion);
        if (result == SuspendMarker.COROUTINE_SUSPENDED) {
            return result;
        }
        return UnitValue.INSTANCE;
    }
}
