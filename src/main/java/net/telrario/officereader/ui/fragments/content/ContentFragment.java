/*
 * A document's table of contents as a recycler-view list. newInstance stores the file path and
 * item-click listener in fields. Once the view exists, onViewCreated starts a ContentLoadTask with
 * this fragment, the activity and the path. setContents then stores the entries and attaches a
 * ContentItemAdapter to binding.recyclerview.
 */
package net.telrario.officereader.ui.fragments.content;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import net.telrario.officereader.databinding.FgContentsBinding;
import net.telrario.officereader.ui.adapters.ContentItemAdapter;
import net.telrario.officereader.ui.fragments.BaseFragment;
import net.telrario.officereader.ui.listeners.OnItemClickListener;
import net.telrario.officereader.utils.RecyclerViewUtils;

import unnamed.ContentLoadTask;
import unnamed.StringUtils2;
import unnamed.AsyncTaskRunner;

public class ContentFragment extends BaseFragment {

    public FgContentsBinding binding;
    public String filePath;
    public OnItemClickListener itemClickListener;

    /**
     * A raw List, so the element type is left to ContentItemAdapter.
     */
    public List contents;

    public static ContentFragment newInstance(final String filePath, final OnItemClickListener itemClickListener) {
        ContentFragment fragment = new ContentFragment();
        fragment.filePath = filePath;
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

        // The task runs only after onViewCreated, which guarantees binding is set before
        // setContents reads binding.recyclerview.
        AsyncTaskRunner.execute(new ContentLoadTask(this, activity, filePath), null);
    }

    /**
     * Null or empty input becomes an empty list, and the method returns before building an
     * adapter. A non-empty list is kept as given, not copied.
     */
    public final void setContents(final List contents) {
        if (StringUtils2.isEmpty(contents)) {
            this.contents = new ArrayList<>();
        } else {
            this.contents = contents;
        }

        if (StringUtils2.isEmpty(this.contents)) {
            return;
        }

        final ContentItemAdapter adapter = new ContentItemAdapter(activity, this.contents, itemClickListener);
        // The trailing 1 is passed unchanged to RecyclerViewUtils.init along with the activity,
        // the recycler view and the adapter.
        RecyclerViewUtils.init(activity, binding.recyclerview, adapter, 1);
    }
}
