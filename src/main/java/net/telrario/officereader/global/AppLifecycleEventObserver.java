/*
 * Receives lifecycle transitions from a LifecycleSource and, for each of the six create-to-destroy
 * events, only evaluates the owner's toString and returns; it keeps no state and changes nothing.
 */
package net.telrario.officereader.global;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public final class AppLifecycleEventObserver implements LifecycleEventObserver {
    @Override
    public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
        // Any other event value takes the default branch. A null event, or a null owner on a
        // handled event, throws NullPointerException.
        switch (event) {
            case ON_CREATE:
                owner.toString();
                return;
            case ON_START:
                owner.toString();
                return;
            case ON_RESUME:
                owner.toString();
                return;
            case ON_PAUSE:
                owner.toString();
                return;
            case ON_STOP:
                owner.toString();
                return;
            case ON_DESTROY:
                owner.toString();
                return;
            default:
                return;
        }
    }
}
