/* Kind 19: hands a load result to its TaskRunner on the handler's thread. */
package unnamed;

public final class DeliveryTask implements Runnable {
    public final byte kind;
    public final TaskRunner runner;
    public final Activity2 result;
    public final boolean flag;

    public DeliveryTask(byte kind, TaskRunner runner, Activity2 result, boolean flag) {
        this.kind = kind;
        this.runner = runner;
        this.result = result;
        this.flag = flag;
    }

    @Override
    public void run() {
        runner.deliver(result);
    }
}
