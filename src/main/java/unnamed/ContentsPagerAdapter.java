/* The two pages of the contents dialog: chapter contents (0) and bookmarks (1), each a list with an empty view. */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.adapters.BookmarkItemItemAdapter;
import net.telrario.officereader.ui.adapters.ChapterContentAdapter;
import net.telrario.officereader.ui.fragments.dialogs.ContentsDialogFragment;
import net.telrario.officereader.ui.listeners.OnUpdateCallback;

/**
 * Each page is a plain inflated view that also serves as its own key object, hence the identity
 * check in isViewFromObject. Each instantiation stores its list adapter on the fragment, replacing
 * any earlier one.
 */
public final class ContentsPagerAdapter extends PagerAdapter {
    public final ContentsDialogFragment fragment;

    public ContentsPagerAdapter(ContentsDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        // The count is fixed at two, so fragment.tabViews needs at least two slots.
        return 2;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return fragment.tabTitle(position);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ContentsDialogFragment f = fragment;
        View page = LayoutInflater.from(container.getContext()).inflate(R.layout.contents_page, container, false);
        RecyclerView list = page.findViewById(R.id.recyclerview);
        list.setLayoutManager(new LinearLayoutManager(container.getContext()));
        // Position 0 builds the chapter list; any other position builds the bookmarks.
        if (position == 0) {
            f.chapterAdapter = new ChapterContentAdapter(container.getContext(), f.contentItems,
                    f.currentPageIndex, f.bookmarkClickListener, f::isReadyToShow);
            list.setAdapter(f.chapterAdapter);
        } else {
            // A bookmark removed from its options menu leaves the list, the tab count and the empty state.
            f.bookmarkAdapter = new BookmarkItemItemAdapter(container.getContext(), f.bookmarkItems,
                    f.itemClickListener, (func, item) -> {
                        // The item's index is looked up at click time, because earlier removals
                        // shift positions.
                        int index = f.bookmarkItems.indexOf(item);
                        // Only removals are handled. An item already gone from the list, or a page
                        // whose adapter was cleared, changes nothing.
                        if (func != OnUpdateCallback.FUNC_REMOVE || index < 0 || f.bookmarkAdapter == null) return;
                        // Removal is by index rather than by object, and the adapter is notified
                        // only after the backing list has shrunk.
                        f.bookmarkItems.remove(index);
                        f.bookmarkAdapter.notifyItemRemoved(index);
                        f.updateTabTitles();
                        f.updateTabEmptyState(1);
                    });
            list.setAdapter(f.bookmarkAdapter);
        }
        // The page is recorded in its slot before the empty-state update for this position is
        // called.
        f.tabViews[position] = page;
        container.addView(page);
        f.updateTabEmptyState(position);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
        // The slot is cleared only if it still holds this page, so a newer page already created
        // for the same position is kept.
        if (fragment.tabViews[position] == object) fragment.tabViews[position] = null;
    }
}
