/*
 * Recent-files tab. Each resume starts a RecentLoadTask, cancelling any earlier one, so at most
 * one load is tracked at a time. refreshList sorts items by selectedSortOption, creates the
 * adapter on its first call per view, and submits the list on later calls. File events arrive
 * through RecentReadingListener; removals go through onItemsRemoved, which drops entries by full
 * path. A RecentFileRecoveryController created in onCreate saves its state with the fragment and
 * is cancelled on pause, on removals and when the view is destroyed.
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
import java.util.Objects;

import net.telrario.officereader.databinding.FgDocsBinding;
import net.telrario.officereader.events.FileEventDispatcher;
import net.telrario.officereader.model.AbsItem;
import net.telrario.officereader.model.DocType;
import net.telrario.officereader.model.RecentItem;
import net.telrario.officereader.model.comparators.RecentItemDateComparator;
import net.telrario.officereader.model.comparators.RecentItemDateReverseComparator;
import net.telrario.officereader.model.comparators.RecentItemNameComparator;
import net.telrario.officereader.model.comparators.RecentItemNameReverseComparator;
import net.telrario.officereader.model.comparators.RecentItemSizeComparator;
import net.telrario.officereader.model.comparators.RecentItemSizeReverseComparator;
import net.telrario.officereader.services.OptionService;
import net.telrario.officereader.ui.RecentFileRecoveryController;
import net.telrario.officereader.ui.SwipeRefreshLayoutHelper;
import net.telrario.officereader.ui.adapters.RecentItemAdapter;
import net.telrario.officereader.ui.fragments.BaseFragment;
import net.telrario.officereader.ui.listeners.OnSortCallback;
import net.telrario.officereader.ui.listeners.OnUpdateCallback;
import net.telrario.officereader.utils.RecyclerViewUtils;

import unnamed.AsyncTaskRunner;
import unnamed.DispatchingConsumer;
import unnamed.RecentLoadTask;
import unnamed.RecentPathPredicate;
import unnamed.RecentReadingListener;
import unnamed.ActionRefreshListener;
import unnamed.ServiceCallbackAdapter;
import unnamed.StringUtils2;

public class RecentFragment extends BaseFragment implements OnSortCallback, OnUpdateCallback {
	public final RecentReadingListener fileEventListener = new RecentReadingListener(this);
	public final ServiceCallbackAdapter swipeRefreshListener = new ServiceCallbackAdapter((byte) 15, this);
	public FgDocsBinding binding;
	public RecentItemAdapter adapter;
	/**
	 * Raw list; refreshList replaces null or empty with a fresh list.
	 */
	public ArrayList items;
	/**
	 * The latest load only; earlier ones are cancelled when it is replaced.
	 */
	public RecentLoadTask loadTask;
	public RecentFileRecoveryController recoveryController;
	/**
	 * Used until onViewCreated reads the stored option; option 2 maps to the date-reverse
	 * comparator in refreshList.
	 */
	protected int selectedSortOption = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built in onCreate rather than with the view, so it outlives view recreation and can read
		// savedInstanceState.
		recoveryController = new RecentFileRecoveryController(this, savedInstanceState, new ActionRefreshListener((byte) 7, this), new DispatchingConsumer((byte) 6, this));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		binding = FgDocsBinding.inflate(inflater, container, false);
		return binding.getRoot();
	}

	@Override
	public void onDestroyView() {
		// Pairs with the addListener in onViewCreated, so each view registers exactly once.
		FileEventDispatcher.getInstance().removeListener(fileEventListener);
		if (recoveryController != null) {
			recoveryController.cancel();
		}
		if (loadTask != null) {
			// Cleared so the next loadRecentFiles starts with no stale reference.
			loadTask.cancel(false);
			loadTask = null;
		}
		if (binding != null) {
			binding.recyclerview.setAdapter(null);
		}
		adapter = null;
		binding = null;
		super.onDestroyView();
	}

	@Override
	public void onItemsRemoved(List<? extends AbsItem> removedItems) {
		if (binding == null || removedItems.isEmpty()) return;

		// Only RecentItem entries contribute paths; other item types are ignored, and if none
		// remain nothing happens.
		HashSet<String> removed = new HashSet<>();
		for (AbsItem item : removedItems) {
			if (item instanceof RecentItem) {
				removed.add(((RecentItem) item).fileFullPath);
			}
		}
		if (removed.isEmpty()) return;

		if (recoveryController != null) {
			recoveryController.cancel();
		}

		// stop any running load before dropping the removed paths from the list
		if (loadTask != null) {
			loadTask.cancel(false);
			loadTask = null;
		}
		// The spinner is stopped because the load that would have ended it was just cancelled.
		SwipeRefreshLayoutHelper.refresh(binding.swipeRefreshLayout, false);

		if (items != null) {
			// Every entry whose full path is in the set is dropped; for example, removing path a
			// drops all recent entries for a.
			items.removeIf(new RecentPathPredicate(removed, (byte) 0));
		}
		this.items = items;
		refreshList();
	}

	@Override
	public void onPause() {
		if (recoveryController != null) {
			recoveryController.cancel();
		}
		if (adapter != null) {
			adapter.setThumbnailsActive(false);
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adapter != null) {
			adapter.setThumbnailsActive(true);
		}
		// Each resume reloads, and loadRecentFiles cancels any earlier task first.
		loadRecentFiles();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (recoveryController != null) {
			// Written here and read back by the controller's constructor in onCreate.
			recoveryController.saveState(outState);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onSort(int sortOption) {
		selectedSortOption = sortOption;
		refreshList();
	}

	@Override
	public void onUpdate(int actionId, AbsItem item) {
		if (binding == null || item instanceof RecentItem == false) {
			return;
		}

		if (actionId == 2) {
			// Removal reuses the path-based removal; other actions only re-sort and resubmit.
			onItemsRemoved(Collections.singletonList(item));
			return;
		}

		items = items;
		refreshList();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		FileEventDispatcher.getInstance().addListener(fileEventListener);
		setViewBinding(binding);
		selectedSortOption = new OptionService(activity).getSortOption(DocType.RECENT);
		SwipeRefreshLayoutHelper.initView(binding.swipeRefreshLayout, swipeRefreshListener);
		// An empty list lets the first refreshList show the empty view and create the adapter
		// before any load finishes.
		items = new ArrayList<>();
		refreshList();
	}

	public final void loadRecentFiles() {
		if (binding == null) return;

		if (loadTask != null) {
			loadTask.cancel(false);
		}
		loadTask = new RecentLoadTask(this);
		AsyncTaskRunner.execute(loadTask, null);
	}

	public final void refreshList() {
		// A null or empty list shows the empty view and is replaced, so the sort and the adapter
		// always get a non-null list.
		if (StringUtils2.isNullOrEmpty(items)) {
			binding.emptyView.setVisibility(View.VISIBLE);
			items = new ArrayList<>();
		} else {
			binding.emptyView.setVisibility(View.GONE);
		}

		// Lists of zero or one item skip sorting, and options outside 0–5 leave the order
		// unchanged.
		if (items.size() > 1) {
			if (selectedSortOption == 0) {
				items.sort(new RecentItemNameComparator());
			} else if (selectedSortOption == 1) {
				items.sort(new RecentItemNameReverseComparator());
			} else if (selectedSortOption == 2) {
				items.sort(new RecentItemDateReverseComparator());
			} else if (selectedSortOption == 3) {
				items.sort(new RecentItemDateComparator());
			} else if (selectedSortOption == 4) {
				items.sort(new RecentItemSizeReverseComparator());
			} else if (selectedSortOption == 5) {
				items.sort(new RecentItemSizeComparator());
			}
		}

		if (adapter == null) {
			// The adapter is created once per view, since onDestroyView nulls it, and it receives
			// the same items list; later calls only submit.
			adapter = new RecentItemAdapter(activity, items, this, new DispatchingConsumer((byte) 7,
					Objects.requireNonNull(recoveryController)));
			RecyclerViewUtils.init(activity, binding.recyclerview, adapter, 1);
		} else {
			adapter.submitItems(items);
		}
	}
}
