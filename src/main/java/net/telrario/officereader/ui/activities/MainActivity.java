/*
 * Hosts the main tabbed home screen: a bottom navigation bar drives a ViewPager2 of document lists
 * (0 home, 1 Word, 2 Excel, 3 PowerPoint, 4 PDF), and the selected position decides the action bar
 * icon and title, the navigation colors, the doc type used for sorting, and the tablet split
 * layout. onCreate wires the views, controllers and launchers, but the pager, navigation listener
 * and update check are set up only in onPermissionAccepted, once per activity instance. The ad FAB
 * and the remove-ads menu item are shown from the purchase and ad options through
 * updateRemoveAdsUi and scheduleAdFab. Tab position and a pending in-app update result are kept in
 * the saved-instance Bundle so they survive recreation.
 */
package net.telrario.officereader.ui.activities;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.splashscreen.SplashScreen;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.fragments.StoragePickerDialogFragment;
import net.telrario.officereader.databinding.ActivityMainBinding;
import net.telrario.officereader.global.AdmobHelper;
import net.telrario.officereader.global.InAppBillingHelper;
import net.telrario.officereader.model.DocType;
import net.telrario.officereader.tasks.ClearTempFilesTask;
import net.telrario.officereader.ui.HomeBottomNavigationPalette;
import net.telrario.officereader.ui.ViewBindingFactory;
import net.telrario.officereader.ui.activities.impl.DocPagerAdapter;
import net.telrario.officereader.ui.activities.impl.DocPagerChangeListener;
import net.telrario.officereader.ui.activities.impl.InAppUpdateChecker;
import net.telrario.officereader.ui.fragments.HomeFragment;
import net.telrario.officereader.ui.fragments.HomeListPresentationHost;
import net.telrario.officereader.ui.fragments.SortOptionsDialogFragment;
import net.telrario.officereader.ui.selection.FileSelectionController;
import net.telrario.officereader.ui.tablet.DocumentPreviewHost;
import net.telrario.officereader.ui.tablet.TabletDocumentPreviewController;
import net.telrario.officereader.ui.tablet.TabletHomeLayout;
import net.telrario.officereader.utils.AppCheckUtil;
import net.telrario.officereader.viewmodel.DocViewModel;

import unnamed.ApiRequestCall;
import unnamed.StorageRoots;
import unnamed.ApiClient;
import unnamed.HomeTilesAnimator;
import unnamed.MainExecutors;
import unnamed.MainClickListener;
import unnamed.UpdateSnackbar;
import unnamed.NavigationItemListener;
import unnamed.MainRunnable;
import unnamed.NavigationInsetsListener;
import unnamed.RequestBuilder;
import unnamed.ApiRequest;
import unnamed.ClientSettings;
import unnamed.AvailabilityFailureListener;
import unnamed.AvailabilitySuccessListener;
import unnamed.BackPressedCallback;
import unnamed.NoOptions;
import unnamed.ErrorLogger;
import unnamed.ApiTask;
import unnamed.DispatchRunnable3;
import unnamed.TabletCallback;
import unnamed.TextAndVibrateUtil;

public class MainActivity extends BaseActivity implements
    DocumentPreviewHost, HomeListPresentationHost {

  /**
   * Static flag read and cleared in onStart, so a request set from elsewhere recreates the next
   * MainActivity that starts, and does so only once.
   */
  public static boolean shouldRecreate;

  public static final DecelerateInterpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();

  public ActivityMainBinding viewBinding;
  public HomeTilesAnimator homeRefresher;
  public TabletHomeLayout tabletLayout;
  public TabletDocumentPreviewController previewController;
  public FileSelectionController selectionController;
  public UpdateSnackbar updateChecker;
  /**
   * Result code of the in-app update flow (request code 2020) that arrived before updateChecker
   * existed; it is replayed and cleared in onPermissionAccepted and kept across recreation in
   * onSaveInstanceState.
   */
  public Integer pendingUpdateResult;
  /**
   * The view whose scale and alpha resetScaledView restores; iconScale holds the scale to restore
   * it to, and both are cleared after the restore.
   */
  public View scaledView;
  public float iconScale = 1.0F;
  /**
   * Padding of the inflated toolbar icon as first laid out; updateActionBar adds its centering
   * padding to these base values, so repeated calls never add padding on top of padding.
   */
  public final Rect iconPadding = new Rect();
  public Drawable defaultBackground;
  public Menu menuHolder;
  public MenuItem removeAdsItem;
  public DocPagerAdapter pagerAdapter;
  /**
   * Current tab index, 0 to 4, shared by the action bar, currentDocType, the tablet layout and the
   * saved-instance state.
   */
  public int selectedPosition = 0;
  /**
   * Guards the one-time setup in onPermissionAccepted; onPause also copies it into wasPaused, so a
   * reset on resume happens only after that setup.
   */
  public boolean initialized = false;
  public boolean wasPaused;
  public boolean tabChangePending;
  // A first back press on the home tab showed closeBanner; a second one while it shows closes the app.
  public boolean backPressedOnce;
  public unnamed.BannerHolder closeBanner;
  public final Handler handler = new Handler(Looper.getMainLooper());
  /**
   * Posted with a one-second delay by scheduleAdFab and removed in onPause, onDestroy and whenever
   * the ad FAB is hidden, so at most one copy is pending.
   */
  public final MainDelayedRunnable adRunnable = new MainDelayedRunnable((byte) 1, this);
  public ActivityResultLauncher<Intent> openFileLauncher;
  public ActivityResultLauncher<IntentSenderRequest> createFileLauncher;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    SplashScreen.installSplashScreen(this);
    super.onCreate(savedInstanceState);
    viewBinding = ViewBindingFactory.getActivityMainBinding(this);

    // A non-null Bundle means the activity is being recreated, and the tiles animator is told so,
    // which lets onPermissionAccepted show the tiles at once instead of after a delay.
    boolean isRotated = savedInstanceState != null;
    homeRefresher = new HomeTilesAnimator(viewBinding.homeActionTiles, isRotated);

    // The bottom navigation's initial padding is read before any insets are applied and passed to
    // the insets listener; requestApplyInsets then makes the framework dispatch insets to it.
    int paddingStart = viewBinding.bottomNavigation.getPaddingStart();
    int paddingTop = viewBinding.bottomNavigation.getPaddingTop();
    int paddingEnd = viewBinding.bottomNavigation.getPaddingEnd();
    int paddingBottom = viewBinding.bottomNavigation.getPaddingBottom();
    NavigationInsetsListener insetsListener =
        new NavigationInsetsListener(paddingStart, paddingTop, paddingEnd, paddingBottom);
    androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(viewBinding.bottomNavigation, insetsListener);
    viewBinding.bottomNavigation.requestApplyInsets();

    tabletLayout = new TabletHomeLayout(viewBinding, this::onTabSelected,
        new TabletCallback((byte) 8, this), new MainRunnable(this, (byte) 1),
        new MainRunnable(this, (byte) 2));
    previewController = new TabletDocumentPreviewController(this,
        tabletLayout.getPreviewContainer(), savedInstanceState);
    // The selection controller gets the root, the app bar, the bottom navigation and the action
    // dock, plus the tablet selection panel in the next call; isSelecting reads from it.
    selectionController = FileSelectionController.install(this,
        viewBinding.getRoot(), tabletLayout.getSelectionContent(),
        viewBinding.appbar.getRoot(), viewBinding.bottomNavigation, viewBinding.fileActionDock);
    selectionController.setTabletPanelHost(tabletLayout.getSelectionPanelContainer(),
        new TabletCallback((byte) 9, tabletLayout), new DispatchRunnable3((byte) 27, tabletLayout));

    // Fetched under the fixed key "main" from this activity's ViewModelStore, so the same
    // DocViewModel is returned after a configuration change.
    DocViewModel docViewModel = new ViewModelProvider(this).get("main", DocViewModel.class);
    // Restores the keys written in onSaveInstanceState; pending_update_result is read only when
    // present, so pendingUpdateResult stays null otherwise.
    if (savedInstanceState != null) {
      selectedPosition = savedInstanceState.getInt("selected_position", 0);
      if (savedInstanceState.containsKey("pending_update_result")) {
        pendingUpdateResult = savedInstanceState.getInt("pending_update_result");
      }
    }

    tabletLayout.setSelectedPosition(selectedPosition);

    // Receives what the sort dialog opened from onOptionsItemSelected sends back under
    // "sort_options_result"; registering with this activity as owner ties the listener to its
    // lifecycle.
    getSupportFragmentManager().setFragmentResultListener("sort_options_result", this,
        new MainActivityCallbacks(this));

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      // The icon view is inflated against the toolbar but not attached; its own width and height
      // become the custom view's layout params, and its padding and background are saved for
      // updateActionBar.
      View iconView = getLayoutInflater().inflate(R.layout.main_toolbar_icon,
          viewBinding.appbar.toolbar, false);
      ActionBar.LayoutParams params = new ActionBar.LayoutParams(
          iconView.getLayoutParams().width,
          iconView.getLayoutParams().height);
      params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
      actionBar.setCustomView(iconView, params);
      int paddingLeft = iconView.getPaddingLeft();
      int iconPaddingTop = iconView.getPaddingTop();
      int paddingRight = iconView.getPaddingRight();
      int iconPaddingBottom = iconView.getPaddingBottom();
      iconPadding.set(paddingLeft, iconPaddingTop, paddingRight, iconPaddingBottom);
      defaultBackground = iconView.getBackground();
    }
    // Runs after the custom view is set, since updateActionBar casts getCustomView() to ImageView.
    updateActionBar(selectedPosition);

    AdmobHelper.initAdmobAd(this);

    // Activity result launchers are registered here in onCreate because the Activity Result API
    // requires registration before the activity reaches STARTED.
    openFileLauncher = registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(), new ActivityResultOpenFileCallback(this));
    createFileLauncher = registerForActivityResult(
        new ActivityResultContracts.StartIntentSenderForResult(), new MainActivityCallbacks(this));

    viewBinding.fab.setOnClickListener(new MainClickListener(this, (byte) 1));
    viewBinding.fabCreateFile.setOnClickListener(new MainClickListener(this, (byte) 2));
    viewBinding.fabCreateFile.setTooltipText(getString(R.string.create_file_title));
    viewBinding.fab.setTooltipText(getString(R.string.lbl_open_doc));
    viewBinding.fabScan.setTooltipText(getString(R.string.lbl_scan));
    viewBinding.fabOpenAd.setTooltipText(getString(R.string.lbl_watch_ad));
    // The ad FAB starts hidden and not clickable; it is shown later through updateRemoveAdsUi,
    // onPermissionAccepted or the delayed adRunnable.
    setAdFabVisible(false);
    viewBinding.fabOpenAd.setClickable(false);
    viewBinding.fabOpenAd.setOnClickListener(new AdFabClickListener(this, (byte) 0));
    viewBinding.fabScan.setOnClickListener(new ScanFabClickListener(this));

    getOnBackPressedDispatcher().addCallback(this, new BackPressedCallback((byte) 14, this));

    super.askPermission();
  }

  @Override
  public void onStart() {
    super.onStart();
    if (shouldRecreate) {
      shouldRecreate = false;
      recreate();
    }
    tabChangePending = false;
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
  }

  @Override
  public void onPermissionAccepted(Bundle arg) {
    // The storage roots are initialized from the external storage directory each time permission
    // is accepted, before anything that lists files.
    File rootFolder = Environment.getExternalStorageDirectory().getAbsoluteFile();
    StorageRoots.init(this, rootFolder);

    // While a selection is active the action dock and ad FAB are left as the selection controller
    // set them.
    if (!isSelecting()) {
      viewBinding.fileActionDock.setVisibility(View.VISIBLE);
      setAdFabVisible(optionService.needToShowAd());
    }
    if (!initialized) {
      HomeTilesAnimator tilesAnimator = homeRefresher;
      // The tiles animator starts only once and never after onDestroy; if the state was not
      // restored and no home list has appeared yet, the tiles show after 500 ms, otherwise at
      // once.
      if (!tilesAnimator.started && !tilesAnimator.destroyed) {
        tilesAnimator.started = true;
        if (!tilesAnimator.restored && !tilesAnimator.listPresented) {
          tilesAnimator.handler.postDelayed(tilesAnimator.showRunnable, 500L);
        } else {
          tilesAnimator.show();
        }
      }

      // The listener is installed before the first selection. For position 0, setSelectedItemId
      // goes through that listener; other restored positions call onTabSelected directly.
      viewBinding.bottomNavigation.setOnItemSelectedListener(new NavigationItemListener(this));

      if (selectedPosition == 0) {
        viewBinding.bottomNavigation.setSelectedItemId(R.id.menu_home);
      } else {
        onTabSelected(selectedPosition);
      }

      viewBinding.bottomNavigation.post(new MainRunnable(this, (byte) 0));

      try {
        // Pager setup is wrapped in try so a failure is logged and the rest of setup, including
        // initialized = true, still runs.
        pagerAdapter = new DocPagerAdapter(getSupportFragmentManager(), getLifecycle());

        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) getSystemService(
            Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);

        int offscreenPageLimit = 1;
        viewBinding.viewpager.setOffscreenPageLimit(offscreenPageLimit);
        viewBinding.viewpager.registerOnPageChangeCallback(
            new DocPagerChangeListener(this, viewBinding));
        // The page-change callback is registered before the adapter is set.
        viewBinding.viewpager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        viewBinding.viewpager.setAdapter(pagerAdapter);
      } catch (Exception e) {
        ErrorLogger.log(e);
      }

      // The in-app update check is skipped when isAmazonDevice() is true. A result saved in
      // pendingUpdateResult is replayed under request code 2020 once a checker exists, then
      // cleared so it is handled only once.
      if (!AppCheckUtil.isAmazonDevice()) {
        updateChecker = InAppUpdateChecker.check(this);
        if (updateChecker != null && pendingUpdateResult != null) {
          updateChecker.handleResult(InAppUpdateChecker.UPDATE_REQUEST_CODE, pendingUpdateResult);
          pendingUpdateResult = null;
        }
      }

      initialized = true;
    }

    // Scheduled on every permission acceptance, not only on the first.
    ClearTempFilesTask.schedule(mContext);
  }

  @Override
  public boolean shouldMatchSystemBarSurface() {
    return true;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_list, menu);
    menu.findItem(R.id.menu_sort_by);
    removeAdsItem = menu.findItem(R.id.menu_remove_ads);
    return true;
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // The remove-ads item and the ad FAB are refreshed each time the menu is prepared;
    // removeAdsItem is null before onCreateOptionsMenu has run.
    updateRemoveAdsUi();
    return true;
  }

  @Override
  public void onPurchaseStateChanged(boolean purchased) {
    super.onPurchaseStateChanged(purchased);
    updateRemoveAdsUi();
    // The ad FAB is rescheduled only while resumed; otherwise onResume will schedule it.
    if (isActivityResumed()) {
      scheduleAdFab();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    // The up button first goes to the selection controller, which may consume it to leave
    // selection mode; if not consumed, the id matches nothing below and falls through to super.
    if (id == android.R.id.home) {
      FileSelectionController activeSelectionController = selectionController;
      if (activeSelectionController != null && activeSelectionController.handleBackPressed()) {
        return true;
      }
    }

    if (id == R.id.menu_search) {
      startActivity(SearchActivity.newIntent(mContext));
      return true;
    } else if (id == R.id.menu_sort_by) {
      // showNow throws once state is saved, so the dialog opens only when started and state is not
      // saved; the tag check keeps a second tap from stacking a second dialog.
      if (isActivityStarted() && !getSupportFragmentManager().isStateSaved()
          && getSupportFragmentManager().findFragmentByTag("sort_options") == null) {
        DocType docType = currentDocType();
        int sortOption = optionService.getSortOption(docType);
        SortOptionsDialogFragment.newInstance(sortOption, docType.name())
            .showNow(getSupportFragmentManager(), "sort_options");
      }
      return true;
    } else if (id == R.id.menu_remove_ads) {
      TextAndVibrateUtil.vibrate2(mContext, 200L, 40);
      purchase();
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onPause() {
    // Only an activity that finished its one-time setup resets the tiles on the next resume; the
    // delayed ad runnable is dropped so it cannot fire while paused.
    wasPaused = initialized;
    handler.removeCallbacks(adRunnable);
    if (previewController != null) {
      previewController.onPause();
    }
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    if (wasPaused) {
      wasPaused = false;
      homeRefresher.reset();
    }
    if (tabletLayout != null) {
      tabletLayout.updateLayout();
    }
    if (previewController != null) {
      previewController.onResume();
    }

    try {
      // Home fragments held by the fragment manager get onResume called directly here; any failure
      // while walking the list is logged and does not stop scheduleAdFab.
      List<Fragment> fragments = getSupportFragmentManager().getFragments();
      for (Fragment fragment : fragments) {
        if (fragment instanceof HomeFragment) {
          fragment.onResume();
        }
      }
    } catch (Exception exception) {
      ErrorLogger.log(exception);
    }
    scheduleAdFab();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Keys mirror those read in onCreate; pending_update_result is written only when a result is
    // waiting.
    outState.putInt("selected_position", selectedPosition);
    if (pendingUpdateResult != null) {
      outState.putInt("pending_update_result", pendingUpdateResult);
    }
    if (previewController != null) {
      previewController.saveState(outState);
    }
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == InAppUpdateChecker.UPDATE_REQUEST_CODE) {
      // If the update checker is not created yet (it is made in onPermissionAccepted), the result
      // is parked in pendingUpdateResult for replay.
      if (updateChecker != null) {
        updateChecker.handleResult(requestCode, resultCode);
      } else {
        pendingUpdateResult = resultCode;
      }
    }
  }

  public void onClickView(View view) {
    int id = view.getId();
    if (id == R.id.open_storages_button) {
      showStorageMenu();
    } else if (id == R.id.about_button && selectedPosition == 0) {
      startActivity(AboutActivity.newIntent(mContext));
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    if (tabletLayout != null) {
      tabletLayout.updateLayout();
    }
  }

  @Override
  public void onDestroy() {
    HomeTilesAnimator tilesAnimator = homeRefresher;
    if (tilesAnimator != null) {
      // Marks the animator destroyed so onPermissionAccepted cannot start it again, then cancels
      // its pending show and any running tile animation.
      tilesAnimator.destroyed = true;
      tilesAnimator.handler.removeCallbacks(tilesAnimator.showRunnable);
      tilesAnimator.tilesView.animate().cancel();
    }
    handler.removeCallbacks(adRunnable);
    resetScaledView();
    if (previewController != null) {
      previewController.close();
    }
    if (tabletLayout != null) {
      tabletLayout.close();
    }
    super.onDestroy();
  }

  public boolean isHomeSplitLayout() {
    return tabletLayout != null && tabletLayout.isExpanded();
  }

  @Override
  public String getDocumentPreviewPath() {
    // A preview path is reported only in the expanded split layout with no active selection;
    // otherwise null.
    if (tabletLayout != null && tabletLayout.isExpanded() && !isSelecting()
        && previewController != null) {
      return previewController.getSelectedPath();
    }
    return null;
  }

  @Override
  public boolean showDocumentPreview(String path, String title) {
    // Returns false without showing anything unless the split layout is expanded, nothing is
    // selected and a preview controller exists.
    if (tabletLayout == null || !tabletLayout.isExpanded() || isSelecting()
        || previewController == null) {
      return false;
    }
    return previewController.showDocument(path, title);
  }

  @Override
  public void onHomeListPresented(DocType docType) {
    // Lists for other doc types are ignored. Marking listPresented makes a later start show the
    // tiles at once; if the animator has already started they show now.
    if (docType == currentDocType()) {
      HomeTilesAnimator tilesAnimator = homeRefresher;
      tilesAnimator.listPresented = true;
      if (tilesAnimator.started) {
        tilesAnimator.show();
      }
    }
  }

  @Override
  public void onHomeListPageChanged() {
    // Page changes inside the home list reset the tiles only while the home tab is selected.
    if (selectedPosition == 0) {
      homeRefresher.reset();
    }
  }

  public void onTabSelected(int position) {
    tabChangePending = false;
    // Tiles, selection and preview are reset only on a real tab change, while the pager, action
    // bar, navigation palette and tablet layout are updated even when the same position is chosen
    // again.
    if (selectedPosition != position) {
      homeRefresher.reset();
      if (selectionController != null) {
        selectionController.clear();
      }
      if (previewController != null) {
        previewController.clear();
      }
    }
    selectedPosition = position;

    viewBinding.viewpager.setCurrentItem(position);
    updateActionBar(position);
    HomeBottomNavigationPalette.apply(viewBinding.bottomNavigation, position);
    if (tabletLayout != null) {
      tabletLayout.setSelectedPosition(position);
    }

    updateRemoveAdsUi();
  }

  public final void updateActionBar(int position) {
    ActionBar actionBar = getSupportActionBar();
    if (actionBar == null) {
      return;
    }

    int iconResId = R.mipmap.ic_action_office_reader;
    int titleResId = R.string.lbl_home;
    int tintColorResId = R.color.colorMenuItemIcon;
    // Positions 1 to 4 pick their doc icon, title and tint; position 0 and any other value keep
    // the home icon, with no tint.
    if (position == 1) {
      iconResId = R.drawable.ic_word_24dp;
      titleResId = R.string.lbl_word;
      tintColorResId = R.color.file_search_category_word_selected_foreground;
    } else if (position == 2) {
      iconResId = R.drawable.ic_excel_24dp;
      titleResId = R.string.lbl_excel;
      tintColorResId = R.color.file_search_category_excel_selected_foreground;
    } else if (position == 3) {
      iconResId = R.drawable.ic_powerpoint_24dp;
      titleResId = R.string.lbl_powerpoint;
      tintColorResId = R.color.file_search_category_powerpoint_selected_foreground;
    } else if (position == 4) {
      iconResId = R.drawable.ic_pdf_24dp;
      titleResId = R.string.lbl_pdf;
      tintColorResId = R.color.file_search_category_pdf_selected_foreground;
    }

    ImageView actionBarIcon = (ImageView) actionBar.getCustomView();
    actionBarIcon.setImageResource(iconResId);
    boolean isLauncherTab = position == 0;
    actionBarIcon.setImageTintList(isLauncherTab ? null : AppCompatResources.getColorStateList(this, tintColorResId));
    // The centering padding is half the gap between the icon's inner size and a 24dp vector.
    // Example: 56 px layout width and height with 4 px base padding gives 48; at density 2 the
    // vector is 48 px, so the padding is 0; at density 1 it is 24 px, giving (48 - 24) / 2 = 12
    // added to each of the four sides.
    int stableWidth = actionBarIcon.getLayoutParams().width - iconPadding.left - iconPadding.right;
    int stableHeight = actionBarIcon.getLayoutParams().height - iconPadding.top - iconPadding.bottom;
    int stableContentSize = Math.min(stableWidth, stableHeight);
    int vectorIconSize = Math.round(24 * getResources().getDisplayMetrics().density);
    int horizontalCenterPadding =
        isLauncherTab ? 0 : Math.max(0, Math.round((stableContentSize - vectorIconSize) / 2f));
    actionBarIcon.setPadding(
        iconPadding.left + horizontalCenterPadding,
        iconPadding.top + horizontalCenterPadding,
        iconPadding.right + horizontalCenterPadding,
        iconPadding.bottom + horizontalCenterPadding
    );
    // Only the home tab makes the icon an about button, with its click listener, focus, ripple
    // background and tooltip; the other tabs strip these so the icon is decoration only.
    actionBarIcon.setOnClickListener(isLauncherTab ? new MainClickListener(this, (byte) 0) : null);
    actionBarIcon.setClickable(isLauncherTab);
    actionBarIcon.setFocusable(isLauncherTab);
    actionBarIcon.setBackground(isLauncherTab ? defaultBackground : null);
    actionBarIcon.setTooltipText(isLauncherTab ? getString(R.string.lbl_about) : null);
    if (!isLauncherTab) {
      actionBarIcon.setLongClickable(false);
    }
    actionBarIcon.setContentDescription(
        isLauncherTab ? getString(R.string.lbl_about) : getString(titleResId));
    actionBar.setTitle(titleResId);
    actionBar.setDisplayHomeAsUpEnabled(false);
    actionBar.show();
  }

  public void purchase() {
    logEvent("APP_PURCHASE_START");
    // The result arrives through the PurchaseCallback; the event is logged before billing
    // starts.
    InAppBillingHelper.purchaseSubscription(this, new PurchaseCallback(this, (byte) 1));
  }

  public final void updateRemoveAdsUi() {
    boolean purchased = optionService.isPurchased();
    boolean iapEnabled = InAppBillingHelper.isIapEnable(mContext);

    // Remove-ads is offered only when not yet purchased, in-app billing is enabled and
    // isAmazonDevice() is false.
    if (removeAdsItem != null) {
      removeAdsItem.setVisible(
          !purchased && iapEnabled && !AppCheckUtil.isAmazonDevice()
      );
    }

    // When the ad FAB is hidden it is also made non-clickable and its pending delayed show is
    // cancelled, so it cannot come back.
    boolean adFabVisible = iapEnabled && optionService.needToShowAd();
    setAdFabVisible(adFabVisible);
    if (!adFabVisible) {
      viewBinding.fabOpenAd.setClickable(false);
      handler.removeCallbacks(adRunnable);
    }
  }

  public final boolean isActivityStarted() {
    // Both checks read the lifecycle state directly and also rule out a finishing or destroyed
    // activity, so dialogs and menus are not shown during teardown.
    return !isFinishing() && !isDestroyed()
        && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
  }

  public final boolean isActivityResumed() {
    return !isFinishing() && !isDestroyed()
        && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
  }

  public final void resetScaledView() {
    // Does nothing when no view is held; otherwise it cancels the running animation, restores the
    // saved scale and full alpha, and clears both fields.
    View view = scaledView;
    if (view == null) {
      return;
    }
    view.animate().cancel();
    scaledView.setScaleX(iconScale);
    scaledView.setScaleY(iconScale);
    scaledView.setAlpha(1.0F);
    scaledView = null;
    iconScale = 1.0F;
  }

  public final void scheduleAdFab() {
    // Any pending show is removed first so repeated calls restart the one-second wait rather than
    // queue several runs.
    handler.removeCallbacks(adRunnable);
    if (!optionService.needToShowAd()) {
      viewBinding.fabOpenAd.setClickable(false);
      setAdFabVisible(false);
      return;
    }
    handler.postDelayed(adRunnable, 1000);
  }

  public final void scaleNavigationItem(int itemId) {
    View itemView = viewBinding.bottomNavigation.findViewById(itemId);
    if (itemView != null) {
      // inner view of the navigation item
      View innerView = itemView.findViewById(R.id.navigation_bar_item_icon_container);
      if (innerView != null && innerView != scaledView) {
        resetScaledView();
        iconScale = innerView.getScaleX();
        scaledView = innerView;
        innerView.setScaleX(1.02F);
        innerView.setScaleY(1.02F);
      }
    }
  }

  public final void setAdFabVisible(boolean visible) {
    int visibility = visible ? View.VISIBLE : View.GONE;
    // In the tablet layout the tablet layout owns the ad FAB; on the phone layout the FAB is not
    // touched while a selection is active.
    if (tabletLayout != null) {
      tabletLayout.setAdFabVisibility(visibility);
    } else if (!isSelecting()) {
      viewBinding.fabOpenAd.setVisibility(visibility);
    }
  }

  public final DocType currentDocType() {
    // Position 1 and any value not listed fall to MS_WORD. On the home tab the type comes from the
    // home fragment found under tag "f0", or ALL if that fragment is not a HomeFragment.
    if (selectedPosition == 2) {
      return DocType.MS_EXCEL;
    } else if (selectedPosition == 3) {
      return DocType.MS_POWERPOINT;
    } else if (selectedPosition == 4) {
      return DocType.PDF;
    } else if (selectedPosition == 0) {
      Fragment fragment = getSupportFragmentManager().findFragmentByTag("f0");
      if (fragment instanceof HomeFragment) {
        return ((HomeFragment) fragment).selectedDocType();
      }
      return DocType.ALL;
    } else {
      return DocType.MS_WORD;
    }
  }

  public int getSelectedPosition() {
    return selectedPosition;
  }

  public final boolean isSelecting() {
    return selectionController != null && selectionController.isSelecting();
  }

  public final void showStorageMenu() {
    // Returns without showing anything when not started, after state is saved, or while a storage
    // picker fragment is already present.
    if (!isActivityStarted() || getSupportFragmentManager().isStateSaved()
        || getSupportFragmentManager().findFragmentByTag("home_storage_picker") != null) {
      return;
    }

    MenuBuilder popupMenu = new MenuBuilder(this);
    MenuInflater menuInflater = new MenuInflater(this);
    int menuResId = R.menu.menu_storages;
    Menu menu = popupMenu;
    menuInflater.inflate(menuResId, menu);

    List<MenuItem> menuItemList = new ArrayList<>();
    // Internal storage is always the first entry; each cloud entry follows in this fixed order
    // only if its app's package is installed.
    menuItemList.add(menu.findItem(R.id.menu_storages_internal));

    if (AppCheckUtil.isAppInstalled(this, "com.google.android.apps.docs")) {
      menuItemList.add(menu.findItem(R.id.menu_storages_goolge_drive));
    }
    if (AppCheckUtil.isAppInstalled(this, "com.microsoft.skydrive")) {
      menuItemList.add(menu.findItem(R.id.menu_storages_one_drive));
    }
    if (AppCheckUtil.isAppInstalled(this, "com.dropbox.android")) {
      menuItemList.add(menu.findItem(R.id.menu_storages_dropbox));
    }
    if (AppCheckUtil.isAppInstalled(this, "com.box.android")) {
      menuItemList.add(menu.findItem(R.id.menu_storages_box));
    }
    if (AppCheckUtil.isAppInstalled(this, "com.nhn.android.ndrive")) {
      menuItemList.add(menu.findItem(R.id.menu_storages_naver_mybox));
    }
    if (AppCheckUtil.isAppInstalled(this, "com.nextcloud.client")) {
      menuItemList.add(menu.findItem(R.id.menu_storages_nextcloud));
    }
    if (AppCheckUtil.isAppInstalled(this, "mega.privacy.android.app")) {
      menuItemList.add(menu.findItem(R.id.menu_storages_mega));
    }
    if (AppCheckUtil.isAppInstalled(this, "com.pcloud.pcloud")) {
      menuItemList.add(menu.findItem(R.id.menu_storages_pcloud));
    }
    if (AppCheckUtil.isAppInstalled(this, "ru.yandex.disk")) {
      menuItemList.add(menu.findItem(R.id.menu_storages_yandex_disk));
    }
    if (AppCheckUtil.isAppInstalled(this, "me.proton.android.drive")) {
      menuItemList.add(menu.findItem(R.id.menu_storages_proton_drive));
    }
    if (AppCheckUtil.isAppInstalled(this, "com.ecareme.asuswebstorage")) {
      menuItemList.add(menu.findItem(R.id.menu_storages_asus_webstorage));
    }
    if (AppCheckUtil.isAppInstalled(this, "mt.io.syncforicloud")) {
      menuItemList.add(menu.findItem(R.id.menu_storages_sync_icloud));
    }
    if (AppCheckUtil.isAppInstalled(this, "com.degoo.android")) {
      menuItemList.add(menu.findItem(R.id.menu_storages_degoo));
    }
    if (AppCheckUtil.isAppInstalled(this, "com.dubox.drive")) {
      menuItemList.add(menu.findItem(R.id.menu_storages_terabox));
    }
    if (AppCheckUtil.isAppInstalled(this, "com.qq.qcloud")) {
      menuItemList.add(menu.findItem(R.id.menu_storages_weiyun));
    }
    if (AppCheckUtil.isAppInstalled(this, "com.icedrive.app")) {
      menuItemList.add(menu.findItem(R.id.menu_storages_ice_drive));
    }
    if (AppCheckUtil.isAppInstalled(this, "com.pikcloud.pikpak")) {
      menuItemList.add(menu.findItem(R.id.menu_storages_pikpak));
    }
    if (AppCheckUtil.isAppInstalled(this, "no.jottacloud.jottacloudphotos")) {
      menuItemList.add(menu.findItem(R.id.menu_storages_jotta_cloud));
    }
    if (AppCheckUtil.isAppInstalled(this, "net.koofr.app")) {
      menuItemList.add(menu.findItem(R.id.menu_storages_koofr));
    }
    if (AppCheckUtil.isAppInstalled(this, "com.internxt.cloud")) {
      menuItemList.add(menu.findItem(R.id.menu_storages_internxt));
    }
    if (AppCheckUtil.isAppInstalled(this, "com.synology.dsdrive")) {
      menuItemList.add(menu.findItem(R.id.menu_storages_synology_drive));
    }

    Handler mainHandler = new Handler(Looper.getMainLooper());
    // The collected items are handed to a task posted to the main looper, so the menu is shown
    // after this call returns.
    mainHandler.post(() -> {
      // Checked again when the task runs: the activity may have stopped or a picker appeared.
      if (!isActivityStarted() || getSupportFragmentManager().isStateSaved()
          || getSupportFragmentManager().findFragmentByTag(StoragePickerDialogFragment.TAG) != null) {
        return;
      }
      StoragePickerDialogFragment.newLiveInstance(menuItemList)
          .show(getSupportFragmentManager(), StoragePickerDialogFragment.TAG);
    });
  }

  public static boolean isAvailable(Context context) {
    // Builds the request and client, submits a read and attaches success and failure listeners
    // that run later; the return value only says whether these steps threw, not what the request
    // answers.
    try {
      RequestBuilder builder1 = new RequestBuilder();
      ApiRequest message = new ApiRequest(builder1);
      ApiRequestCall service2 = new ApiRequestCall(message);
      ApiClient builder = new ApiClient(context, ApiClient.API, NoOptions.INSTANCE,
          ClientSettings.DEFAULT_SETTINGS);
      ApiTask result = builder.doRead(service2);
      AvailabilitySuccessListener okListener = new AvailabilitySuccessListener();
      result.addOnSuccessListener(MainExecutors.MAIN_THREAD, okListener);
      result.addOnFailureListener(new AvailabilityFailureListener((byte) 0));
    } catch (Throwable e) {
      e.getMessage();
      return false;
    }
    return true;
  }
}
