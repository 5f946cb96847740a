/*
 * Shows the starred document list in a recycler view, with an empty-state view, swipe-to-refresh
 * and six sort orders. onCreateView inflates the binding. onViewCreated registers for file events,
 * reads the stored sort option and shows an empty list, and each onResume starts a StarLoadTask.
 * Every change to the list (sort, update or removal) goes through updateList, which sorts items in
 * place and then either builds the adapter or submits the list to it. onDestroyView unregisters
 * the listener, cancels the load and clears binding and adapter, and the callbacks return early
 * once binding is null.
 */
package net.telrario.officereader.ui.fragments.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.telrario.officereader.databinding.FgDocsBinding;
import net.telrario.officereader.events.FileEventDispatcher;
import net.telrario.officereader.model.AbsItem;
import net.telrario.officereader.model.DocType;
import net.telrario.officereader.model.StarItem;
import net.telrario.officereader.model.comparators.StarItemDateComparator;
import net.telrario.officereader.model.comparators.StarItemDateReverseComparator;
import net.telrario.officereader.model.comparators.StarItemNameComparator;
import net.telrario.officereader.model.comparators.StarItemNameReverseComparator;
import net.telrario.officereader.model.comparators.StarItemSizeComparator;
import net.telrario.officereader.model.comparators.StarItemSizeReverseComparator;
import net.telrario.officereader.services.OptionService;
import net.telrario.officereader.ui.SwipeRefreshLayoutHelper;
import net.telrario.officereader.ui.adapters.StarredItemAdapter;
import net.telrario.officereader.ui.fragments.BaseFragment;
import net.telrario.officereader.ui.listeners.OnSortCallback;
import net.telrario.officereader.ui.listeners.OnUpdateCallback;
import net.telrario.officereader.utils.RecyclerViewUtils;

import unnamed.AsyncTaskRunner;
import unnamed.ServiceCallbackAdapter;
import unnamed.StringUtils2;
import unnamed.FileEventListener;
import unnamed.StarLoadTask;
import unnamed.ItemRemovePredicate;

public class StarFragment extends BaseFragment implements OnSortCallback, OnUpdateCallback {
    /**
     * Added in onViewCreated and removed in onDestroyView, so file events reach this fragment only
     * while its view exists.
     */
    public final FileEventListener fileEventListener = new FileEventListener(this);

    /**
     * Index of the sort order used by updateList; it stays 2 until onViewCreated loads the stored
     * option for DocType.STAR.
     */
    protected int selectedSortOption = 2;
    public FgDocsBinding binding;
    /**
     * The list on screen, sorted in place by updateList and swapped for a new empty list whenever
     * updateList finds it empty.
     */
    public ArrayList items;
    public StarredItemAdapter adapter;
    /**
     * The most recent load; starting a new one or removing items cancels it.
     */
    public StarLoadTask loadTask;
    
    public final ServiceCallbackAdapter swipeRefreshListener
            = new ServiceCallbackAdapter((byte) 25, this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FgDocsBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // Unregistering and cancelling come first, then the adapter is detached and binding is
        // nulled, which makes onItemsRemoved and onUpdate return early from then on.
        FileEventDispatcher.getInstance().removeListener(fileEventListener);

        if (null != loadTask) {
            loadTask.cancel(false);
        }

        loadTask = null;
        
        if (null != binding) {
            binding.recyclerview.setAdapter(null);
        }

        adapter = null;
        binding = null;

        super.onDestroyView();
    }

    @Override
    public void onItemsRemoved(final List<? extends AbsItem> itemList) {
        // Without a view, or with an empty list, nothing happens.
        if (null == binding || itemList.isEmpty()) {
            return;
        }

        final Set<String> removedPaths = new HashSet<>();
        for (final AbsItem item : itemList) {
            // Only StarItem entries carry a path to match, so other items are skipped; if none are
            // StarItems the method returns without touching the load task.
            if (!(item instanceof StarItem)) {
                continue;
            }

            removedPaths.add(((StarItem) item).fileFullPath);
        }

        if (removedPaths.isEmpty()) {
            return;
        }

        // The pending load and the refresh indicator are stopped before items is edited, and then
        // whatever ItemRemovePredicate accepts for the collected paths is removed from items.
        if (null != loadTask) {
            loadTask.cancel(false);
        }
        loadTask = null;

        SwipeRefreshLayoutHelper.refresh(binding.swipeRefreshLayout, false);

        if (null != items) {
            items.removeIf(new ItemRemovePredicate(removedPaths, (byte) 2));
        }

        items = items;

        updateList();
    }

    @Override
    public void onPause() {
        if (null != adapter) {
            adapter.setThumbnailsActive(false);
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        // Thumbnails are switched back on before the binding check, and each resume then replaces
        // any running load with a new StarLoadTask.
        super.onResume();
        if (null != adapter) {
            adapter.setThumbnailsActive(true);
        }
        if (null == binding) {
            return;
        }

        if (null != loadTask) {
            loadTask.cancel(false);
        }

        loadTask = new StarLoadTask(this);

        AsyncTaskRunner.execute(loadTask, null);
    }

    @Override
    public void onSort(final int sortOption) {
        // The option is applied in memory only; nothing here stores it.
        selectedSortOption = sortOption;

        updateList();
    }

    @Override
    public void onUpdate(final int func, final AbsItem item) {
        if (null == binding || !(item instanceof StarItem)) {
            return;
        }

        // A removal is passed to onItemsRemoved as a one-item list, so single and batch removals
        // share one path; other codes such as FUNC_RENAME only re-sort and resubmit the list.
        if (FUNC_REMOVE == func) {
            onItemsRemoved(Collections.singletonList(item));
            return;
        }

        items = items;

        updateList();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FileEventDispatcher.getInstance().addListener(fileEventListener);

        setViewBinding(binding);

        // The stored option replaces the default before the first updateList, so even the empty
        // list is set up with the saved order.
        this.selectedSortOption = new OptionService(activity).getSortOption(DocType.STAR);
        
        SwipeRefreshLayoutHelper.initView(binding.swipeRefreshLayout, swipeRefreshListener);

        // Starts empty, so the first updateList shows the empty view and builds the adapter.
        this.items = new ArrayList();
        updateList();
    }

    public final void updateList() {
        // An empty list shows emptyView and is replaced with a fresh list, so the size check below
        // has a list to read.
        if (StringUtils2.isEmpty(items)) {
            binding.emptyView.setVisibility(View.VISIBLE);
            items = new ArrayList();
        } else {
            binding.emptyView.setVisibility(View.GONE);
        }

        // Options 0 to 5 pick the name, reversed name, reversed date, date, reversed size and size
        // comparators. Any other value keeps the current order, and lists with fewer than two
        // items are not sorted.
        if (items.size() > 1) {
            if (0 == selectedSortOption) {
                items.sort(new StarItemNameComparator());
            } else if (1 == selectedSortOption) {
                items.sort(new StarItemNameReverseComparator());
            } else if (2 == selectedSortOption) {
                items.sort(new StarItemDateReverseComparator());
            } else if (3 == selectedSortOption) {
                items.sort(new StarItemDateComparator());
            } else if (4 == selectedSortOption) {
                items.sort(new StarItemSizeReverseComparator());
            } else if (5 == selectedSortOption) {
                items.sort(new StarItemSizeComparator());
            }
        }

        // The first call builds the adapter and sets up the recycler view; later calls hand the
        // sorted list to submitItems.
        if (null == adapter) {
            adapter = new StarredItemAdapter(this.activity, items, this);
            RecyclerViewUtils.init(this.activity, binding.recyclerview, this.adapter, 1);
        } else {
            adapter.submitItems(items);
        }
    }
}
