// A fragment change waiting in its container's effects controller, with the effects that follow the back gesture.
package unnamed;

import java.util.ArrayList;

public class EffectOperation extends FragmentStateOperation {
    public final ArrayList<EffectCallback> effects = new ArrayList<>();

    public EffectOperation(Fragment2 fragment) {
        super(fragment);
        // The leaving fragment's view moves with the gesture: up to a tenth of the container's width.
        effects.add((backEvent, container) -> {
            if (fragment.getView() != null) {
                float direction = backEvent.getSwipeEdge() == androidx.activity.BackEventCompat.EDGE_LEFT ? 1f : -1f;
                fragment.getView().setTranslationX(direction * backEvent.getProgress() * container.getWidth() * 0.1f);
            }
        });
    }
}
