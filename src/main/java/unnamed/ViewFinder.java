/*
 * Walks a view tree depth-first through views registered in trackedViews, checking each one's list
 * stored under the tag_unhandled_key_listeners tag.
 */
package unnamed;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.WeakHashMap;

import net.telrario.officereader.R;

public final class ViewFinder {
    public static final ArrayList pendingViews = new ArrayList();
    public WeakHashMap trackedViews;
    public SparseArray keyedTags;
    public WeakReference parentRef;

    public final View findTaggedView(View view) {
        WeakHashMap weakHashMap = this.trackedViews;
        // A null map, or a view absent from it, ends the search at that view, so untracked
        // subtrees are never entered.
        if (weakHashMap != null && weakHashMap.containsKey(view)) {
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                // Children are visited from the last index down, so the child Android draws on top
                // is checked first.
                for (int childCount = viewGroup.getChildCount() - 1; childCount >= 0; childCount--) {
                    View viewFindTaggedView = findTaggedView(viewGroup.getChildAt(childCount));
                    if (viewFindTaggedView != null) {
                        return viewFindTaggedView;
                    }
                }
            }
            ArrayList arrayList = (ArrayList) view.getTag(R.id.tag_unhandled_key_listeners);
            if (arrayList != null) {
                int size = arrayList.size() - 1;
                if (size >= 0) {
                    throw ExceptionFactory.indexError(size, arrayList);
                }
            }
        }
        return null;
    }
}
