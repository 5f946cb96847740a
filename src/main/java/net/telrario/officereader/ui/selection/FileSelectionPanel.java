/*
 * Builds the view tree for reviewing a multi-file selection and wires its buttons to callbacks
 * supplied by the caller. The panel holds no selection state of its own. Callers fill countText,
 * sizeText and the adapter, and change rootView's visibility to show it. Close, select-all, share,
 * delete and zip each run the matching Runnable, and removing a single file from the list goes
 * through removeAction via the adapter.
 */
package net.telrario.officereader.ui.selection;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.function.Consumer;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

import net.telrario.officereader.R;

import unnamed.DispatchingClickListener;
import unnamed.HostActivity;
import unnamed.SelectedFilesAdapter;
import unnamed.AccessibilityUtils;

/**
 * Selection review panel inflated into the given container; it starts hidden.
 */
public final class FileSelectionPanel {

    public final View rootView;
    public final CoordinatorLayout batchHost;
    public final View actionsContainer;
    public final TextView countText;
    public final TextView sizeText;
    public final MaterialButton selectAllButton;
    public final MaterialButton deleteButton;
    public final View shareButton;
    public final View zipButton;
    public final SelectedFilesAdapter adapter;

    public FileSelectionPanel(
            final HostActivity activity,
            final FrameLayout container,
            final Runnable closeAction,
            final Runnable selectAllAction,
            final Runnable shareAction,
            final Runnable deleteAction,
            final Runnable zipAction,
            final Consumer removeAction
    ) {
        // Inflated without attaching so the container's layout params apply, then added to the
        // container explicitly.
        rootView = LayoutInflater.from(activity).inflate(R.layout.file_selection_panel, container, false);
        container.addView(rootView);
        countText = rootView.findViewById(R.id.file_selection_panel_count);
        sizeText = rootView.findViewById(R.id.file_selection_panel_size);
        selectAllButton = rootView.findViewById(R.id.file_selection_panel_all);
        deleteButton = rootView.findViewById(R.id.file_selection_panel_delete);
        shareButton = rootView.findViewById(R.id.file_selection_panel_share);
        zipButton = rootView.findViewById(R.id.file_selection_panel_zip);
        actionsContainer = rootView.findViewById(R.id.file_selection_panel_actions);
        batchHost = rootView.findViewById(R.id.file_selection_panel_batch_host);
        // Each button gets a DispatchingClickListener with its own byte and action. The close
        // button is only looked up here and is not kept as a field.
        rootView.findViewById(R.id.file_selection_panel_close).setOnClickListener(new DispatchingClickListener((byte) 14, closeAction));
        selectAllButton.setOnClickListener(new DispatchingClickListener((byte) 15, selectAllAction));
        shareButton.setOnClickListener(new DispatchingClickListener((byte) 16, shareAction));
        deleteButton.setOnClickListener(new DispatchingClickListener((byte) 17, deleteAction));
        zipButton.setOnClickListener(new DispatchingClickListener((byte) 18, zipAction));
        final RecyclerView list = rootView.findViewById(R.id.file_selection_panel_list);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // List rows change without animation.
        list.setItemAnimator(null);
        // The adapter receives removeAction, a raw Consumer, to call when a row is removed; the
        // panel itself never calls it.
        adapter = new SelectedFilesAdapter(removeAction);
        list.setAdapter(adapter);
        // Accessibility services announce the panel using the review title.
        AccessibilityUtils.setPaneTitle(rootView, activity.getString(R.string.file_selection_review_title));
        rootView.setVisibility(View.GONE);
    }
}
