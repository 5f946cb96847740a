/*
 * Shows a browser for one storage volume. onCreate picks the volume from intent extras, or fails
 * with a toast and finishes. It then builds breadcrumb tabs from the mount point down to a
 * requested folder, or restores them from saved state. tabPaths mirrors those tabs so they survive
 * recreation. The sort menu and its dialog result both act on the last fragment in fragmentStack.
 * Ad loading is scheduled in onResume and cancelled on every pause, stop and destroy, and a
 * ContentLoader runs between onStart and onStop for non-primary volumes only.
 */
package net.telrario.officereader.files;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.util.Log;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import androidx.appcompat.app.ActionBar;
import androidx.lifecycle.Lifecycle;

import net.telrario.officereader.OfficeApp;
import net.telrario.officereader.R;
import net.telrario.officereader.databinding.ActivityFolderBinding;
import net.telrario.officereader.global.AdmobHelper;
import net.telrario.officereader.ui.ViewBindingFactory;
import net.telrario.officereader.ui.activities.BaseActivity;
import net.telrario.officereader.ui.activities.SearchActivity;
import net.telrario.officereader.ui.fragments.SortOptionsDialogFragment;
import net.telrario.officereader.ui.selection.FileSelectionController;

import unnamed.AdLoadListener;
import unnamed.AppUtils;
import unnamed.BackPressCallback;
import unnamed.BreadCrumbTabListener;
import unnamed.ContentLoader;
import unnamed.DispatchRunnable3;
import unnamed.ErrorLogger;
import unnamed.FileExtensions2;
import unnamed.MultiTaskHandler;
import unnamed.StorageEnumerator;
import unnamed.StorageInfo;
import unnamed.StringUtils2;
import unnamed.TimeoutRunnable;
import unnamed.ToastHelper;

public class FolderActivity extends BaseActivity {

    /**
     * Keys for intent extras, plus TAB_HISTORY as the saved-state key for the tab list.
     */
    public static final String STORAGE_ID = "STORAGE_ID";
    public static final String STORAGE_TYPE = "STORAGE_TYPE";
    public static final String STORAGE_INTERNAL_PATH = "INTERNAL_STORAGE_PATH";
    public static final String TAB_HISTORY = "TAB_HISTORY";

    /**
     * Read here only through getLast, as the folder the sort menu and sort result apply to; when
     * it is empty, both do nothing.
     */
    public final LinkedList<FolderFragment> fragmentStack = new LinkedList<>();
    public ArrayList<String> tabPaths = new ArrayList<>();
    public String storageTitle;
    public StorageInfo currentStorage;
    public int storageType;
    /**
     * Cleared only as the last step of a successful onCreate, so it stays true if storage
     * selection fails and the activity finishes early.
     */
    public boolean creating = true;
    public Menu optionsMenu;

    public FileSelectionController selectionController;

    public AdmobHelper.AdLoadRequest adRequest;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Posted on mainHandler from onResume; cancelAdRequest removes it before it runs.
     */
    public final DispatchRunnable3 adLoadRunnable = new DispatchRunnable3((byte) 11, this);
    public ContentLoader contentLoader;

    public ActivityFolderBinding binding;

    /**
     * With CLEAR_TOP, if this activity already runs in the task, the activities above it are
     * removed instead of stacking a second copy.
     */
    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, FolderActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    public void addTab(String tabName, String newPath) {
        HashMap<String, String> data = new HashMap<>();
        data.put("path", newPath);
        // Only a tab whose path equals the mount point, ignoring case, also carries the storage
        // type, so normally just the home tab.
        if (newPath.equalsIgnoreCase(currentStorage.mountPoint)) {
            data.put("storage_type", String.valueOf(storageType));
        }

        binding.breadCrumbsView.addTab(tabName, data);
        // Entries are stored as "name,path". The restore loop in onCreate splits at the comma that
        // starts the absolute path, so the two formats must stay in step.
        tabPaths.add(tabName + "," + newPath);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ViewBindingFactory.getFolderActivityBinding(this);
        selectionController = FileSelectionController.install(this, binding.getRoot(), binding.container, binding.appbar);

        // Zero is the default and selects the entry keyed "internal" below.
        this.storageType = getIntent().getIntExtra(STORAGE_TYPE, 0);

        // Any exception during selection is logged, shown as a toast and ends the activity before
        // listeners or tabs are set up.
        try {
            Map<String, StorageInfo> storages;
            try {
                // lets the IOException catch below compile
                if (false) {
                    throw (IOException) null;
                }
                // A failed enumeration leaves an empty map, so no storage is picked and the check
                // below throws into the outer catch.
                storages = StorageEnumerator.getStorages(this);
            } catch (IOException | RuntimeException e) {
                Log.w("rx9", "Storage enumeration unavailable");
                storages = new LinkedHashMap<>();
            }
            String requestedId = getIntent().getStringExtra(STORAGE_ID);
            StorageInfo picked;
            // An explicit id wins. Otherwise a non-zero type takes the first mounted non-primary
            // entry in map order, and zero takes "internal".
            if (requestedId != null) {
                picked = storages.get(requestedId);
            } else if (storageType != 0) {
                // first available non-internal storage
                picked = null;
                for (StorageInfo info : storages.values()) {
                    if (!info.primary && info.mounted) {
                        picked = info;
                        break;
                    }
                }
            } else {
                picked = storages.get("internal");
            }
            currentStorage = picked;
            if (currentStorage == null || !currentStorage.mounted) {
                throw new IllegalStateException("Selected storage is no longer available");
            }
            // Writes the resolved id back, so later reads of STORAGE_ID from this intent get it
            // directly instead of repeating the type-based search.
            getIntent().putExtra(STORAGE_ID, currentStorage.id);

            storageTitle = currentStorage.primary
                    ? getString(R.string.lbl_internal_storage)
                    : currentStorage.label;
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setSubtitle(getString(R.string.lbl_storage_size_available,
                        FileExtensions2.formatSize(getFreeStorage(currentStorage.mountPoint))));
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
            ToastHelper.show(this, R.string.err_unknown);
            finish();
            return;
        }

        // Bound to this activity's lifecycle; each result from the sort dialog is passed to
        // applySortOptionResult.
        getSupportFragmentManager().setFragmentResultListener("sort_options_result", this,
                (requestKey, result) -> applySortOptionResult(result));

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_back_arrow_24dp);
            actionBar.setTitle(storageTitle);
        }

        binding.breadCrumbsView.setOnTabListener(new BreadCrumbTabListener(this));
        if (savedInstanceState != null) {
            // Bundle returns null when the key is absent, which happens when onSaveInstanceState
            // skipped an empty list.
            tabPaths = savedInstanceState.getStringArrayList(TAB_HISTORY);
        }

        if (StringUtils2.isEmptyList(tabPaths)) {
            // Fresh start: a home tab at the mount point, then one tab per folder below it. For
            // mount "/storage/emulated/0" and internal path "/storage/emulated/0/Docs/Work", the
            // text is "Docs/Work" and the tabs are Docs → ".../0/Docs" and Work →
            // ".../0/Docs/Work".
            addTab(getString(R.string.lbl_home), currentStorage.mountPoint);

            String internalPath = getIntent().getStringExtra(STORAGE_INTERNAL_PATH);
            String storageHomePath = currentStorage.mountPoint;
            if (internalPath != null && !internalPath.equals(storageHomePath)) {
                String text = internalPath.replace(storageHomePath + "/", "");
                String[] paths = text.split("/");
                int pathCount = paths.length;
                if (pathCount > 0) {
                    // Keeps each segment's full path so the next segment can append its own name
                    // to its predecessor's path.
                    HashMap<Integer, Pair<String, String>> pathMap = new HashMap<>();
                    for (int i = 0; i < paths.length; i++) {
                        String tabName = paths[i];
                        String tabPath = (i == 0) ? AppUtils.concatBuilder(storageHomePath, "/")
                                                                .append(paths[0]).toString()
                                                        : pathMap.get(i - 1).second + "/" + paths[i];
                        pathMap.put(i, new Pair<>(tabName, tabPath));
                        addTab(tabName, tabPath);
                    }
                }
            }
        } else {
            // Copy then clear, because addTab appends each entry to tabPaths again; without the
            // clear every restored tab would be listed twice.
            String[] tabPathValues = tabPaths.toArray(new String[0]);
            tabPaths.clear();
            for (String tabPathValue : tabPathValues) {
                // Searching for ",/" rather than the first comma keeps names that contain commas.
                // For "Docs,/storage/x/Docs", separator is 4, the name is "Docs" and the path
                // starts at index 5.
                int separator = tabPathValue.indexOf(",/");
                addTab(tabPathValue.substring(0, separator), tabPathValue.substring(separator + 1));
            }
        }

        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback((byte) 11, this));
        creating = false;
    }

    public long getFreeStorage(String path) {
        return new StatFs(path).getFreeBytes();
    }


    /**
     * Measures the data directory, not the current storage's mount point as getFreeStorage does.
     */
    public long getTotalStorage() {
        return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.files_home, menu);
        optionsMenu = menu;
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem adMenuItem = menu.findItem(R.id.menu_ad);
        if (adMenuItem != null) {
            // Re-evaluated every time the menu is prepared, so ad visibility follows the current
            // option.
            adMenuItem.setVisible(optionService.needToShowAd());
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Lets the selection controller consume Up first, for example to leave selection; the
            // activity finishes only when it does not.
            if (selectionController == null || !selectionController.handleBackPressed()) {
                finish();
            }
            return true;
        }

        if (id == R.id.menu_search) {
            startActivity(SearchActivity.newIntent(this));
            return true;
        }

        if (id == R.id.menu_ad) {
            // Two separate failure points, ad not ready and ad failed to show, both get the same
            // toast. Only a shown ad schedules the TimeoutRunnable 500 ms later.
            if (!AdmobHelper.isInterstitialAdReady()) {
                ToastHelper.showMessage(mContext, mContext.getString(R.string.msg_ad_not_load), false);
                return true;
            }
            logEvent("APP_AD_OPEN");

            if (!AdmobHelper.showInterstitialAd(this)) {
                ToastHelper.showMessage(mContext, mContext.getString(R.string.msg_ad_not_load), false);
                return true;
            }

            new Handler(Looper.getMainLooper()).postDelayed(
                    new TimeoutRunnable(this, id, (byte) 4), 500L);
            return true;
        }

        if (id == R.id.menu_sort_by) {
            // showNow throws once state is saved, so the dialog opens only while started and not
            // saved, and never while a "sort_options" dialog already exists.
            if (isFinishing() || isDestroyed() || !getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED) || getSupportFragmentManager().isStateSaved() || getSupportFragmentManager().findFragmentByTag("sort_options") != null) return true;
            if (fragmentStack.isEmpty()) return true;
            String folderPath = fragmentStack.getLast().getFolderPath();
            if (folderPath == null) return true;
            // The folder path is passed as the scope that applySortOptionResult compares against.
            SortOptionsDialogFragment.newInstance(optionService.getSortOption(folderPath), folderPath)
                    .showNow(getSupportFragmentManager(), "sort_options");
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Creates a loader only for non-primary storage and only if none exists; onStop stops and
        // drops it, so the next onStart makes a new one.
        if (contentLoader == null && currentStorage != null && !currentStorage.primary) {
            contentLoader = new ContentLoader(this, new MultiTaskHandler(this, currentStorage.id, (byte) 11));
            contentLoader.start();
        }
    }

    @Override
    public void onStop() {
        cancelAdRequest();
        if (contentLoader != null) {
            contentLoader.stop();
        }
        contentLoader = null;
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cancelling first keeps repeated resumes from stacking pending runnables or leaving an
        // earlier request alive.
        cancelAdRequest();
        if (optionService.needToShowAd() && OfficeApp.isSupportWebView) {
            mainHandler.postDelayed(adLoadRunnable, 1000L);
        }
    }

    @Override
    public void onPause() {
        cancelAdRequest();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        cancelAdRequest();
        super.onDestroy();
    }

    /**
     * Called from onResume, onPause, onStop and onDestroy, so no ad request outlives the resumed
     * state.
     */
    public final void cancelAdRequest() {
        mainHandler.removeCallbacks(adLoadRunnable);
        if (adRequest != null) {
            adRequest.cancel();
            adRequest = null;
        }
    }

    public final void loadInterstitialAd() {
        // Rechecks state at run time, because the call may arrive after the activity has left the
        // resumed state.
        if (isFinishing() || isDestroyed() || !getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            return;
        }
        if (!optionService.needToShowAd() || !OfficeApp.isSupportWebView) return;
        adRequest = AdmobHelper.loadInterstitialAd(this, new AdLoadListener((byte) 14));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // An empty list is not saved, so onCreate then sees null and rebuilds the tabs from the
        // intent.
        if (!tabPaths.isEmpty()) outState.putStringArrayList(TAB_HISTORY, tabPaths);
        super.onSaveInstanceState(outState);
    }

    public final void applySortOptionResult(Bundle result) {
        if (isFinishing() || isDestroyed() || fragmentStack.isEmpty()) {
            return;
        }
        FolderFragment folderFragment = fragmentStack.getLast();
        String folderPath = folderFragment.getFolderPath();
        int option = result.getInt("option", -1);
        String resultPath = result.getString("scope");
        // Drops results outside options 0 to 5 and results whose scope is not the current last
        // folder, for example one aimed at a folder since navigated away from.
        if (option < 0 || option > 5 || folderPath == null || !folderPath.equals(resultPath)) {
            return;
        }
        // setSortOption is called only on a real change, so choosing the option already stored
        // does nothing.
        if (optionService.getSortOption(folderPath) != option) {
            folderFragment.setSortOption(option);
        }
    }
}
