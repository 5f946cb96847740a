package unnamed;

/** A cloud transfer that the cloud viewer cancels when it closes. */
public abstract class TransferTask extends CancellableTask<Object, Object, Object> {
}
