package unnamed;

import android.view.ViewTreeObserver;

import net.telrario.officereader.ui.fragments.HomeFragment;
import net.telrario.officereader.ui.fragments.HomeListFragment;

// Layout passes of the home screen: 2 re-checks HomeFragment's storage button, 3 lets a home list
// fragment start watching its laid-out list.
public final class GlobalLayoutRunner implements ViewTreeObserver.OnGlobalLayoutListener {
    public final byte kind;
    public final Object target;

    public GlobalLayoutRunner(byte kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onGlobalLayout() {
        if (kind == 2) {
            ((HomeFragment) target).updateStorageButtonVisibility();
            return;
        }
        HomeListFragment fragment = (HomeListFragment) target;
        if (fragment.layoutListening && fragment.binding != null) {
            fragment.layoutListening = false;
            fragment.binding.getRoot().getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        fragment.watchLayout();
    }
}
