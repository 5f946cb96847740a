/*
 * A list of bookmarks for one file, shown in the fragment's recycler view. newInstance keeps the
 * file path and item-click listener in fields. onViewCreated starts a BookmarkLoadTask with this
 * fragment and that path. setBookmarks stores the list and builds a BookmarkItemItemAdapter over
 * it. The fragment passes itself to the adapter as an OnUpdateCallback, and onUpdate deletes an
 * item from the shared list when the adapter reports action 2.
 */
package net.telrario.officereader.ui.fragments.content;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import net.telrario.officereader.R;
import net.telrario.officereader.databinding.FgContentsBinding;
import net.telrario.officereader.model.AbsItem;
import net.telrario.officereader.model.BookmarkItemItem;
import net.telrario.officereader.ui.adapters.BookmarkItemItemAdapter;
import net.telrario.officereader.ui.fragments.BaseFragment;
import net.telrario.officereader.ui.listeners.OnItemClickListener;
import net.telrario.officereader.ui.listeners.OnUpdateCallback;
import net.telrario.officereader.utils.RecyclerViewUtils;

import unnamed.BookmarkLoadTask;
import unnamed.StringUtils2;
import unnamed.AsyncTaskRunner;
import unnamed.ToastHelper;

public class BookmarkFragment extends BaseFragment implements OnUpdateCallback {

    public FgContentsBinding binding;
    public String mFilePath;
    public OnItemClickListener itemClickListener;

    public ArrayList<BookmarkItemItem> bookmarks;
    public BookmarkItemItemAdapter adapter;

    public static BookmarkFragment newInstance(final String mPdfFilePath, final OnItemClickListener itemClickListener) {
        BookmarkFragment fragment = new BookmarkFragment();
        fragment.mFilePath = mPdfFilePath;
        fragment.itemClickListener = itemClickListener;

        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        binding = FgContentsBinding.inflate(inflater, container, false);
        setViewBinding(binding);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Loading starts only after the view exists, so binding.recyclerview is ready by the time
        // setBookmarks needs it.
        AsyncTaskRunner.execute(new BookmarkLoadTask(this, mFilePath), null);
    }

    /**
     * A null or empty list (as StringUtils2.isEmpty judges it) is stored as a new empty list, and
     * the method then returns without an adapter. The recycler view keeps whatever adapter it had
     * before, and adapter stays as it was, possibly null.
     */
    public final void setBookmarks(final ArrayList<BookmarkItemItem> bookmarks) {
        this.bookmarks = bookmarks;
        if (StringUtils2.isEmpty(this.bookmarks)) {
            this.bookmarks = new ArrayList<>();
        }

        if (StringUtils2.isEmpty(this.bookmarks)) {
            return;
        }

        // The adapter gets this.bookmarks itself, so onUpdate removes rows by indexes into that
        // same list.
        adapter = new BookmarkItemItemAdapter(activity, this.bookmarks, itemClickListener, this);
        RecyclerViewUtils.init(activity, binding.recyclerview, adapter, 1);
    }

    @Override
    public void onUpdate(final int action, final AbsItem absItem) {
        if (absItem instanceof BookmarkItemItem) {
            final var item = (BookmarkItemItem) absItem;
            int index = -1;
            switch (action) {

                // delete
                case 2:
                    // indexOf finds the item with BookmarkItemItem's equals, and the first match
                    // wins. An item that isn't in the list gives -1, and nothing is removed.
                    index = bookmarks == null ? -1 : bookmarks.indexOf(item);
                    if (index >= 0) {
                        // With no adapter, a delete shows no toast and leaves the list unchanged.
                        if (adapter != null) {
                            ToastHelper.show(activity, activity.getString(R.string.msg_delete_bookmark_ok, item.name));

                            bookmarks.remove(index);
                            // The list index is used as the adapter position. For bookmarks [A, B,
                            // C], deleting B gives index 1, the list becomes [A, C], and row 1 is
                            // reported removed.
                            adapter.notifyItemRemoved(index);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
