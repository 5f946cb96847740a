// Queued when a predictive back gesture starts: hands the record being popped to its containers' effects controllers.
package unnamed;

public final class PredictiveBackStart implements Runnable {
    public final FragmentStackManager manager;

    public PredictiveBackStart(FragmentStackManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        if (manager.pendingBackRecord == null) return;
        for (FragmentStateOperation op : manager.pendingBackRecord.ops) {
            if (op.fragment == null || op.fragment.getView() == null) continue;
            EffectsController controller = manager.controllerFor(op.fragment);
            if (controller != null) controller.pendingOperations.add(new EffectOperation(op.fragment));
        }
    }
}
