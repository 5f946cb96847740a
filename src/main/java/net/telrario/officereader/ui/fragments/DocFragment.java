/*
 * Shows the document list for one DocType and source. DocViewModel loads the items,
 * DocItemsObserver and ObserverCallback receive results and failures, and refreshAdapter sorts
 * docItems by the chosen option and installs a fresh DocItemAdapter. Lifecycle callbacks keep
 * thumbnails active only while resumed and visible. The file event listener stays registered from
 * onStart until onDestroy, and the list reloads after every stop.
 */
package net.telrario.officereader.ui.fragments;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

import net.telrario.officereader.databinding.FgDocsBinding;
import net.telrario.officereader.events.FileEventDispatcher;
import net.telrario.officereader.model.AbsItem;
import net.telrario.officereader.model.DocItem;
import net.telrario.officereader.model.DocType;
import net.telrario.officereader.model.comparators.DocDateComparator;
import net.telrario.officereader.model.comparators.DocDateReverseComparator;
import net.telrario.officereader.model.comparators.DocNameComparator;
import net.telrario.officereader.model.comparators.DocNameReverseComparator;
import net.telrario.officereader.model.comparators.DocSizeComparator;
import net.telrario.officereader.model.comparators.DocSizeReverseComparator;
import net.telrario.officereader.services.OptionService;
import net.telrario.officereader.ui.SwipeRefreshLayoutHelper;
import net.telrario.officereader.ui.adapters.DocItemAdapter;
import net.telrario.officereader.ui.listeners.OnSortCallback;
import net.telrario.officereader.ui.listeners.OnUpdateCallback;
import net.telrario.officereader.utils.RecyclerViewUtils;
import net.telrario.officereader.viewmodel.DocViewModel;

import androidx.lifecycle.ViewModelProvider;

import unnamed.DocFragmentListener;
import unnamed.ObserverCallback;

public class DocFragment extends HomeListFragment implements OnSortCallback, OnUpdateCallback {
    /**
     * This static flag is shared by all instances: the first DocFragment to resume clears it and
     * redraws its adapter, and any that resume later see it already false.
     */
    public static boolean invalidate = false;
    /** Pull to refresh reloads the tab's documents. */
    public final SwipeRefreshLayout.OnRefreshListener refreshListener = () -> {
        if (this.viewModel != null && this.activity != null) {
            this.reloadPending = false;
            this.viewModel.load(this.activity, this.docType);
        }
    };
    public final DocFragmentListener fileListener = new DocFragmentListener(this);
    /**
     * listening prevents a second registration of fileListener, because onStart runs on every
     * return to the foreground. reloadPending is set in onStop and consumed in onResume.
     */
    public boolean listening;
    public boolean reloadPending;

    // source id
    public long sourceId = 0;
    protected DocType docType;
    public ArrayList docItems;
    public DocItemAdapter adapter;
    public OptionService optionService;
    public DocViewModel viewModel;
    /**
     * Option 2 sorts with DocDateReverseComparator; onViewCreated replaces this value with the one
     * stored per docType.
     */
    protected int mSelectedSortOption = 2;

    // -- binding
    public FgDocsBinding docsBinding;
    /**
     * docType and sourceId are set only on the instance, so after recreation docType comes back
     * through onSaveInstanceState while sourceId stays 0.
     */
    public static DocFragment newInstance(DocType docType, long sourceId) {
        DocFragment newFragment = new DocFragment();
        newFragment.docType = docType;
        newFragment.sourceId = sourceId;
        return newFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        optionService = new OptionService(activity);
        viewModel = new ViewModelProvider(this).get("main", DocViewModel.class);
        // Indexes 1, 2, 3 and 5 restore Word, Excel, PowerPoint and PDF; any other value,
        // including the default 0, leaves docType unchanged.
        if (savedInstanceState != null) {
            int docTypeIndex = savedInstanceState.getInt("doc_type", 0);

            if (docTypeIndex == 1) {
                docType = DocType.MS_WORD;
            } else if (docTypeIndex == 2) {
                docType = DocType.MS_EXCEL;
            } else if (docTypeIndex == 3) {
                docType = DocType.MS_POWERPOINT;
            } else if (docTypeIndex == 5) {
                docType = DocType.PDF;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        docsBinding = FgDocsBinding.inflate(inflater, container, false);
        return docsBinding.getRoot();
    }

    @Override
    public void onDestroy() {
        // The listener is removed only here, not in onStop, so file events still arrive while the
        // fragment is stopped but not destroyed.
        if (listening) {
            FileEventDispatcher.getInstance().removeListener(fileListener);
            listening = false;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (adapter != null)
            adapter.setThumbnailsActive(false);
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (adapter != null)
            adapter.setThumbnailsActive(!hidden && isResumed());
    }

    @Override
    public void onPause() {
        if (adapter != null)
            adapter.setThumbnailsActive(false);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null)
            adapter.setThumbnailsActive(!isHidden());

        // Because onStop always sets the flag, coming back from the background reloads the list
        // for docType.
        if (reloadPending) {
            reloadPending = false;
            viewModel.load(activity, docType);
        }
        if (invalidate) {
            invalidate = false;
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Saved as the ordinal and read back through the fixed mapping in onCreate.
        outState.putInt("doc_type", docType.ordinal());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSort(int sortType) {
        // With an empty list the re-sort returns early, so the new option takes effect on the next
        // non-empty refresh.
        mSelectedSortOption = sortType;
        refreshAdapter();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (listening) return;
        FileEventDispatcher.getInstance().addListener(fileListener);
        listening = true;
    }

    @Override
    public void onStop() {
        reloadPending = true;
        if (adapter != null)
            adapter.setThumbnailsActive(false);
        super.onStop();
    }

    @Override
    public void onUpdate(int type, AbsItem item) {
        if (item instanceof DocItem) {
            DocItem _item = (DocItem) item;
            // Type 2 removes the item; other types only redraw. The empty view is shown when the
            // list runs out but is never hidden here.
            if (type == 2 && docItems != null) {
                docItems.remove(_item);
            }
            if (adapter != null)
                adapter.notifyDataSetChanged();
            if (docItems == null || docItems.isEmpty()) {
                setEmptyViewVisible(true);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setViewBinding(docsBinding);
        // Sort options are stored per docType, so each document type keeps its own order.
        mSelectedSortOption = optionService.getSortOption(docType);
        SwipeRefreshLayoutHelper.initView(docsBinding.swipeRefreshLayout, refreshListener);
        // Observers are bound to the view lifecycle and are re-added each time the view is
        // created.
        viewModel.docItems().observe(getViewLifecycleOwner(), (androidx.lifecycle.Observer) new DocItemsObserver(this));
        viewModel.loadFailed().observe(getViewLifecycleOwner(), new ObserverCallback((byte) 1, this));
        // progress updating
        SwipeRefreshLayoutHelper.refresh(docsBinding.swipeRefreshLayout, true);
        viewModel.load(activity, docType);

    }

    public final void setEmptyViewVisible(boolean visible) {
        if (visible)
            docsBinding.emptyView.setVisibility(View.VISIBLE);
        else
            docsBinding.emptyView.setVisibility(View.GONE);
    }

    public void refreshAdapter() {
        // An empty or missing list returns before sorting and leaves the old adapter and empty view
        // as they are.
        if (docItems == null || docItems.isEmpty()) return;

        // 0 sorts by name, 1 by reverse name, 2 by reverse date, 3 by date, 4 by reverse size and
        // 5 by size; any other value keeps the current order.
        if (mSelectedSortOption == 0) {
            docItems.sort(new DocNameComparator());
        } else if (mSelectedSortOption == 1) {
            docItems.sort(new DocNameReverseComparator());
        } else if (mSelectedSortOption == 2) {
            docItems.sort(new DocDateReverseComparator());
        } else if (mSelectedSortOption == 3) {
            docItems.sort(new DocDateComparator());
        } else if (mSelectedSortOption == 4) {
            docItems.sort(new DocSizeReverseComparator());
        } else if (mSelectedSortOption == 5) {
            docItems.sort(new DocSizeComparator());
        }


        // A new adapter is built on every refresh, with thumbnails active only if the fragment is
        // resumed and not hidden.
        adapter = new DocItemAdapter(activity, docItems, docType, sourceId, this);
        adapter.setThumbnailsActive(isResumed() && !isHidden());

        RecyclerViewUtils.init(activity, docsBinding.recyclerview, adapter, 1);
    }

}
