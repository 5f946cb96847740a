/*
 * Shows the contents of one folder in a RecyclerView and loads them in the background. The folder
 * path comes from the arguments and selects a stored sort option. reload cancels any running
 * FolderLoadTask and starts a new one with the path, the sort and optionally the previous
 * selection. applyLoadResult takes the result back, stores the selection, details and hidden
 * items, and either builds a new FolderAdapter or updates the existing one. The file listener
 * stays registered from onCreate to onDestroy. The binding, adapter, task and FolderResultsLayout
 * exist only between onCreateView and onDestroyView.
 */
package net.telrario.officereader.files;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.telrario.officereader.databinding.FgFolderBinding;
import net.telrario.officereader.events.FileEventDispatcher;
import net.telrario.officereader.services.OptionService;
import net.telrario.officereader.ui.SwipeRefreshLayoutHelper;
import net.telrario.officereader.ui.adapters.details.DocumentRowText;
import net.telrario.officereader.ui.fragments.BaseFragment;

import unnamed.AsyncTaskRunner;
import unnamed.BillingClientFactory;
import unnamed.CodeUtils;
import unnamed.DispatchRunnable3;
import unnamed.FolderFileListener;
import unnamed.FolderLoadResult;
import unnamed.FolderLoadTask;
import unnamed.FolderSelectionCallback;
import unnamed.ItemBinder;
import unnamed.StringUtils2;

public class FolderFragment extends BaseFragment {

    public FgFolderBinding binding;

    public FolderAdapter adapter;

    /**
     * Only the latest task is kept; reload cancels the previous one before replacing it.
     */
    public FolderLoadTask loadTask;
    public FolderResultsLayout resultsLayout;

    public String folderPath;
    public String thumbnailPath;
    /**
     * Used as is when no folder path is set; otherwise onCreate replaces it with the option stored
     * for that path.
     */
    public int sortOption = 2;
    /**
     * Ensures the listener is added only once and that onDestroy removes it only if it was added.
     */
    public boolean listenerRegistered;

    /**
     * Starts as an empty map rather than null, so it can be read before the first load finishes.
     */
    public Map<String, String> details = Collections.emptyMap();
    /**
     * Selection from the last load result, passed into the next load. It is null when the next
     * load should start without a selection.
     */
    public List selection;
    public Set<String> hiddenItems = Collections.emptySet();
    public final FolderFileListener fileListener = new FolderFileListener(this);

    /** Pull to refresh reloads the folder and keeps the selection. */
    public final SwipeRefreshLayout.OnRefreshListener refreshListener = () -> reload(true);

    public static FolderFragment newInstance(String folder) {
        FolderFragment fragment = new FolderFragment();
        Bundle args = new Bundle();
        args.putString("folder_path", folder);
        fragment.setArguments(args);
        return fragment;
    }

    // Prefixes the metadata of the stored row text to the new text and stores the result.
    public static String updateDetail(String key,
            String newText,
            Map<String, String> map) {
        // With no stored text for the key, the map is left untouched and null is returned.
        String existing = map.get(key);
        if (existing == null) {
            return null;
        }

        // Only the metadata part of the parsed stored text is kept. For example, metadata "meta"
        // and new text "text" store "meta · text", while empty metadata stores "text" unchanged.
        String prePath = DocumentRowText.from(
                "",
                existing,
                false).metadata;
        if (!prePath.isEmpty()) {
            newText = CodeUtils.concatThree(prePath, " \u00b7 ", newText);
        }
        map.put(key, newText);
        return newText;
    }

    public String getFolderPath() {
        return folderPath;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle arguments = getArguments();
        if (arguments != null) {
            folderPath = arguments.getString("folder_path");
        }

        // Sort options are stored per folder path, so the lookup only happens when a path exists.
        if (StringUtils2.isNotEmpty(folderPath)) {
            final OptionService optionService = new OptionService(activity);
            sortOption = optionService.getSortOption(folderPath);
        }

        // The flag stops a second onCreate on the same instance from adding the listener twice.
        if (!listenerRegistered) {
            FileEventDispatcher.getInstance().addListener(fileListener);
            listenerRegistered = true;
        }

        // The listener is registered on the child fragment manager with this fragment as its
        // lifecycle owner. Results under "created_child_folder" are delivered only while the
        // fragment is at least started.
        getChildFragmentManager().setFragmentResultListener("created_child_folder", this, new BillingClientFactory((byte) 26, this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        binding = FgFolderBinding.inflate(inflater, container, false);
        setViewBinding(binding);

        SwipeRefreshLayoutHelper.initView(binding.swipeRefreshLayout, refreshListener);
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        if (listenerRegistered) {
            // The flag is reset afterwards, so a later onCreate registers the listener again.
            FileEventDispatcher.getInstance().removeListener(fileListener);
        }
        listenerRegistered = false;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (loadTask != null) {
            // The load is stopped before the binding it would fill is dropped.
            loadTask.cancel(true);
        }
        loadTask = null;
        if (resultsLayout != null) {
            // dispose removes the grid decoration and listeners and restores the RecyclerView's
            // original padding.
            resultsLayout.dispose();
        }
        resultsLayout = null;
        // The adapter is detached before the binding is released, so the RecyclerView lets go of
        // its item views.
        binding.folderRecyclerview.setAdapter(null);
        adapter = null;
        binding = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refresh a pending thumbnail once the adapter exists
        if (StringUtils2.isNotEmpty(thumbnailPath) && adapter != null) {
            adapter.refreshThumbnail(thumbnailPath);
            thumbnailPath = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView recyclerView = binding.folderRecyclerview;
        recyclerView.setHasFixedSize(true);
        recyclerView.setVerticalScrollBarEnabled(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        // This linear manager is replaced by the grid manager when the results layout is installed
        // below.
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));

        resultsLayout = new FolderResultsLayout(activity, binding.folderRecyclerview);
        resultsLayout.install();

        // The first load after the view is created starts without a selection.
        reload(false);
    }

    public void setSortOption(int sortOption) {
        // The call is ignored while detached, because OptionService needs the activity. The option
        // is saved for this folder before the reload so it persists.
        if (!isAdded() || activity == null) {
            return;
        }

        final OptionService optionService = new OptionService(activity);
        optionService.setSortOption(folderPath, sortOption);
        this.sortOption = sortOption;

        reload(true);
    }

    public final void reload(boolean reuseSelection) {
        // The selection is cleared even when the reload is skipped for a missing binding, so the
        // next load starts fresh.
        if (!reuseSelection) {
            selection = null;
        }
        if (binding == null) {
            return;
        }

        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new FolderLoadTask(this, folderPath, sortOption, selection);
        // The cast passes a null varargs array rather than an array that holds one null element.
        AsyncTaskRunner.execute(loadTask, (Object[]) null);
    }

    public final void applyLoadResult(FolderLoadResult result) {
        if (result == null) {
            return;
        }

        List items = result.items;
        // Objects.equals also handles a null list on either side.
        boolean itemsUnchanged = this.adapter != null
                && Objects.equals(this.adapter.getItems(), items);
        this.selection = result.selection;
        this.details = result.details;
        this.hiddenItems = result.hiddenItems;

        // items must not be null here. The empty view shows only when the list has no entries.
        binding.folderEmptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        if (!itemsUnchanged || this.adapter == null) {
            FolderAdapter folderAdapter = new FolderAdapter(
                    activity,
                    items,
                    this.details,
                    this.hiddenItems,
                    new FolderSelectionCallback(this),
                    folderPath,
                    this.adapter,
                    new ItemBinder((byte) 9, this));
            this.adapter = folderAdapter;
            folderAdapter.setCreateFolderAction(new DispatchRunnable3((byte) 12, this));
            // The results layout also gives the adapter its column count and schedules a refresh;
            // without it, the adapter is set directly.
            if (resultsLayout != null) {
                resultsLayout.setAdapter(this.adapter);
            } else {
                binding.folderRecyclerview.setAdapter(this.adapter);
            }
        } else {
            // When the items are the same, the adapter is kept and only the new details and hidden
            // items are pushed into it, so the list is not rebuilt.
            this.adapter.updateDetails(this.details, this.hiddenItems);
        }
    }
}
