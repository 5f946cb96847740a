/*
 * Base activity that the app's screens extend. It handles locale wrapping, window insets, system
 * bar visibility, the storage permission flow, theme changes, adding fragments, ads and analytics.
 * onCreate sets up the option and remember services, two activity-result launchers and an insets
 * listener that other methods rely on, so subclasses must call super.onCreate before using them.
 * Permission handling runs through askPermission, askPermissionWithPreparedDocumentAccess and
 * finishPermissionRequest, which share the permissionAccepted, permissionRequestPending and
 * permissionAllDialog state and end in the subclass hook onPermissionAccepted. Text handle cleanup
 * is prepared in onPause, restored on resume and on regained focus, and discarded in onDestroy.
 */
package net.telrario.officereader.ui.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.WindowCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.paperdb.Paper;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import net.telrario.office.system.Findable;
import net.telrario.office.system.MainControl;
import net.telrario.officereader.AppConstants;
import net.telrario.officereader.OfficeApp;
import net.telrario.officereader.R;
import net.telrario.officereader.global.AdmobHelper;
import net.telrario.officereader.global.InAppBillingHelper;
import net.telrario.officereader.services.LocaleLangService;
import net.telrario.officereader.services.OptionService;
import net.telrario.officereader.services.RememberService;
import net.telrario.officereader.services.ShortcutService;
import net.telrario.officereader.ui.StorageAccessDialog;
import net.telrario.officereader.ui.SystemUIHelper;
import net.telrario.officereader.utils.ActivityResultFactory;
import net.telrario.officereader.utils.DialogTouchGuard;
import net.telrario.officereader.utils.DialogUtils;
import net.telrario.officereader.utils.TextHandleCleanup;

import unnamed.Api29WindowHelper;
import unnamed.AsyncTaskRunner;
import unnamed.BitmapSaveTask;
import unnamed.ContentInsetsListener;
import unnamed.CompatPermissions;
import unnamed.Dialog2;
import unnamed.EdgeToEdgeBackground;
import unnamed.ErrorLogger;
import unnamed.FileFlags;
import unnamed.HostActivity;
import unnamed.Log2;
import unnamed.LogEventTask;
import unnamed.MultiTaskHandler;
import unnamed.NightModeHelper;
import unnamed.ScionSession;
import unnamed.SizeFormatter;
import unnamed.StorageAccessCallback;
import unnamed.StringUtils2;
import unnamed.ThemeColors;
import unnamed.ToastHelper;
import unnamed.ViewInsetsHelper;

public class BaseActivity extends HostActivity {
    public static final int EXTRA_REVEAL_CENTER_PADDING = 40;
    /**
     * Static, so every activity in the process shares it. It is set to true in
     * onConfigurationChanged when a night-mode change arrives while the app uses its own fixed
     * theme rather than the system one.
     */
    public static boolean isThemeChangedInAppThemeFixed = false;
    public static int isThemeChangedInAppThemeValue = 0;
    @Nullable
    protected Context primaryBaseActivity;
    @NonNull
    public final AtomicBoolean bitmapSaveInProgress = new AtomicBoolean(false);
    @NonNull
    public final TextHandleCleanup textHandleCleanup = new TextHandleCleanup();
    /**
     * Restored from saved state in onCreate and written back in onSaveInstanceState. Every method
     * here that changes it keeps systemUiHidden as its negation.
     */
    public boolean systemUiVisible = true;
    public boolean systemUiHidden;
    /**
     * Night bits of the configuration uiMode, masked with UI_MODE_NIGHT_MASK.
     * onConfigurationChanged compares against this value to detect a dark-mode switch.
     */
    public int lastUiMode;
    @Nullable
    public androidx.appcompat.app.AlertDialog pendingDialog;
    @Nullable
    protected Dialog permissionAllDialog;
    /**
     * Incremented by each updatePurchaseState call.
     */
    protected int purchaseStateGeneration;
    protected Context mContext;
    public String mActivityName;
    protected OptionService optionService;
    protected RememberService rememberService;
    public Bundle savedInstanceState;
    /**
     * Request code used both when launching the volume access intent in
     * requestExtraStoragePermission and when matching its result in onActivityResult.
     */
    protected final int PERMISSION_SC_CARD_REQUEST_CODE = 13;
    public ActivityResultLauncher<String[]> permissionRequestLauncher;
    public ActivityResultLauncher<Intent> storageAccessLauncher;
    /**
     * Set by finishPermissionRequest so that onPermissionAccepted does not run twice on the
     * all-files access path. It is cleared when the access dialog is about to be shown again.
     */
    public boolean permissionRequestPending;

    /**
     * Once true, askPermissionWithPreparedDocumentAccess and finishPermissionRequest no longer
     * call onPermissionAccepted.
     */
    public boolean permissionAccepted;
    @Nullable
    public EdgeToEdgeBackground edgeToEdgeInsets;

    /**
     * Hook called when storage access is granted or not needed. The default does nothing; it
     * receives the bundle kept in onCreate.
     */
    public void onPermissionAccepted(Bundle savedInstanceState) { }

    /**
     * Skipped for a finishing or destroyed activity. Otherwise each call bumps the generation
     * counter and passes the new value, with this activity, to the listener given to the
     * entitlement check; onResume calls this every time.
     */
    public void updatePurchaseState() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        int generation = ++purchaseStateGeneration;
        net.telrario.officereader.global.InAppBillingHelper.checkEntitlement(this,
                new PurchaseStateListener(this, generation));
    }

    /**
     * Reached through the purchase-state observer registered in onCreate. Invalidating the options
     * menu makes the framework rebuild it.
     */
    public void onPurchaseStateChanged(boolean purchased) {
        invalidateOptionsMenu();
    }

    /**
     * Expects the current layout to contain R.id.loading_layout. GONE rather than INVISIBLE means
     * the hidden view takes no layout space.
     */
    public void showLoadingView(boolean isShow) {
        if (isShow) {
            findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.loading_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Sets the binding's root as content, then makes the given toolbar the support action bar.
     */
    public void setContentView(ViewBinding viewBinding, Toolbar toolbar) {
        setContentView(viewBinding.getRoot());
        setSupportActionBar(toolbar);
    }

    public void setToolbarTitleEvent(Toolbar toolbar) {
        // Walks the children from last to first and attaches the long-click listener only to the
        // first TextView met, which is the last TextView child. A toolbar with no TextView child
        // gets no listener.
        for (int i = toolbar.getChildCount() - 1; i != -1; i--) {
            View child = toolbar.getChildAt(i);
            if (child instanceof TextView) {
                child.setOnLongClickListener(new ToolbarLongClickListener(this, toolbar));
                break;
            }
        }
    }

    public void setOfficeViewerProperties() {
        // Implement in subclasses
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Keeps the unwrapped context, while the activity itself runs on the context returned by
        // LocaleLangService.onAttach.
        this.primaryBaseActivity = newBase;
        super.attachBaseContext(new LocaleLangService(newBase).onAttach());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so that content is laid out behind the system bars from the
        // start; the insets listener set up below then supplies the padding.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        super.onCreate(savedInstanceState);
        // Masking keeps only the night bits. For example, a uiMode of 0x21 (normal type, night
        // yes) becomes 0x20, which is UI_MODE_NIGHT_YES.
        lastUiMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        DialogTouchGuard.registerFragmentDialogs(getSupportFragmentManager());
        // On a fresh start the field keeps its default of true. On restore, a missing key reads as
        // false.
        if (savedInstanceState != null) {
            systemUiVisible = savedInstanceState.getBoolean("system_ui_visible", false);
        }
        systemUiHidden = !systemUiVisible;
        Paper.init(this);
        this.savedInstanceState = savedInstanceState;
        mContext = this;
        optionService = new OptionService(mContext);
        // The observation is tied to this activity, and changes are routed to
        // onPurchaseStateChanged.
        optionService.observePurchaseState(this, this::onPurchaseStateChanged);
        rememberService = new RememberService(mContext);
        mActivityName = getClass().getSimpleName();
        // Both launchers are registered during onCreate, because the activity result API requires
        // registration before the activity is started.
        permissionRequestLauncher = ActivityResultFactory.registerRequestMultiplePermissions(this,
                new MultiTaskHandler(this, savedInstanceState, (byte) 0));
        storageAccessLauncher = ActivityResultFactory.registerStartActivityForResult(this,
                new StorageAccessCallback(this));
        // Insets are applied on top of the content view's original padding.
        View content = findViewById(android.R.id.content);
        int paddingLeft = content.getPaddingLeft();
        int paddingTop = content.getPaddingTop();
        int paddingRight = content.getPaddingRight();
        int paddingBottom = content.getPaddingBottom();
        ContentInsetsListener insetsListener = new ContentInsetsListener(this, paddingLeft, paddingTop,
                paddingRight, paddingBottom);
        ViewInsetsHelper.setOnApplyWindowInsetsListener(content, insetsListener);
        // Requests a new inset pass so the listener runs even if insets were already dispatched
        // before it was attached.
        content.requestApplyInsets();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Same key that onCreate reads back.
        outState.putBoolean("system_ui_visible", systemUiVisible);
        super.onSaveInstanceState(outState);
    }

    /**
     * Overridable hooks; by default system bar insets are applied to the content and keyboard
     * insets are not.
     */
    public boolean shouldApplySystemBarInsetsToContent() {
        return true;
    }

    public boolean shouldApplyImeInsetsToContent() {
        return false;
    }

    public boolean isBitmapFileSaveInProgress() {
        return bitmapSaveInProgress.get();
    }

    public void saveBitmapToFile(@Nullable Bitmap bitmapImage) {
        // compareAndSet lets only one caller move the flag from false to true, so a null bitmap,
        // or a second call while a save is running, does nothing. If starting the task throws, the
        // flag is cleared and the exception rethrown. After a successful start this method leaves
        // the flag set.
        if (bitmapImage != null && bitmapSaveInProgress.compareAndSet(false, true)) {
            try {
                AsyncTaskRunner.execute(new BitmapSaveTask(this, bitmapImage), null);
            } catch (RuntimeException exception) {
                bitmapSaveInProgress.set(false);
                throw exception;
            }
        }
    }

    /** Whether the system bars take this screen's surface colour (the home screen says yes). */
    public boolean shouldMatchSystemBarSurface() {
        return false;
    }

    public final void applyEdgeToEdgeInsets() {
        // The API 29 window helper is applied on every call. The background below is added at most
        // once, and only on API 35 and newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Api29WindowHelper.configure(getWindow());
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM || edgeToEdgeInsets != null) {
            return;
        }
        int backgroundColor = getColor(R.color.colorBackground);
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView())
                .setAppearanceLightStatusBars(ThemeColors.isLight(backgroundColor));
        View content = findViewById(android.R.id.content);
        edgeToEdgeInsets = new EdgeToEdgeBackground(content, backgroundColor);
        // Re-dispatches insets so the new background receives them at once.
        content.requestApplyInsets();
    }

    public boolean canOpenWithoutBroadStoragePermission() {
        return false;
    }

    /**
     * Subclasses that return true from canOpenWithoutBroadStoragePermission skip every prompt and
     * go straight to acceptance.
     */
    public void askPermission() {
        final boolean fastPath;

        if (isFinishing() || isDestroyed()) {
            return;
        }
        fastPath = canOpenWithoutBroadStoragePermission();
        askPermissionWithPreparedDocumentAccess(fastPath);
    }

    /**
     * There are three paths. Prepared access dismisses any dialogs and accepts at once. On Android
     * 11 and newer, all-files access is either already granted or requested through
     * StorageAccessDialog, with finish passed as its other callback. Older versions check runtime
     * permissions.
     */
    public final void askPermissionWithPreparedDocumentAccess(boolean documentAccessAlreadyPrepared) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (documentAccessAlreadyPrepared) {
            DialogUtils.dismiss(this.permissionAllDialog);
            this.permissionAllDialog = null;
            DialogUtils.dismiss(pendingDialog);
            pendingDialog = null;
            // The flag makes acceptance fire only once, even if this method is called again.
            if (!permissionAccepted) {
                permissionAccepted = true;
                onPermissionAccepted(savedInstanceState);
            }
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                DialogUtils.dismiss(this.permissionAllDialog);
                this.permissionAllDialog = null;
                finishPermissionRequest();
            } else {
                permissionRequestPending = false;
                // Reuses a dialog that is still showing instead of stacking another one.
                if (this.permissionAllDialog == null || !this.permissionAllDialog.isShowing()) {
                    this.permissionAllDialog = StorageAccessDialog.show(
                            this,
                            new StorageAccessCallback(this),
                            this::finish);
                }
            }
            return;
        }

        // The loop collects the permissions that are not yet granted. If none are missing and
        // acceptance has not happened, the hook runs and no request is made. Otherwise the
        // launcher receives the full AppConstants.PERMISSIONS array rather than only the missing
        // entries. For example, with two permissions of which one is granted, the list holds one
        // entry and the launch asks for both.
        if (AppConstants.PERMISSIONS != null && AppConstants.PERMISSIONS.length != 0) {

            ArrayList<String> list = new ArrayList<String>();

            int index = 0;
            int count = AppConstants.PERMISSIONS.length;

            while (true) {
                String[] missingPermissions;
                if (index >= count) {
                    if (!list.isEmpty()) {
                        String[] permissions = list.toArray(new String[0]);
                        missingPermissions = permissions;
                    } else {
                        missingPermissions = new String[0];
                    }

                    if (missingPermissions.length == 0) {
                        if (!this.permissionAccepted) {
                            this.onPermissionAccepted(this.savedInstanceState);
                        }
                        return;
                    }
                    break;
                }

                String permission = AppConstants.PERMISSIONS[index];
                if (CompatPermissions.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    list.add(permission);
                }

                ++index;
            }
        }

        permissionRequestLauncher.launch(AppConstants.PERMISSIONS, null);
    }

    /**
     * Used on the all-files access path. It returns early once accepted, while a request is
     * pending, or for a finishing activity, so the hook runs at most once until
     * permissionRequestPending is cleared again.
     */
    public final void finishPermissionRequest() {
        if (permissionAccepted || permissionRequestPending || isFinishing() || isDestroyed()) {
            return;
        }
        permissionRequestPending = true;
        onPermissionAccepted(savedInstanceState);
    }

    public void requestExtraStoragePermission() {
        requestExtraStoragePermission(null);
    }

    /**
     * Asks for a persisted tree grant on a storage volume. With a path, only documents on a
     * removable volume qualify, and the root is looked up by that volume's UUID; without a path,
     * the external storage root is used. Nothing is requested when the target lies outside that
     * root or an existing persisted write grant already covers it. The picker result arrives in
     * onActivityResult under PERMISSION_SC_CARD_REQUEST_CODE.
     */
    public void requestExtraStoragePermission(@Nullable String documentPath) {
        Context context = mContext;
        if (context == null) {
            return;
        }

        @Nullable String appStoragePath;
        if (StringUtils2.isNotEmpty(documentPath)) {
            @Nullable StorageManager storageManager = context.getSystemService(StorageManager.class);
            @Nullable StorageVolume storageVolume = storageManager == null ? null : storageManager.getStorageVolume(new File(documentPath));
            if (storageVolume == null || !storageVolume.isRemovable()) {
                return;
            }

            appStoragePath = SizeFormatter.getStoragePathByUuid(context, storageVolume.getUuid());
        } else {
            appStoragePath = SizeFormatter.getExternalStoragePath(context);
        }

        if (appStoragePath != null) {
            // An empty path makes the whole root the target.
            @Nullable String targetPath = StringUtils2.isEmpty(documentPath) ? appStoragePath : documentPath;
            if (!SizeFormatter.containsPath(appStoragePath, targetPath)) {
                return;
            }

            // Each persisted grant is converted back into a file path. A write grant whose path
            // contains the target means access already exists.
            for (UriPermission uriPermission : context.getContentResolver().getPersistedUriPermissions()) {
                if (uriPermission.isWritePermission() && SizeFormatter.containsPath(SizeFormatter.getPathFromUri(context, uriPermission.getUri()), targetPath)) {
                    return;
                }
            }

            // The volume is looked up again from the root path. Failures in the lookup or in
            // starting the intent are logged, not thrown.
            try {
                Context context2 = mContext;
                @Nullable StorageManager storageManager2 = context2.getSystemService(StorageManager.class);
                @Nullable StorageVolume storageVolume2 = null;
                if (storageManager2 != null) {
                    @Nullable String appStoragePath2 = appStoragePath;
                    if (!StringUtils2.isEmpty(appStoragePath2)) {
                        try {
                            storageVolume2 = storageManager2.getStorageVolume(new File(appStoragePath2));
                        } catch (Exception exception) {
                            ErrorLogger.log(exception);
                        }
                    }
                }
                if (storageVolume2 != null) {
                    final Intent intent;
                    // API 29 and newer use the document tree picker on the volume. Older versions
                    // use the volume access intent with a null directory, which asks for the whole
                    // volume.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        intent = storageVolume2.createOpenDocumentTreeIntent();
                    } else {
                        intent = storageVolume2.createAccessIntent(null);
                    }
                    this.startActivityForResult(intent, PERMISSION_SC_CARD_REQUEST_CODE);
                }
            } catch (Exception exception) {
                ErrorLogger.log(exception);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for the volume request is handled here; other results are
        // passed only to super.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == this.PERMISSION_SC_CARD_REQUEST_CODE && data != null) {
                try {
                    Uri uri = data.getData();
                    if (uri != null) {
                        grantUriPermission(this.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        // The persisted grant is limited to the flags the picker returned. For
                        // example, flags 0x43 mask to 3 and persist both read and write, while
                        // 0x01 persists read only; with neither bit set, nothing is persisted.
                        // Exceptions are logged.
                        int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        boolean canRead = (takeFlags & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0;
                        boolean canWrite = (takeFlags & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0;

                        if (canRead) {
                            if (canWrite) {
                                getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            } else {
                                getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }
                        } else if (canWrite) {
                            getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        }
            }
        } catch(Exception e){
                    ErrorLogger.log(e);
        }
    }
    }
}

    /**
     * Android 11 and newer ask the configuration directly. Older versions compare the masked night
     * bits with UI_MODE_NIGHT_YES.
     */
    public boolean isDarkMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return getResources().getConfiguration().isNightModeActive();
        } else {
            int nightModeFlags =
                    getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            return nightModeFlags == Configuration.UI_MODE_NIGHT_YES;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        textHandleCleanup.restore();
        DialogTouchGuard.restoreOwnedTextHandles(this);
        updatePurchaseState();
        // Handles the return from the all-files access settings screen. If access is now granted
        // while the dialog is still up, the dialog is closed and the request completes; errors are
        // logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager()
                && permissionAllDialog != null && permissionAllDialog.isShowing()) {
            try {
                permissionAllDialog.dismiss();
                permissionAllDialog = null;
                finishPermissionRequest();
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The new night bits are stored before the early return, so each later change is compared
        // against the latest mode.
        int mask = Configuration.UI_MODE_NIGHT_MASK;
        int uiMode = newConfig.uiMode & mask;
        boolean isDarkModeChanged = lastUiMode != uiMode;
        lastUiMode = uiMode;
        super.onConfigurationChanged(newConfig);
        if (!isDarkModeChanged) {
            return;
        }
        UiModeManager uiModeManager = (UiModeManager)getSystemService(Context.UI_MODE_SERVICE);
        uiModeManager.getNightMode();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            FileFlags.readNightMode(getResources().getConfiguration());
        }
        // When following the system theme, night mode value 2 is set and this activity is
        // recreated, along with its parent when one exists and this is not MainActivity. With a
        // fixed app theme, the static flag is set and the stored theme value is reapplied, with no
        // recreate here.
        if (optionService.isSystemTheme()) {
            NightModeHelper.setNightMode(2);
            if (!(this instanceof MainActivity)) {
                final Activity parentActivity = this.getParent();
                if (parentActivity != null) {
                    parentActivity.recreate();
                }
            }
            recreate();
        } else {
            isThemeChangedInAppThemeFixed = true;
            int theme = optionService.getTheme();
            NightModeHelper.setNightMode(theme);
        }
    }

    public void hideSystemUI() {
        systemUiHidden = true;
        systemUiVisible = false;
        SystemUIHelper.hide(this);
    }

    public void showSystemUI() {
        systemUiHidden = false;
        systemUiVisible = true;
        SystemUIHelper.show(this);
    }

    /**
     * The app bar and the system bars flip together based on the current systemUiVisible. For
     * example, while visible the app bar goes GONE and hideSystemUI runs. R.id.appbar may be
     * absent.
     */
    public void toggleSystemUI() {
        int visibility = systemUiVisible ? View.GONE : View.VISIBLE;
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        if (appBarLayout != null) {
            appBarLayout.setVisibility(visibility);
        }

        if (systemUiVisible) {
            hideSystemUI();
        } else {
            showSystemUI();
        }
    }

    /**
     * Same toggle, with each extra view set to the app bar's new visibility. A null array and null
     * entries are skipped.
     */
    public void toggleSystemUI(View... viewsToToggle) {
        int visibility = systemUiVisible ? View.GONE : View.VISIBLE;
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        if (appBarLayout != null) {
            appBarLayout.setVisibility(visibility);
        }

        if (viewsToToggle != null) {
            for (View view : viewsToToggle) {
                if (view != null) {
                    view.setVisibility(visibility);
                }
            }
        }

        if (systemUiVisible) {
            hideSystemUI();
        } else {
            showSystemUI();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Text handles are restored only when focus returns, undoing the pause done in onPause.
        if (!hasFocus) return;

        textHandleCleanup.restore();
        DialogTouchGuard.restoreOwnedTextHandles(this);
    }

    @Override
    public void onPause() {
        // Prepared with the current window before super.onPause runs.
        textHandleCleanup.prepare(getWindow());
        DialogTouchGuard.pauseOwnedTextHandles(this);
        super.onPause();
    }

    /**
     * Uses FragmentTransaction.add, so fragments already in the container stay. A zero container
     * id is reported and nothing is committed. The transaction goes on the back stack, named by
     * the tag, only when addToBackStack is true and the tag is non-empty. commitAllowingStateLoss
     * lets the call work even after state has been saved.
     */
    public void replaceFragment(Fragment fragment, int containerViewId, String fragmentTag, boolean addToBackStack) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        if (StringUtils2.isEmpty(fragmentTag)) {
            if (containerViewId == 0) {
                Log2.reportIllegalArgument("Must use non-zero containerViewId");
                return;
            }
            fragmentTransaction.add(containerViewId, fragment, null);
        } else {
            if (containerViewId == 0) {
                Log2.reportIllegalArgument("Must use non-zero containerViewId");
                return;
            }
            fragmentTransaction.add(containerViewId, fragment, fragmentTag);
        }

        if (addToBackStack) {
            if (StringUtils2.isNotEmpty(fragmentTag)) {
                if (!fragmentTransaction.isAddToBackStackAllowed()) {
                    Log2.reportIllegalState("This FragmentTransaction is not allowed to be added to the back stack.");
                    return;
                }
                fragmentTransaction.addToBackStack(fragmentTag);
            }
        }

        fragmentTransaction.commitAllowingStateLoss();
    }

    public Fragment findFragment(String fragmentTag) {
        return getSupportFragmentManager().findFragmentByTag(fragmentTag);
    }

    /**
     * A null control yields null.
     */
    public Findable getFind(MainControl mainControl) {
        if (mainControl == null) {
            return null;
        }
        return mainControl.getFind();
    }

    public void initAdmob() {
        // Ads are initialised only when WebView is supported and the options say ads should show.
        boolean isCheckAd = OfficeApp.isSupportWebView && optionService.needToShowAd();
        if (isCheckAd) {
            AdmobHelper.initAdmobAd(getApplicationContext());
        }
    }

    @Override
    public void onDestroy() {
        // The background is removed as a layout listener and reset to zero insets.
        if (edgeToEdgeInsets != null) {
            edgeToEdgeInsets.view.removeOnLayoutChangeListener(edgeToEdgeInsets);
            edgeToEdgeInsets.applyInsets(Insets.NONE);
        }

        textHandleCleanup.discard();
        // Dialogs are dismissed and their references dropped so they do not outlive the activity.
        DialogUtils.dismiss(pendingDialog);
        pendingDialog = null;
        DialogUtils.dismiss(permissionAllDialog);
        permissionAllDialog = null;
        primaryBaseActivity = null;

        super.onDestroy();
    }

    /**
     * Returns true only when an interstitial was ready and was shown. Any other case, including a
     * ready ad that fails to show, displays a not-loaded message and returns false. A finishing
     * activity, or one where ads are not needed, gets neither an ad nor a message. The open event
     * is logged before the show attempt.
     */
    public final boolean showCoffeeAd() {

        if (isFinishing() || isDestroyed() || !optionService.needToShowAd()) {
            return false;
        }

        boolean isAdReady = AdmobHelper.isInterstitialAdReady();
        if (isAdReady) {
            logEvent("APP_AD_OPEN");
            boolean adShowing = AdmobHelper.showInterstitialAd(this);
            if (adShowing) {
                return true;
            }
        }

        ToastHelper.showMessage(this, R.string.msg_ad_not_load);
        return false;
    }

    /**
     * Logs the named event with an empty parameter bundle by handing a LogEventTask to the
     * analytics instance's session.
     */
    public void logEvent(String eventName) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle params = new Bundle();
        ScionSession session = firebaseAnalytics.a;
        session.execute(new LogEventTask(session, null, null, null, eventName, params, false, true));
    }

    @Override
    public void onStop() {
        // Pending writes are flushed before super.onStop. The shortcut is refreshed afterwards,
        // using the application context, on every stop.
        if (rememberService != null) rememberService.flushPendingWrites();
        super.onStop();

        ShortcutService shortcutService = new ShortcutService(getApplicationContext());
        shortcutService.updateShortcut();
    }

}
