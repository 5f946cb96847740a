/*
 * Starts delayed transitions on view hierarchies and keeps a per-thread map of running
 * transitions. beginDelayedTransition accepts each laid-out root once while it sits in
 * pendingTransitions. It clones the given or default transition and passes the root's running
 * transitions through runTransition. It then waits for the next pre-draw to start the transition.
 */
package unnamed;

import android.view.ViewGroup;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class SceneTransitions {
    public static final DefaultDecorationSet defaultTransition = new DefaultDecorationSet();
    public static final ThreadLocal runningTransitions = new ThreadLocal<>();
    public static final ArrayList pendingTransitions = new ArrayList<>();

    public static void beginDelayedTransition(ViewGroup sceneRoot, xs6 transition) {
        ArrayList pendingTransitions = SceneTransitions.pendingTransitions;
        // A root that is already pending or not yet laid out is ignored, so repeated calls before
        // drawing do nothing.
        if (!pendingTransitions.contains(sceneRoot) && sceneRoot.isLaidOut()) {
            pendingTransitions.add(sceneRoot);
            // Cloning gives each root its own copy, leaving the caller's instance and the shared
            // default untouched.
            xs6 clonedTransition = (transition == null ? defaultTransition : transition).clone();
            runTransition(sceneRoot, clonedTransition);
            // runTransition checks this tag before it is cleared here.
            sceneRoot.setTag(R.id.transition_current_scene, null);

            // Starts the transition once the scene root is about to be drawn.
            PendingTransitionListener listener = new PendingTransitionListener();
            listener.transition = clonedTransition;
            listener.sceneRoot = sceneRoot;
            sceneRoot.addOnAttachStateChangeListener(listener);
            sceneRoot.getViewTreeObserver().addOnPreDrawListener(listener);
        }
    }

    public static zn getRunningTransitions() {
        ThreadLocal runningTransitions = SceneTransitions.runningTransitions;
        // The map is held weakly. Once it is collected, a new empty map replaces it and earlier
        // entries are gone.
        Reference reference = (WeakReference) runningTransitions.get();
        if (reference != null) {
            zn transitions = (zn) reference.get();
            if (transitions != null) {
                return transitions;
            }
        }
        zn transitions = new zn(0);
        runningTransitions.set(new WeakReference<>(transitions));
        return transitions;
    }

    public static void runTransition(ViewGroup sceneRoot, xs6 transition) {
        ArrayList transitions = (ArrayList) getRunningTransitions().get(sceneRoot);
        // Each transition already running on this root receives z before the new transition's i is
        // called.
        if (transitions != null && transitions.size() > 0) {
            final int count = transitions.size();

            for (int i = 0; i < count; i++) {
                ((xs6) transitions.get(i)).z(sceneRoot);
            }
        }

        if (transition != null) {
            transition.i(sceneRoot, true);
        }

        if (sceneRoot.getTag(R.id.transition_current_scene) == null) {
            return;
        }
        AppLogger.handleSceneTag();
    }
}
