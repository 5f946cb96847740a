/*
 * Home list of all documents. The list is held locally in items, sorted by sortOption and pushed
 * to a SearchItemAdapter by updateList. Reloads are requested from DocViewModel on every resume,
 * from swipe refresh, and after file events through scheduleRefresh. scheduleRefresh invalidates
 * the view model's refresh policy and debounces the reload to 500 ms. The file-event listener and
 * the MediaStore observer are registered in onViewCreated and removed in onDestroyView, and the
 * debounced refresh is cancelled on pause and on view destruction.
 */
package net.telrario.officereader.ui.fragments.home;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import net.telrario.officereader.databinding.FgDocsBinding;
import net.telrario.officereader.events.FileEventDispatcher;
import net.telrario.officereader.model.AbsItem;
import net.telrario.officereader.model.DocItem;
import net.telrario.officereader.model.DocItemSort;
import net.telrario.officereader.model.DocType;
import net.telrario.officereader.services.OptionService;
import net.telrario.officereader.ui.SwipeRefreshLayoutHelper;
import net.telrario.officereader.ui.adapters.SearchItemAdapter;
import net.telrario.officereader.ui.fragments.BaseFragment;
import net.telrario.officereader.ui.listeners.OnSortCallback;
import net.telrario.officereader.ui.listeners.OnUpdateCallback;
import net.telrario.officereader.utils.RecyclerViewUtils;
import net.telrario.officereader.viewmodel.DocViewModel;

import unnamed.ErrorLogger;
import unnamed.FileChangeListener;
import unnamed.FragmentRefreshListener;
import unnamed.ItemMatchPredicate;
import unnamed.ItemPredicate;
import unnamed.MediaStoreObserver;
import unnamed.PathMatchPredicate;
import unnamed.StateObserver;

public class AllDocsFragment extends BaseFragment implements OnSortCallback, OnUpdateCallback {

	/**
	 * Owned by this fragment and handed to the adapter; updateList sorts it in place before each
	 * submit.
	 */
	public final ArrayList<DocItem> items = new ArrayList<>();
	public final Handler handler = new Handler(Looper.getMainLooper());
	/** The debounced refresh that scheduleRefresh posts; it runs without the spinner. */
	public final Runnable refreshRunnable = () -> refreshDocuments(false);
	public final MediaStoreObserver mediaStoreObserver = new MediaStoreObserver(this, handler);
	public final FileChangeListener fileEventListener = new FileChangeListener(this);

	public FgDocsBinding binding;
	public DocViewModel viewModel;
	public SearchItemAdapter adapter;
	public ContentResolver contentResolver;
	/**
	 * Guards against adding the dispatcher listener twice, and ensures it is removed only if it
	 * was added.
	 */
	public boolean fileListenerRegistered;

	/**
	 * Used until onViewCreated reads the stored sort option for DocType.ALL.
	 */
	public int sortOption = 2;
	/**
	 * The path of a row to repaint once at the next onResume; it is cleared there whether or not a
	 * row matched.
	 */
	public String highlightPath;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		binding = FgDocsBinding.inflate(inflater, container, false);
		return binding.getRoot();
	}

	@Override
	public void onDestroyView() {
		handler.removeCallbacks(refreshRunnable);
		// contentResolver is non-null only after a successful registration, and the finally block
		// clears it so a second call never unregisters again.
		if (contentResolver != null) {
			try {
				contentResolver.unregisterContentObserver(mediaStoreObserver);
			} catch (RuntimeException e) {
				ErrorLogger.log(e);
			} finally {
				contentResolver = null;
			}
		}
		if (fileListenerRegistered) {
			FileEventDispatcher.getInstance().removeListener(fileEventListener);
			fileListenerRegistered = false;
		}
		// Detaching the adapter keeps the RecyclerView from holding it after this view is gone.
		binding.recyclerview.setAdapter(null);
		adapter = null;
		binding = null;
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		// A pending debounced refresh is dropped on pause, because onResume starts its own
		// refresh.
		handler.removeCallbacks(refreshRunnable);
		if (adapter != null) {
			adapter.setThumbnailsActive(false);
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		adapter.setThumbnailsActive(true);
		// repaint the row of the highlighted document once
		if (highlightPath != null) {
			// Only the first row with a matching path is repainted.
			for (int i = 0; i < items.size(); i++) {
				if (highlightPath.equals(items.get(i).data)) {
					adapter.notifyItemChanged(i);
					break;
				}
			}
			highlightPath = null;
		}
		// Every resume asks for a reload without the spinner; refreshDocuments still shows it when
		// the list is empty.
		refreshDocuments(false);
	}

	@Override
	public void onSort(int sortOption) {
		this.sortOption = sortOption;
		updateList();
	}

	@Override
	public void onUpdate(int actionId, AbsItem item) {
		if (adapter == null || item instanceof DocItem == false) return;
		DocItem target = (DocItem) item;

		if (actionId == 2) {
			// removed: drop the item from the view model's list and from this list
			String path = target.data;
			// The view model's list is edited in place, so its observers see the removal without a
			// reload.
			ArrayList<DocItem> viewItems = (ArrayList<DocItem>) viewModel.docItems().getValue();
			if (viewItems != null) {
				viewItems.removeIf(new PathMatchPredicate(path, (byte) 0));
			}
			items.removeIf(new ItemMatchPredicate((byte) 2, target));
		} else if (actionId == 1) {
			// renamed
			target.title = target.fileName;
			adapter.update(target);
			items.removeIf(new ItemPredicate((byte) 0, this));
		}

		// Removals and renames schedule a reload; other action ids only re-sort and resubmit.
		if (actionId == 2 || actionId == 1) {
			scheduleRefresh();
		}

		// Local changes show at once, before the debounced reload arrives.
		updateList();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		setViewBinding(binding);

		Context context = requireContext();
		sortOption = new OptionService(context).getSortOption(DocType.ALL);

		// The default key, so other default lookups of DocViewModel in this store get the same
		// instance.
		viewModel = new ViewModelProvider(this).get(DocViewModel.class);

		adapter = new SearchItemAdapter(requireContext(), items, "", this, new FragmentRefreshListener(this));
		adapter.setHasStableIds(false);
		adapter.setThumbnailsActive(false);
		// RecyclerView waits until the adapter has items before restoring the scroll position.
		adapter.setStateRestorationPolicy(RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY);
		RecyclerViewUtils.init(requireContext(), binding.recyclerview, adapter, 1);
		SwipeRefreshLayoutHelper.initView(binding.swipeRefreshLayout, new FragmentRefreshListener(this));

		// Both observers are bound to the view lifecycle, so they detach on their own when the
		// view is destroyed.
		viewModel.docItems().observe(getViewLifecycleOwner(), new StateObserver(this, (byte) 0));
		viewModel.loadFailed().observe(getViewLifecycleOwner(), new StateObserver(this, (byte) 1));

		if (!fileListenerRegistered) {
			FileEventDispatcher.getInstance().addListener(fileEventListener);
			fileListenerRegistered = true;
		}

		// watch MediaStore file changes on external storage
		try {
			ContentResolver resolver = requireContext().getContentResolver();
			resolver.registerContentObserver(MediaStore.Files.getContentUri("external"), true, mediaStoreObserver);
			// Stored only after registration succeeds, which onDestroyView relies on.
			contentResolver = resolver;
		} catch (RuntimeException e) {
			ErrorLogger.log(e);
		}
	}

	public final void scheduleRefresh() {
		if (binding == null || viewModel == null) return;
		// Invalidation happens even when not resumed; only posting the reload needs a resumed
		// fragment.
		viewModel.getHomeRefreshPolicy().invalidate();
		handler.removeCallbacks(refreshRunnable);
		if (binding == null || !isResumed()) return;
		// Bursts collapse into one reload: events at 0, 200 and 400 ms each cancel the pending
		// post, giving a single refresh at 900 ms.
		handler.postDelayed(refreshRunnable, 500L);
	}

	public final void refreshDocuments(boolean showSpinner) {
		if (binding == null) return;
		// The spinner appears only when the view model actually started a refresh, and is forced
		// for an empty list.
		if (viewModel.refreshHomeDocuments(requireContext(), showSpinner)) {
			SwipeRefreshLayoutHelper.refresh(binding.swipeRefreshLayout,
					showSpinner || items.isEmpty());
		}
	}

	public final void updateList() {
		if (binding == null || adapter == null) return;

		DocItemSort.sort(items, sortOption);

		adapter.submitItems(items, "");
		binding.emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
	}
}
