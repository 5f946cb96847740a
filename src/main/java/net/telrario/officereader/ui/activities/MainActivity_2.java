/*
 * Runs the app's main screen: a five-page ViewPager2 of document lists (home, Word, Excel,
 * PowerPoint, PDF) switched by a bottom navigation bar, plus floating buttons to pick a file, scan
 * pages into a PDF or show an interstitial ad. Startup installs the splash screen, registers the
 * result launchers and asks for permission, and the buttons and pages appear only once
 * onPermissionAccepted reaches showMainControls. selectedTab is the shared state that links the
 * bottom bar, pager, action-bar colors, saved instance state and sort sheet. Purchase checks run
 * on every start and feed applyPurchaseState, which controls the remove-ads menu entry.
 */
package net.telrario.officereader.ui.activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.splashscreen.SplashScreen;
import androidx.core.view.MenuCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.mlkit.vision.documentscanner.GmsDocumentScanner;
import com.google.mlkit.vision.documentscanner.GmsDocumentScannerOptions;
import com.google.mlkit.vision.documentscanner.GmsDocumentScanning;
import com.google.mlkit.vision.documentscanner.GmsDocumentScanningResult;
import com.kennyc.bottomsheet.BottomSheetListener;
import com.kennyc.bottomsheet.BottomSheetMenuDialogFragment;
import com.kennyc.bottomsheet.menu.BottomSheetMenu;
import com.ralderen.file.FileTypeValidator;
import com.ralderen.iap.OnPurchaseCallBack;
import com.ralderen.iap.OnPurchasedCallBack;
import com.ralderen.storage.DiskHelper;
import com.ralderen.utils.Logger;
import com.ralderen.utils.MediaStoreUtils;
import com.ralderen.utils.MimeTypeUtil;
import com.ralderen.utils.ObjectUtils;
import com.ralderen.utils.OrientationUtils;

import eu.dkaratzas.android.inapp.update.InAppUpdateManager;

import io.github.muddz.styleabletoast.StyleableToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.telrario.advancedasynctask.AdvancedAsyncTaskCompat;
import net.telrario.common.utils.ActionBarUtils;
import net.telrario.common.utils.Spanny;
import net.telrario.common.utils.StorageAppsUtils;
import net.telrario.common.utils.StorageUtil;
import net.telrario.common.utils.StyleToastUtils;
import net.telrario.common.utils.VibratorUtils;
import net.telrario.officereader.R;
import net.telrario.officereader.databinding.ActivityMainBinding;
import net.telrario.officereader.executors.SaveFileExecutor;
import net.telrario.officereader.global.AdmobHelper;
import net.telrario.officereader.global.InAppBillingHelper;
import net.telrario.officereader.model.DocType;
import net.telrario.officereader.tasks.ClearTempFilesTask;
import net.telrario.officereader.ui.DrawableHelper;
import net.telrario.officereader.ui.ViewBindingFactory;
import net.telrario.officereader.ui.activities.MainActivity.onResume;
import net.telrario.officereader.ui.activities.impl.DocPagerAdapter;
import net.telrario.officereader.ui.activities.impl.DocPagerChangeListener;
import net.telrario.officereader.ui.activities.impl.InAppUpdateChecker;
import net.telrario.officereader.ui.activities.impl.StorageActionListenerImpl;
import net.telrario.officereader.ui.fragments.HomeFragment;
import net.telrario.officereader.ui.listeners.OnSortCallback;
import net.telrario.officereader.utils.DeviceCheckUtils;
import net.telrario.officereader.utils.GoogleApiUtils;
import net.telrario.officereader.viewmodel.DocViewModel;

public class MainActivity_2 extends BaseActivity {

    /**
     * Public static flag read in onStart. It is cleared before recreate() is called, so the new
     * instance's own onStart does not recreate again.
     */
    public static boolean shouldRecreate = false;
    /**
     * Chooses which removable-storage entry showStoragesSheet offers: the USB drive item when
     * true, the SD card item otherwise. It only matters when DiskHelper reports external storage.
     */
    public static boolean usbAttached = false;
    /**
     * Current page index, shared by all tab code: 0 home, 1 Word, 2 Excel, 3 PowerPoint, 4 PDF.
     * onSaveInstanceState saves it under "selected_position" and onCreate restores it.
     */
    private int selectedTab=0;
    /**
     * Set by showMainControls after navigation, pager and update check are set up. Later
     * permission callbacks then only refresh button visibility and do not register listeners or
     * adapters a second time.
     */
    private boolean    initialized        = false;

    private ActivityMainBinding binding;
    private DocViewModel        viewModel;
    private DocPagerAdapter     pagerAdapter;

    /**
     * Filled in onCreateOptionsMenu in a fixed order that matches the sort option numbers 0 to 5
     * used by SortSheetListener. Reordering it would mark and save the wrong option.
     */
    private ArrayList<MenuItem> sortMenuItems;

    private MenuItem removeAdsMenuItem;
    private MenuItem sortMenuItem;

    /**
     * First back press on the home tab sets this and shows closeToast, and a second press exits.
     * onStart and onTabSelected clear it, so leaving the screen or changing tabs restarts the
     * two-press sequence.
     */
    private boolean                              exitPending;
    private StyleableToast.Builder               closeToast;

    private ActivityResultLauncher<Intent>             openFileLauncher;

    private InAppUpdateManager inAppUpdateManager;

    // Launcher for IntentSenders returned from the scan process.
    private ActivityResultLauncher<IntentSenderRequest> scanLauncher;

    /**
     * Handles the scanner result. Nothing happens unless the result is RESULT_OK and carries a
     * PDF. The PDF's URI path is passed to SaveFileExecutor, which runs with this activity's
     * context.
     */
    private void onScanResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            GmsDocumentScanningResult scanResult =
                    GmsDocumentScanningResult.fromActivityResultIntent(result.getData());

            if (scanResult != null) {
                GmsDocumentScanningResult.Pdf pdf = scanResult.getPdf();
                if (pdf != null) {
                    Uri imageUri = pdf.getUri();
                    String filePath = imageUri.getPath();
                    SaveFileExecutor executor = SaveFileExecutor.newInstance(mContext, filePath);
                    executor.execute();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The splash-screen library must be installed before super.onCreate so the splash theme is
        // switched correctly.
        SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);

        binding   = ViewBindingFactory.getActivityMainBinding(this);
        // Uses the key "main", so any component that asks this activity's ViewModelProvider for
        // the same key gets this same DocViewModel.
        viewModel = new ViewModelProvider(this).get("main", DocViewModel.class);

        // A restored bundle brings back the last tab. setupBottomNavigation applies it later, once
        // permission is granted.
        if(savedInstanceState != null) {
            selectedTab = savedInstanceState.getInt("selected_position", 0);
        }

        ActionBarUtils.setActionBarTitle(this, R.string.app_name);

        AdmobHelper.initAdmobAd(this);

        // Activity Result launchers must be registered before the activity is started, which is
        // why both are created here in onCreate and not when a button is clicked.
        openFileLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultOpenFileCallback(this));

        // The scanner returns an IntentSender, not an Intent, so this launcher uses the
        // StartIntentSenderForResult contract and sends every result to onScanResult.
        scanLauncher = registerForActivityResult(
                new ActivityResultContracts.StartIntentSenderForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        onScanResult(result);
                    }
                });


        binding.fab.setOnClickListener(this::onFabClick);

        // All floating buttons stay hidden until showMainControls runs after permission is
        // granted. The ad button also stays unclickable until setInterstitialAd receives a loaded
        // ad.
        binding.fabScan.setVisibility(View.INVISIBLE);
        binding.fab.setVisibility(View.INVISIBLE);
        binding.fabOpenAd.setVisibility(View.GONE);
        binding.fabOpenAd.setClickable(false);

        binding.fabOpenAd.setOnClickListener(this::onOpenAdClick);

        binding.fabScan.setOnClickListener(new View.OnClickListener() {
            void launchScanIntent(IntentSender intentSender) {
                IntentSenderRequest request =
                        new IntentSenderRequest.Builder(intentSender)
                                .build();
                scanLauncher.launch(request);
            }

            @Override
            public void onClick(View v) {

                // Scanning relies on Google Play services. Without them the user gets a warning
                // and no scanner is requested.
                if(!GoogleApiUtils.isApiAvailable(mContext)) {
                    StyleToastUtils.warn(mContext, R.string.err_no_support_feature);
                    return;
                }

                // Page cap per scan. With ads active it is 5, otherwise 50, so a user who still
                // sees ads can scan at most 5 pages into one PDF.
                int pageLimit = 50;

                if(optionService.needToShowAd()) {
                    pageLimit = 5;
                }

                // The scanner lets users import from the gallery, uses full scanner mode and
                // returns only a PDF, which is the only output onScanResult reads.
                GmsDocumentScannerOptions options =
                        new GmsDocumentScannerOptions.Builder()
                                .setGalleryImportAllowed(true)
                                .setPageLimit(pageLimit)
                                .setResultFormats(GmsDocumentScannerOptions.RESULT_FORMAT_PDF)
                                .setScannerMode(GmsDocumentScannerOptions.SCANNER_MODE_FULL)
                                .build();

                GmsDocumentScanner scanner = GmsDocumentScanning.getClient(options);
                // Getting the start intent is asynchronous. On success the IntentSender goes to
                // scanLauncher; on failure a warning toast is shown and the exception is logged.
                scanner.getStartScanIntent(MainActivity_2.this)
                        .addOnSuccessListener( intentSender-> launchScanIntent(intentSender) )
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                StyleToastUtils.warn(mContext, R.string.err_scan);
                                Logger.e(e);
                            }
                        });
            }
        });

        // Permission handling lives in BaseActivity. When permission is granted,
        // onPermissionAccepted continues the startup.
        askPermission();
    }

    private void onFabClick(View v) {
        openDocumentPicker();
    }

    private void onOpenAdClick(View v) {
        // No ad has been loaded yet, either because loading has not finished or because it was
        // never started. The user sees a message and nothing is recorded.
        if (ObjectUtils.isNull(mInterstitialAd)) {
            StyleToastUtils.warn(mContext, mContext.getString(R.string.msg_ad_not_load));
            return;
        }

        // Stores the time before the ad is shown, and the remove-ads menu is re-evaluated right
        // after, since optionService.needToShowAd drives that entry's visibility.
        optionService.setAdTimestamp(System.currentTimeMillis());

        logEvent("APP_AD_OPEN");

        mInterstitialAd.show(this);
        updateRemoveAdsMenu();
    }

    /**
     * Called from the AdmobHelper load callback. It stores the ad in the inherited field and makes
     * the ad button respond to clicks.
     */
    private void setInterstitialAd(InterstitialAd interstitialAd) {
        mInterstitialAd = interstitialAd;
        binding.fabOpenAd.setClickable(true);
    }

    /**
     * refreshOnResume calls this after a one-second delay, and only when ads are needed.
     */
    private void loadInterstitialAd() {
        AdmobHelper.loadInterstitialAd(mContext, interstitialAd -> setInterstitialAd(interstitialAd));
    }

    /**
     * Turns a bottom-bar item into a page index: Word 1, Excel 2, PowerPoint 3, PDF 4, and any
     * other id, including home, 0. For example, menu_excel gives position 2, which onTabSelected
     * pages to. Returning true keeps the item selected.
     */
    private boolean onBottomNavItemSelected(MenuItem menuItem) {

        int itemId = menuItem.getItemId();
        int position = 0; // Default is for 'R.id.menu_home'

        if (itemId == R.id.menu_pdf) {
            position = 4;
        } else if (itemId == R.id.menu_powerpoint) {
            position = 3;
        } else if (itemId == R.id.menu_excel) {
            position = 2;
        } else if (itemId == R.id.menu_word) {
            position = 1;
        }

        onTabSelected(position);

        return true;
    }

    // Shows the main buttons and sets up navigation and pages only once.
    private void showMainControls() {
        binding.fabScan.setVisibility(View.VISIBLE);
        binding.fab.setVisibility(View.VISIBLE);

        if (optionService.needToShowAd()) {
            binding.fabOpenAd.setVisibility(View.VISIBLE);
        } else {
            binding.fabOpenAd.setVisibility(View.GONE);
        }

        // Button visibility is refreshed on every call, but setup below runs only on the first
        // call.
        if (initialized) {
            return;
        }

        setupBottomNavigation();
        setupViewPager();

        // The in-app update check is skipped on devices flagged by DeviceCheckUtils. The manager
        // it returns is released in onDestroy.
        if (!DeviceCheckUtils.isAmazonDevice()) {
            inAppUpdateManager = InAppUpdateChecker.check(this);
        }

        initialized = true;
    }

    private void setupBottomNavigation() {
        binding.bottomNavigation.setOnItemSelectedListener(this::onBottomNavItemSelected);

        // For tab 0, selecting the home item fires onBottomNavItemSelected, which calls
        // onTabSelected(0). A restored non-zero tab is applied directly through onTabSelected.
        if(selectedTab == 0) {
            binding.bottomNavigation.setSelectedItemId(R.id.menu_home);
        } else {
            onTabSelected(selectedTab);
        }
    }

    private void setupViewPager() {
        // Any exception during pager setup is logged and not rethrown, so the activity keeps
        // running without a working pager.
        try {
            pagerAdapter = new DocPagerAdapter(getSupportFragmentManager(), getLifecycle());

            int pageLimit = 3;

            ActivityManager actManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            actManager.getMemoryInfo(memInfo);

            long totalMemory = memInfo.totalMem / 0x100000L;

            if(totalMemory > 3000) {
                pageLimit = 5;
            }

            Logger.w(totalMemory + " > " + pageLimit);

            binding.viewpager.setOffscreenPageLimit(1);

            // The page-change listener gets the activity and binding so it can react when the user
            // swipes between pages.
            binding.viewpager.registerOnPageChangeCallback(new DocPagerChangeListener(this, binding));
            binding.viewpager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
            binding.viewpager.setAdapter(pagerAdapter);
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    private void openDocumentPicker() {
        // Opens a single-file system picker limited to openable content.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);

        intent.addCategory(Intent.CATEGORY_OPENABLE);

        // The base type is the docx MIME type, and EXTRA_MIME_TYPES widens the filter to every
        // type FileTypeValidator accepts. openFileLauncher's callback handles the chosen file.
        intent.setType(MimeTypeUtil.getMimeType("docx"));
        intent.putExtra(Intent.EXTRA_MIME_TYPES, FileTypeValidator.getOpenableMimeTypes());

        try {
            openFileLauncher.launch(intent);
        } catch (ActivityNotFoundException anfe) {
            StyleToastUtils.error(this, R.string.err_no_app_find_doc);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.w("다시 진입 --------------------");
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Consumes the static flag once, so a single request causes exactly one recreate().
        if(shouldRecreate) {
            shouldRecreate = false;
            recreate();
        }

        // Re-checks purchases on every start, so a purchase made elsewhere hides the remove-ads
        // entry when the user comes back.
        updatePurchaseState();
        exitPending = false;
    }

    private void refreshOnResume() {

        try {
            FragmentManager fm = getSupportFragmentManager();
            List<Fragment> fragments = fm.getFragments();
            // Calls onResume directly on every HomeFragment attached to the fragment manager so
            // its content is refreshed. Exceptions are logged so a fragment error cannot break the
            // activity's resume.
            for (int i = 0; i < fragments.size(); i++) {
                Fragment frag = fragments.get(i);
                if(frag instanceof HomeFragment) {
                    HomeFragment homeFragment = (HomeFragment) frag;
                    homeFragment.onResume();
                }
            }
        } catch (Exception e) {
            Logger.e(e);
        }

        // The one-second delay posts ad loading to the main looper after resume finishes. When no
        // ads are needed, the ad button is hidden.
        if (optionService.needToShowAd()) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> loadInterstitialAd(), 1000);
        } else {
            binding.fabOpenAd.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshOnResume();
        onResume.getBoolean(this);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Written before super so the tab index goes into the same bundle that onCreate reads
        // back.
        outState.putInt("selected_position", selectedTab);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // The update manager exists only if showMainControls ran on a device that was not
        // excluded, hence the null check.
        if (inAppUpdateManager != null) {
            inAppUpdateManager.onDestroy();
        }

        super.onDestroy();
    }

    public int getSelectedPosition() {
        return selectedTab;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_list, menu);

        sortMenuItem = menu.findItem(R.id.menu_sort_by);
        removeAdsMenuItem = menu.findItem(R.id.menu_remove_ads);

        BottomSheetMenu menuSort = new BottomSheetMenu(mContext);
        MenuInflater sortInflater = new MenuInflater(mContext);
        sortInflater.inflate(R.menu.menu_sort, menuSort);

        // Built again each time the options menu is created. The list order must match the
        // sortOption numbers in onSheetItemSelected: name 0, name reverse 1, date reverse 2, date
        // 3, size reverse 4, size 5.
        sortMenuItems = new ArrayList<MenuItem>();
        sortMenuItems.add(menuSort.findItem(R.id.menu_sort_name));
        sortMenuItems.add(menuSort.findItem(R.id.menu_sort_name_reverse));
        sortMenuItems.add(menuSort.findItem(R.id.menu_sort_date_reverse));
        sortMenuItems.add(menuSort.findItem(R.id.menu_sort_date));
        sortMenuItems.add(menuSort.findItem(R.id.menu_sort_size_reverse));
        sortMenuItems.add(menuSort.findItem(R.id.menu_sort_size));

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is prepared, so the remove-ads entry follows the current ad and
        // purchase state.
        updateRemoveAdsMenu();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        int itemId = item.getItemId();
        if (itemId == R.id.menu_search) {
            startActivity(SearchActivity.newIntent(this.mContext));
            return true;
        } else if (itemId == R.id.menu_sort_by) {
            // Shows the shared sortMenuItems in a bottom sheet. A new SortSheetListener each time
            // reads the current sort option when the sheet is shown.
            new BottomSheetMenuDialogFragment.Builder(mContext, R.style.BottomSheetSortStyle)
                    .setTitle(R.string.lbl_sort_by)
                    .setMenuItems(sortMenuItems)
                    .setListener(new SortSheetListener())
                    .create()
                    .show(super.getSupportFragmentManager(), "doc_sort_dialog");
            return true;
        } else if (itemId == R.id.menu_remove_ads) {
            // Vibrates before starting the subscription purchase flow, whose result reaches
            // applyPurchaseState.
            VibratorUtils.vibrate(mContext);
            purchase();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPermissionAccepted(Bundle bundle) {
        // Temporary files are cleared on a parallel executor so the UI thread is not blocked.
        AdvancedAsyncTaskCompat.executeParallel(new ClearTempFilesTask(mContext));

        // Asks MediaStore to scan the whole external storage root, so files added while permission
        // was missing are listed, before the controls are shown.
        File root = Environment.getExternalStorageDirectory().getAbsoluteFile();
        MediaStoreUtils.scan(this, root);

        showMainControls();
    }

    public void onClickView(@NonNull View v) {
        int viewId = v.getId();
        if (viewId == R.id.open_storages_button) {
            showStoragesSheet();
        } else if (viewId == R.id.about_button) {
            Intent detailIntent = AboutActivity.newIntent(mContext);
            startActivity(detailIntent);
        }
    }

    public void onTabSelected(int position) {
        // Changing tabs cancels a pending "press back again to exit".
        exitPending = false;

        selectedTab = position;

        // Moves the pager first, then recolors the action bar title and the bottom bar for the
        // chosen tab.
        binding.viewpager.setCurrentItem(position);

        ColorStateList BNV_FG_HOME      = getResources().getColorStateList(R.color.bnv_tab_item_home_foreground, null);
        ColorStateList BNV_FG_WORD      = getResources().getColorStateList(R.color.bnv_tab_item_word_foreground, null);
        ColorStateList BNV_FG_EXCEL     = getResources().getColorStateList(R.color.bnv_tab_item_excel_foreground, null);
        ColorStateList BNV_FG_PPOINT    = getResources().getColorStateList(R.color.bnv_tab_item_ppoint_foreground, null);
        ColorStateList BNV_FG_PDF       = getResources().getColorStateList(R.color.bnv_tab_item_pdf_foreground, null);

        ColorStateList bnvColor = BNV_FG_HOME;

        // Positions outside 1 to 4 fall through to the home title and colors, the same as 0.
        switch (position) {

        case 1:
            setTabTitle(R.string.lbl_word, R.color.color_word);
            bnvColor = BNV_FG_WORD;
            break;
        case 2:
            setTabTitle(R.string.lbl_excel, R.color.color_excel);
            bnvColor = BNV_FG_EXCEL;
            break;
        case 3:
            setTabTitle(R.string.lbl_powerpoint, R.color.color_powerpoint);
            bnvColor = BNV_FG_PPOINT;
            break;
        case 4:
            setTabTitle(R.string.lbl_pdf, R.color.color_pdf);
            bnvColor = BNV_FG_PDF;
            break;
        case 0:
        default:
            setTabTitle(R.string.lbl_home, R.color.color_home);
            bnvColor = BNV_FG_HOME;
        }

        binding.bottomNavigation.setItemIconTintList(bnvColor);
        binding.bottomNavigation.setItemTextColor(bnvColor);

        updateRemoveAdsMenu();
    }

    @Override
    public void onBackPressed() {
        int selectedId = selectedTab;

        // Off the home tab, back acts as a click on the home item, which goes through
        // onBottomNavItemSelected to onTabSelected(0) and does not leave the activity.
        if (selectedId != 0) {
            View v = binding.bottomNavigation.findViewById(R.id.menu_home);
            v.performClick();
        } else {
            // The first back press on home only arms exitPending and shows the close toast. The
            // activity finishes on the next press, unless onStart or a tab change clears the flag
            // first.
            if (!exitPending) {
                exitPending = true;

                String exitMessage = getString(R.string.msg_close_app);

                closeToast = StyleToastUtils.createCloseToast(this, exitMessage);

                if (closeToast != null) {
                    closeToast.show();
                }

                return;
            }

            // Cancels the close toast before exiting so it does not stay on screen after the
            // activity is gone.
            if (closeToast != null) {
                closeToast.cancel();
            }

            super.onBackPressed();
        }
    }

    private void updateRemoveAdsMenu() {
        // The menu item is null until onCreateOptionsMenu runs, and this method is also called
        // earlier from onTabSelected and the purchase callbacks.
        if(removeAdsMenuItem != null) {
            // Visible only when ads are still shown and in-app billing is enabled. The device
            // check after it can still hide the item.
            if (optionService.needToShowAd() && InAppBillingHelper.isIapEnable(mContext)) {
                removeAdsMenuItem.setVisible(true);
            } else {
                removeAdsMenuItem.setVisible(false);
            }

            if(DeviceCheckUtils.isAmazonDevice()) {
                removeAdsMenuItem.setVisible(false);
            }

        }
    }

    private void setTabTitle(int titleResId, int colorResId) {
        String title = getString(titleResId);
        int color = ContextCompat.getColor(this, (colorResId));
        ActionBarUtils.setActionBarTitle(getSupportActionBar(), title, color, false);
    }

    public void purchase() {
        Logger.w("purchase called 1 ~~");

        logEvent("APP_PURCHASE_START");
        InAppBillingHelper.purchaseSubscription(this, new OnPurchaseCallBack() {
            @Override
            public void onPurchase(boolean purchased) {
                Logger.w("purchase: " + purchased);

                // Logs the result as an event name, for example APP_PURCHASE_TRUE when purchased
                // is true and APP_PURCHASE_FALSE otherwise.
                logEvent("APP_PURCHASE_" + String.valueOf(purchased).toUpperCase());
                applyPurchaseState(purchased);
            }

            @Override
            public void onFail(int error_code) {
                Logger.e("error with: " + error_code);
            }
        });

        Logger.w("purchase called 2 ~~");
    }

    /**
     * A true result that is already stored returns early, but the finally block still refreshes
     * the menu. A false result always clears the stored purchase.
     */
    void applyPurchaseState(boolean purchased) {
        try {
            if (purchased) {
                if (optionService.isPurchased()) return;
                optionService.setPurchased(true);
            } else {
                optionService.setPurchased(false);
            }
        } finally {
            updateRemoveAdsMenu();
        }
    }

    public void updatePurchaseState() {
        Logger.w("updatePurchaseState called ~~");
        // Checks one-time in-app purchases first. Only if none is found does checkSubscription
        // run, and its answer, true or false, is what gets stored.
        InAppBillingHelper.checkInAppPurchase(this, new OnPurchasedCallBack() {
            @Override
            public void onPurchased(boolean purchased) {
                Logger.w("InApp purchased: " + purchased);
                if(purchased) {
                    applyPurchaseState(true);
                } else {
                    checkSubscription();
                }
            }

            @Override
            public void onFail(int error_code) {
                Logger.e("fail to check subscription, error_code: " + error_code);
            }
        });
    }

    private void checkSubscription() {
        InAppBillingHelper.checkSubscriptionPurchase(this, new OnPurchasedCallBack() {
            @Override
            public void onPurchased(boolean purchased) {
                Logger.w("Subscription purchased: " + purchased);
                applyPurchaseState(purchased);
            }

            @Override
            public void onFail(int error_code) {
                Logger.e("fail to check subscription, error_code: " + error_code);
            }
        });
    }

    void showStoragesSheet() {
        String title = getString(R.string.lbl_storages);

        BottomSheetMenu storagesMenu = new BottomSheetMenu(this);
        MenuInflater    menuInflater = new MenuInflater(this);

        menuInflater.inflate(R.menu.menu_storages, storagesMenu);

        // API 28 and above support group dividers on the menu directly; MenuCompat provides them
        // on older versions.
        if (Build.VERSION.SDK_INT >= 28) {
            storagesMenu.setGroupDividerEnabled(true);
        } else {
            MenuCompat.setGroupDividerEnabled(storagesMenu, true);
        }

        ArrayList<MenuItem> storageItems = new ArrayList<>();

        // Internal Storage
        String internalPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Reads the free space at the external storage root and formats it for the internal
        // storage title.
        long   usableSpace  = StorageUtil.freeMemory(internalPath);
        String usable       = StorageUtil.humanize(usableSpace);
        Object[] args = new Object[] { usable };
        MenuItem internalStorage = storagesMenu.findItem(R.id.menu_storages_internal);
        // e.g. Internal Storage ( 64GB )
        internalStorage.setTitle(internalStorage.getTitle() + " ( "+ String.format(getString(R.string.lbl_internal_storage_usage), args) + " )");
        storageItems.add(internalStorage);


        // At most one removable entry is added, USB drive or SD card, depending on usbAttached.
        if(DiskHelper.hasExternalStorage(mContext)) {
            if(MainActivity_2.usbAttached) {
                storageItems.add(storagesMenu.findItem(R.id.menu_storages_usb_drive));
            } else {
                storageItems.add(storagesMenu.findItem(R.id.menu_storages_sd_card));
            }
        }

        // Each cloud entry appears only when its app package is installed. Entries are added in
        // this fixed order, which is the order shown in the sheet.
        if (StorageAppsUtils.isPackageInstalled(this, "com.google.android.apps.docs")) {
            storageItems.add(storagesMenu.findItem(R.id.menu_storages_goolge_drive));
        }

        if(StorageAppsUtils.isPackageInstalled(this, "com.microsoft.skydrive")) {
            storageItems.add(storagesMenu.findItem(R.id.menu_storages_one_drive));
        }

        if(StorageAppsUtils.isPackageInstalled(this, "com.dropbox.android")) {
            storageItems.add(storagesMenu.findItem(R.id.menu_storages_dropbox));
        }

         if(StorageAppsUtils.isPackageInstalled(this, "com.box.android")) {
             storageItems.add(storagesMenu.findItem(R.id.menu_storages_box));
         }

        if(StorageAppsUtils.isPackageInstalled(this, "com.nhn.android.ndrive")) {
            storageItems.add(storagesMenu.findItem(R.id.menu_storages_naver_mybox));
        }

        if(StorageAppsUtils.isPackageInstalled(this, "com.nextcloud.client")) {
            storageItems.add(storagesMenu.findItem(R.id.menu_storages_nextcloud));
        }

         if(StorageAppsUtils.isPackageInstalled(this, "mega.privacy.android.app")) {
             storageItems.add(storagesMenu.findItem(R.id.menu_storages_mega));
         }

         if(StorageAppsUtils.isPackageInstalled(this, "com.pcloud.pcloud")) {
             storageItems.add(storagesMenu.findItem(R.id.menu_storages_pcloud));
         }

         if(StorageAppsUtils.isPackageInstalled(this, "ru.yandex.disk")) {
             storageItems.add(storagesMenu.findItem(R.id.menu_storages_yandex_disk));
         }

         if(StorageAppsUtils.isPackageInstalled(this, "me.proton.android.drive")) {
             storageItems.add(storagesMenu.findItem(R.id.menu_storages_proton_drive));
         }

         if(StorageAppsUtils.isPackageInstalled(this, "com.ecareme.asuswebstorage")) {
             storageItems.add(storagesMenu.findItem(R.id.menu_storages_asus_webstorage));
         }

         if(StorageAppsUtils.isPackageInstalled(this, "mt.io.syncforicloud")) {
             storageItems.add(storagesMenu.findItem(R.id.menu_storages_sync_icloud));
         }

         if(StorageAppsUtils.isPackageInstalled(this, "com.degoo.android")) {
             storageItems.add(storagesMenu.findItem(R.id.menu_storages_degoo));
         }

         if(StorageAppsUtils.isPackageInstalled(this, "com.dubox.drive")) {
             storageItems.add(storagesMenu.findItem(R.id.menu_storages_terabox));
         }

         if(StorageAppsUtils.isPackageInstalled(this, "com.qq.qcloud")) {
             storageItems.add(storagesMenu.findItem(R.id.menu_storages_weiyun));
         }

         if(StorageAppsUtils.isPackageInstalled(this, "com.icedrive.app")) {
             storageItems.add(storagesMenu.findItem(R.id.menu_storages_ice_drive));
         }

         if(StorageAppsUtils.isPackageInstalled(this, "com.synology.dsdrive")) {
             storageItems.add(storagesMenu.findItem(R.id.menu_storages_synology_drive));
         }

        // StorageActionListenerImpl receives this activity and handles whichever storage entry is
        // picked.
        BottomSheetMenuDialogFragment dialog = new BottomSheetMenuDialogFragment.Builder(this, R.style.MyBottomSheetStyle)
                .setMenuItems(storageItems)
                .setTitle(title)
                .setListener(new StorageActionListenerImpl(this))
                .create();

        dialog.show(super.getSupportFragmentManager(), "bottom_dialog");
    }

    /**
     * Inner class, so it reads selectedTab, pagerAdapter and optionService from the activity that
     * opened the sheet.
     */
    class SortSheetListener implements BottomSheetListener {
        /**
         * Sort option stored for the current document type, read when the sheet is shown.
         * onSheetItemSelected compares against it to skip saving and re-sorting when nothing
         * changed.
         */
        int currentSortOption = 0;

        /**
         * Maps the current tab to the document type whose sort option is read and saved. On home
         * it gives RECENT, or STAR when the home fragment's own inner tab is at position 1. Values
         * outside 0 to 4 keep the MS_WORD default.
         */
        private DocType getDocType() {
            DocType docType = DocType.MS_WORD;

            if(selectedTab == 1) {
                docType = DocType.MS_WORD;
            } else if(selectedTab == 2) {
                docType = DocType.MS_EXCEL;
            } else if(selectedTab == 3) {
                docType = DocType.MS_POWERPOINT;
            } else if(selectedTab == 4) {
                docType = DocType.PDF;
            } else if(selectedTab == 0) {
                docType = DocType.RECENT;

                // The home fragment is checked only if the pager adapter exists, which needs
                // setupViewPager to have run.
                if(pagerAdapter != null) {
                    final Fragment fragment = pagerAdapter.getFragment(0);

                    if(fragment instanceof HomeFragment) {
                        HomeFragment f = (HomeFragment) fragment;
                        if(f.selectedTabPosition() == 1) {
                            docType = DocType.STAR;
                        }
                    }
                }
            }

            return docType;
        }

        @Override
        public void onSheetShown(@NonNull BottomSheetMenuDialogFragment bottomSheetMenuDialogFragment, @Nullable Object o) {
            // Locks orientation while the sheet is open. onSheetDismissed unlocks it.
            OrientationUtils.lockOrientation(mContext);

            List<MenuItem> menus = bottomSheetMenuDialogFragment.getMenus();
            // The position of each menu entry doubles as the sort option number, so the stored
            // option for this document type says which entry gets the check mark.
            currentSortOption = optionService.getSortOption(getDocType());

            for (int position = 0; position < menus.size(); position++) {
                MenuItem item = menus.get(position);
                // toString removes any span left from an earlier showing. Since sortMenuItems is
                // reused, an entry highlighted last time returns to plain text here.
                String title = item.getTitle().toString();

                Logger.w("sort pos: " + currentSortOption);
                // mark the current sort option with a check
                if(position == currentSortOption) {
                    // Check tint and title color follow the current tab. The home tab uses
                    // color_template.
                    int color = ContextCompat.getColor(mContext, R.color.color_template);

                    if(selectedTab == 1) {
                        color = ContextCompat.getColor(mContext, R.color.color_word);
                    } else if(selectedTab == 2) {
                        color = ContextCompat.getColor(mContext, R.color.color_excel);
                    } else if(selectedTab == 3) {
                        color = ContextCompat.getColor(mContext, R.color.color_powerpoint);
                    } else if(selectedTab == 4) {
                        color = ContextCompat.getColor(mContext, R.color.color_pdf);
                    }

                    DrawableHelper.withContext(mContext)
                            .withColor(color, null)
                            .withDrawable(R.drawable.ic_check_24dp)
                            .tint()
                            .applyTo(item);

                    // Highlights the selected title in the tab color, bold, at 1.05 times the
                    // size.
                    item.setTitle(Spanny.spanText(title, color, true, 1.05f));
                } else {
                    // Unselected entries get the blank check icon and plain title, clearing any
                    // styling kept on these shared items.
                    item.setIcon(R.drawable.ic_check_blank_24dp);
                    item.setTitle(title);
                }
            }
        }

        @Override
        public void onSheetDismissed(@NonNull BottomSheetMenuDialogFragment bottomSheetMenuDialogFragment, @Nullable Object o, int i) {
            OrientationUtils.unlockOrientation(mContext);
        }

        @Override
        public void onSheetItemSelected(@NonNull BottomSheetMenuDialogFragment bottomSheetMenuDialogFragment, @NonNull MenuItem item, @Nullable Object o) {

            // An unknown item id falls back to option 0, name order.
            int sortOption = 0;
            int itemId = item.getItemId();

            DocType docType = getDocType();

            if (itemId == R.id.menu_sort_name) {
                sortOption = 0;
            } else if (itemId == R.id.menu_sort_name_reverse) {
                sortOption = 1;
            } else if (itemId == R.id.menu_sort_date_reverse) {
                sortOption = 2;
            } else if (itemId == R.id.menu_sort_date) {
                sortOption = 3;
            } else if (itemId == R.id.menu_sort_size_reverse) {
                sortOption = 4;
            } else if (itemId == R.id.menu_sort_size) {
                sortOption = 5;
            }

            Logger.w(currentSortOption + " -> " + sortOption);

            // Only a changed option is saved for this document type and passed on to the visible
            // page.
            if(currentSortOption != sortOption) {
                optionService.setSortOption(docType, sortOption);

                // Finds the visible page's fragment by the tag "f" plus the pager's current index.
                Fragment fragment = getSupportFragmentManager().findFragmentByTag("f" + binding.viewpager.getCurrentItem());

                // Only fragments that implement OnSortCallback are told the new option. A missing
                // or different fragment is just logged, and the saved option still applies.
                if(fragment instanceof OnSortCallback) {
                    OnSortCallback listener = (OnSortCallback) fragment;
                    listener.onSort(sortOption);
                } else if(fragment == null){
                    Logger.w("엥~~~");
                } else {
                    Logger.w("엥~~ " + fragment.getClass().getName());
                }
            }
        }
    }
}
