// The pending fragment changes of one container: prepared (views reset) and executed (removed from the container) together.
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public final class EffectsController {
    public final ViewGroup container;
    public final ArrayList<EffectOperation> pendingOperations = new ArrayList<>();

    public EffectsController(ViewGroup container) {
        this.container = container;
    }

    /** Puts each operation's view back where the gesture found it. */
    public void prepareOperations(List operations) {
        for (Object operation : operations) {
            View view = ((EffectOperation) operation).fragment.getView();
            if (view != null) view.setTranslationX(0f);
        }
    }

    /** Completes the operations: the popped fragments' views leave the container. */
    public void executeOperations(List operations) {
        for (Object operation : new ArrayList<>(operations)) {
            View view = ((EffectOperation) operation).fragment.getView();
            if (view != null && view.getParent() == container) container.removeView(view);
            pendingOperations.remove(operation);
        }
    }
}
