/*
 * Mirrors breadcrumb events onto FolderActivity's fragmentStack, whose last entry is the folder
 * list on screen, and onto its tabPaths list. Adding a crumb hides the current top, then shows or
 * creates the fragment tagged with the crumb's path. Removing a crumb pops the top, drops the last
 * path and removes that fragment. Activating a crumb shows the top fragment and asks for the
 * options menu to be rebuilt.
 */
package unnamed;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.Map;

import net.telrario.officereader.R;
import net.telrario.officereader.files.FolderActivity;
import net.telrario.officereader.files.FolderFragment;
import net.telrario.officereader.files.widget.BreadCrumbsView;

// Keeps FolderActivity's stack of folder lists in step with its breadcrumbs: an added crumb opens
// its folder on top, a removed crumb closes the top folder, the current crumb's folder is shown.
public final class BreadCrumbTabListener implements BreadCrumbsView.OnTabListener {
    public final FolderActivity activity;

    public BreadCrumbTabListener(FolderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdded(BreadCrumbsView.Tab tab) {
        Map value = tab.getValue();
        // Tabs without a path in their value map are ignored.
        String path = value == null ? null : (String) value.get("path");
        if (path == null) {
            return;
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // The old top is hidden first, so only the new folder stays visible.
        if (!activity.fragmentStack.isEmpty()) {
            transaction.hide(activity.fragmentStack.getLast());
        }
        // After a recreation the fragment manager already holds the folder's list under its path.
        Fragment existing = fm.findFragmentByTag(path);
        FolderFragment fragment;
        if (existing instanceof FolderFragment) {
            fragment = (FolderFragment) existing;
            transaction.show(fragment);
        } else {
            fragment = FolderFragment.newInstance(path);
            transaction.add(R.id.container, fragment, path);
        }
        // commitAllowingStateLoss lets the change go through even after the activity's state was
        // saved, but the change is lost if the activity is restored from that state.
        transaction.commitAllowingStateLoss();
        // Pushed right away rather than after the commit executes, so the stack already has the
        // new top when the next event arrives.
        activity.fragmentStack.add(fragment);
    }

    @Override
    public void onRemoved(BreadCrumbsView.Tab tab) {
        if (activity.fragmentStack.isEmpty()) {
            return;
        }
        FolderFragment top = activity.fragmentStack.removeLast();
        // tabPaths shrinks by one in step with the stack; an empty list is left alone.
        if (!activity.tabPaths.isEmpty()) {
            activity.tabPaths.remove(activity.tabPaths.size() - 1);
        }
        activity.getSupportFragmentManager().beginTransaction().remove(top).commitAllowingStateLoss();
    }

    @Override
    public void onActivated(BreadCrumbsView.Tab tab) {
        if (activity.fragmentStack.isEmpty()) {
            return;
        }
        activity.getSupportFragmentManager().beginTransaction()
                .show(activity.fragmentStack.getLast()).commitAllowingStateLoss();
        activity.invalidateOptionsMenu();
    }
}
