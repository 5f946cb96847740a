// The app's fragment back stack as the predictive back callback drives it: records, the record a gesture is popping,
// the effects controllers of their containers, and the dispatcher a press goes to when the stack is empty.
package unnamed;

import android.util.Log;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedDispatcher;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

public class FragmentStackManager {
    /** One committed change of the back stack: its fragment operations. */
    public static final class StackRecord {
        public final ArrayList<FragmentStateOperation> ops = new ArrayList<>();
    }

    /** Brings a fragment's view state in line with the stack after a change. */
    public static final class StateManager {
        public final Fragment2 fragment;

        public StateManager(Fragment2 fragment) {
            this.fragment = fragment;
        }

        public void refreshState() {
            fragment.transitioning = false;
        }
    }

    public final OnBackPressedDispatcher backDispatcher;
    public final ArrayList<StackRecord> backStack = new ArrayList<>();
    public final ArrayList<Runnable> pendingActions = new ArrayList<>();
    public final ArrayList backStackListeners = new ArrayList();
    public final LinkedHashMap<ViewGroup, EffectsController> controllers = new LinkedHashMap<>();
    public BackCallbackBase backCallback;
    public StackRecord pendingBackRecord;
    public boolean handlingBack;

    public FragmentStackManager(OnBackPressedDispatcher backDispatcher) {
        this.backDispatcher = backDispatcher;
    }

    public static boolean isLoggable(int level) {
        return Log.isLoggable("FragmentManager", level);
    }

    public static List<Fragment2> fragmentsOf(StackRecord record) {
        ArrayList<Fragment2> fragments = new ArrayList<>();
        for (FragmentStateOperation op : record.ops) {
            if (op.fragment != null) fragments.add(op.fragment);
        }
        return fragments;
    }

    public void enqueueAction(Runnable action, boolean allowStateLoss) {
        pendingActions.add(action);
    }

    public void executePendingActions(boolean allowStateLoss) {
        while (!pendingActions.isEmpty()) {
            pendingActions.remove(0).run();
        }
    }

    /** The gesture starts popping the top record; its fragments are marked as transitioning. */
    public void prepareBack() {
        pendingBackRecord = backStack.isEmpty() ? null : backStack.get(backStack.size() - 1);
        if (pendingBackRecord == null) return;
        for (Fragment2 fragment : fragmentsOf(pendingBackRecord)) {
            fragment.transitioning = true;
        }
    }

    public void cancelBackTransition() {
        if (pendingBackRecord != null) {
            for (Fragment2 fragment : fragmentsOf(pendingBackRecord)) {
                fragment.transitioning = false;
            }
            for (EffectsController controller : controllers.values()) {
                controller.prepareOperations(controller.pendingOperations);
                controller.pendingOperations.clear();
            }
        }
        pendingBackRecord = null;
        updateBackCallbackEnabled();
    }

    public EffectsController controllerFor(Fragment2 fragment) {
        if (fragment.getView() == null || !(fragment.getView().getParent() instanceof ViewGroup)) return null;
        ViewGroup container = (ViewGroup) fragment.getView().getParent();
        EffectsController controller = controllers.get(container);
        if (controller == null) {
            controller = new EffectsController(container);
            controllers.put(container, controller);
        }
        return controller;
    }

    /** The controllers of the containers that the records from start (inclusive) to end (exclusive) touch. */
    public Collection<EffectsController> collectEffectControllers(ArrayList records, int start, int end) {
        LinkedHashSet<EffectsController> result = new LinkedHashSet<>();
        for (int i = start; i < end && i < records.size(); i++) {
            for (FragmentStateOperation op : ((StackRecord) records.get(i)).ops) {
                EffectsController controller = op.fragment == null ? null : controllerFor(op.fragment);
                if (controller != null) result.add(controller);
            }
        }
        return result;
    }

    public StateManager stateManagerFor(Fragment2 fragment) {
        return new StateManager(fragment);
    }

    public void updateBackCallbackEnabled() {
        if (backCallback != null) backCallback.setEnabled(!backStack.isEmpty());
    }

    /** Pops the top record at once; false when the stack is empty. */
    public boolean popBackStackImmediate() {
        if (backStack.isEmpty()) return false;
        StackRecord record = backStack.remove(backStack.size() - 1);
        for (FragmentStateOperation op : record.ops) {
            EffectsController controller = op.fragment == null ? null : controllerFor(op.fragment);
            if (controller != null) {
                ArrayList<EffectOperation> ops = new ArrayList<>();
                ops.add(new EffectOperation(op.fragment));
                controller.executeOperations(ops);
            }
        }
        updateBackCallbackEnabled();
        return true;
    }
}
