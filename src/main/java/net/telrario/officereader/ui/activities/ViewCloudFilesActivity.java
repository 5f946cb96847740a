/*
 * Shows a local document in an online viewer by uploading it to cloud storage and loading a viewer
 * URL into a WebView. On a fresh start, onCreate checks a one-time authorization for filePath. It
 * then uploads the file under a generated object name and attaches result and success listeners to
 * the upload. loadViewerUrl takes a viewer source URL, records it against the authorization,
 * stores it in fileUrl and loads it wrapped by buildViewerUrl; because fileUrl is saved in the
 * bundle, a recreated activity reloads that URL instead of uploading again. The remaining methods
 * keep the app bar, the navigation bar backdrop and the WebView margins in step while system UI is
 * shown or hidden.
 */
package net.telrario.officereader.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.google.android.material.appbar.AppBarLayout;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.telrario.officereader.R;
import net.telrario.officereader.databinding.ActivityViewCloudFilesBinding;
import net.telrario.officereader.executors.PrintWebViewExecutor;
import net.telrario.officereader.executors.ShareItemExecutor;
import net.telrario.officereader.global.CloudUploadIdentity;
import net.telrario.officereader.global.CloudViewerAuthorization;
import net.telrario.officereader.ui.ViewBindingFactory;

import unnamed.AppBarInsetsListener;
import unnamed.ViewerChromeClient;
import unnamed.StorageUriParser;
import unnamed.AppBarEndAction;
import unnamed.StorageBucketRef;
import unnamed.AppLogger;
import unnamed.UploadSuccessListener;
import unnamed.StorageService;
import unnamed.TaskExecutors;
import unnamed.StorageClient;
import unnamed.Objects2;
import unnamed.InsetsHelper;
import unnamed.DimenUtils;
import unnamed.WebViewScripts;
import unnamed.FileTypeChecks;
import unnamed.NameSanitizer;
import unnamed.MathUtils;
import unnamed.ActionConsumer;
import unnamed.CancellableTask;
import unnamed.StorageOptions;
import unnamed.TransferTask;
import com.google.firebase.storage.UploadTask;
import unnamed.LayoutChangeListener2;
import unnamed.SheetBarLayoutRunnable;
import unnamed.TaggedBridge;
import unnamed.ToastUtils;
import unnamed.WebViewPageClient;

public class ViewCloudFilesActivity extends BaseViewerActivity {

    /**
     * Stays null when onCreate finishes early after a failed authorization, which is why
     * isViewAlive and onDestroy check it.
     */
    public ActivityViewCloudFilesBinding binding;

    /**
     * Source URL accepted by loadViewerUrl, kept across recreation through onSaveInstanceState.
     */
    public String fileUrl;
    /**
     * Set only when the authorization check for filePath succeeds; both loadViewerUrl and the
     * upload step do nothing without it.
     */
    public boolean authorized;
    /**
     * Marks that the upload has started or a saved viewer was restored, so onCreate never starts a
     * second upload.
     */
    public boolean opened;
    public boolean active;
    public boolean destroyed;
    public boolean windowFocused;
    /**
     * Any task held here is cancelled and cleared in onDestroy.
     */
    public TransferTask transferTask;
    public int scrollState;
    public float lastScrollDelta;
    public long lastScrollTime;
    /**
     * Applied by applyWebViewMargins; a top margin of zero or less counts as not yet measured and
     * blocks the update.
     */
    public int webViewTopMargin;
    public int webViewLeftMargin;
    public int webViewRightMargin;
    /**
     * Used as the WebView bottom margin, the navigation backdrop height and the backdrop's hidden
     * translation.
     */
    public int navigationBarHeight;
    /**
     * Added to the action bar size only while the app bar has no measured height, see
     * getAppBarHiddenOffset.
     */
    public int extraTopOffset;
    public boolean visible;
    public long lastActionTime;

    public static Intent newIntent(Context context) {
        return new Intent(context, ViewCloudFilesActivity.class);
    }

    /**
     * True only while the own destroyed flag is unset, the platform reports the activity neither
     * finishing nor destroyed, and binding exists; view-touching methods check this first.
     */
    public final boolean isViewAlive() {
        return !destroyed && !isFinishing() && !isDestroyed() && binding != null;
    }

    public final boolean isUsable() {
        return isViewAlive();
    }

    /**
     * Returning false keeps system bar insets off the content; instead, the inset listener pads
     * the app bar and applyWebViewMargins places the WebView.
     */
    @Override
    public boolean shouldApplySystemBarInsetsToContent() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // filePath must be set before the authorization check below reads it.
        setFilePath(savedInstanceState);
        boolean localSourceAvailable = FileTypeChecks.isNonEmpty(filePath);

        if (localSourceAvailable) {
            String savedFileUrl = savedInstanceState == null ? null : savedInstanceState.getString("fileUrl");
            // On a fresh start, the authorization carried by the intent is consumed for this path.
            // On a recreated activity, restoreOpened checks that this path was already opened with
            // the saved URL; if so, that URL is reused and the upload is skipped.
            if (savedInstanceState == null) {
                authorized = CloudViewerAuthorization.consume(getIntent(), filePath);
            } else if (CloudViewerAuthorization.restoreOpened(getIntent(), filePath, savedFileUrl)) {
                authorized = true;
                opened = true;
                fileUrl = savedFileUrl;
            }
            // Without authorization, an error toast is shown and the activity finishes before
            // binding is created.
            if (!authorized) {
                Context context = mContext;
                String message = getString(R.string.err_msg_open_failed);
                if (context != null && message != null) {
                    ToastUtils.show(context, message, false, true);
                }
                finish();
                return;
            }
        }

        binding = ViewBindingFactory.getActivityViewCloudFilesBinding(this);

        AppBarLayout appBarLayout = binding.appbar.getRoot();
        applyEdgeToEdgeInsets();
        // The app bar's original padding is captured once, so the inset listener can add insets to
        // these values rather than to padding that already includes them.
        final int paddingLeft = appBarLayout.getPaddingLeft();
        final int paddingTop = appBarLayout.getPaddingTop();
        final int paddingRight = appBarLayout.getPaddingRight();
        final int paddingBottom = appBarLayout.getPaddingBottom();
        appBarLayout.addOnLayoutChangeListener(new LayoutChangeListener2((byte) 25, this));
        InsetsHelper.setOnApplyWindowInsetsListener(binding.getRoot(), new AppBarInsetsListener(this, appBarLayout, paddingLeft, paddingTop, paddingRight, paddingBottom));
        // Asks for a new inset dispatch so the listener runs even if insets were delivered before
        // it was set.
        binding.getRoot().requestApplyInsets();

        setActionBar(binding.appbar.toolbar, R.drawable.ic_back_arrow_24dp);

        binding.appbar.searchview.setDocumentViewerSearchEnabled(true);
        binding.appbar.searchview.setNavigationToolbar(binding.appbar.toolbar);
        binding.appbar.searchview.setHint(getString(R.string.md_search_hint));
        binding.webView.setFindListener((active, count, done) -> {
            if (done) binding.appbar.searchview.showResultPosition(count == 0 ? -1 : active, count);
        });
        binding.appbar.searchview.setOnQueryTextListener(new TaggedBridge((byte) 13, this));
        binding.appbar.searchview.setOnSearchViewListener(new SearchViewListener(this));

        getOnBackPressedDispatcher().addCallback(this, new ViewerBackPressedCallback(this, (byte) 0));

        WebViewScripts.applyDefaultSettings(binding.webView, null);
        // A wide viewport with overview mode and an initial scale of 0 lets the page open fitted
        // to the screen width.
        binding.webView.getSettings().setUseWideViewPort(true);
        binding.webView.getSettings().setLoadWithOverviewMode(true);
        binding.webView.setInitialScale(0);
        WebViewScripts.setWebViewClient(binding.webView, new WebViewPageClient(this, (byte) 0));

        binding.webView.setWebChromeClient(new ViewerChromeClient((byte) 0, this));
        setWebViewFocusHandler(binding.webView);
        binding.webView.setOnTouchListener(tapToggleListener());
        // Places the app bar for the current system UI state instantly, without animation.
        animateAppBarVisibility(systemUiVisible, false);
        if (systemUiVisible) {
            showSystemUI();
        } else {
            hideSystemUI();
        }

        registerActionConsumer(new ActionConsumer((byte) 16, this));

        // A restored viewer URL is loaded directly, so the upload below runs only on a fresh
        // start.
        if (FileTypeChecks.isNonEmpty(fileUrl)) {
            loadViewerUrl(fileUrl);
            return;
        }

        // With an empty path, only a toast is shown and the activity stays open on an empty
        // WebView.
        if (FileTypeChecks.isEmpty(filePath)) {
            Context context = mContext;
            String message = getString(R.string.err_msg_open_failed);
            if (context != null && message != null) {
                ToastUtils.show(context, message, false, true);
            }
            return;
        }

        // opened is set right after this check, so a repeated call can never start a second
        // upload.
        if (!authorized || opened || FileTypeChecks.isEmpty(filePath) || destroyed || isFinishing() || isDestroyed()) {
            return;
        }

        opened = true;
        StorageService storageService = StorageService.getInstance();
        storageService.ensureInitialized();
        StorageOptions options = storageService.options;
        String configuredBucket = options.storageBucket;
        StorageClient storageClient;
        // With no bucket configured, the default client is used. Otherwise the bucket is parsed as
        // a gs URI, and a parse failure logs the error and abandons the upload.
        if (configuredBucket == null) {
            storageClient = StorageClient.getInstance(storageService, null);
        } else {
            try {
                storageService.ensureInitialized();
                storageClient = StorageClient.getInstance(storageService, StorageUriParser.parse("gs://" + options.storageBucket));
            } catch (UnsupportedEncodingException e) {
                Log.e("FirebaseStorage", "Unable to parse bucket:".concat(configuredBucket), e);
                AppLogger.argumentError("The storage Uri could not be parsed.");
                return;
            }
        }
        String bucket = storageClient.bucketName;
        // An upload needs a bucket name; an empty one logs a state error and stops here.
        if (TextUtils.isEmpty(bucket)) {
            AppLogger.stateError("FirebaseApp was not initialized with a bucket name.");
            return;
        }

        // Root reference of the bucket; the encoded object name is appended to it below.
        final Uri file = new Uri.Builder().scheme("gs").authority(bucket).path("/").build();
        Objects2.requireNonNull(file, "uri must not be null");
        Objects2.checkArgument("The supplied bucketname does not match the storage bucket of the current instance.",
                TextUtils.isEmpty(bucket) || file.getAuthority().equalsIgnoreCase(bucket));

        final String authentication = CloudUploadIdentity.get(this);

        String timeStamp = new SimpleDateFormat("yyyy_MM_dd_HH_mm", Locale.ROOT).format(new Date());
        // The pattern yields 16 characters; keeping 15 and appending 0 rounds the minute down to
        // ten minutes, so a stamp ending in _37 becomes _30.
        timeStamp = timeStamp.substring(0, 15) + "0";
        final File upFile = new File(filePath);
        // The object name joins the time stamp, device maker, model, upload identity and file name
        // with underscores.
        String childName = MathUtils.newBuilder(timeStamp, "_")
                .append(Build.MANUFACTURER)
                .append("_")
                .append(Build.MODEL)
                .append("_")
                .append(authentication)
                .append("_")
                .append(upFile.getName())
                .toString();

        Objects2.checkArgument("childName cannot be null or empty", !TextUtils.isEmpty(childName));
        childName = NameSanitizer.sanitize(childName);

        String encodedPath;
        // Uri.encode also escapes slashes, so turning %2F back into / keeps any slash as a path
        // separator; for example, a/b encodes to a%2Fb and comes back as a/b.
        if (TextUtils.isEmpty(childName)) {
            encodedPath = "";
        } else {
            String encoded = Uri.encode(childName);
            Objects2.checkNotNull(encoded);
            encodedPath = encoded.replace("%2F", "/");
        }

        final StorageBucketRef childRef = new StorageBucketRef(file.buildUpon()
                .appendEncodedPath(encodedPath)
                .build(), storageClient);

        // 업로드 요청 생성
        UploadTask transferTask = childRef.createTask();
        this.transferTask = transferTask;
        // The result listener runs on the main thread; the success listener receives the child
        // reference and the local file.
        transferTask.addResultListener(TaskExecutors.MAIN_THREAD, task -> {
            // A refused upload leaves nothing to show.
            if (!task.isSuccessful() && !isFinishing() && !isDestroyed()) {
                ToastUtils.show(mContext, getString(R.string.err_msg_open_failed), false, true);
                finish();
            }
        });
        transferTask.addSuccessListener(new UploadSuccessListener(this, childRef, upFile));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.view_menu_cloud, menu);
        // Links the search item to the search view and shifts the reveal animation's centre left
        // by DimenUtils.toPixels(this, 40) pixels.
        MenuItem menuItem = menu.findItem(R.id.menu_search);
        if(FileTypeChecks.isNotNull(menuItem)) {
            binding.appbar.searchview.setMenuItem(menuItem);
            binding.appbar.searchview.getRevealAnimationCenter().x -= DimenUtils.toPixels(this, 40);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // searchview 활성 상태에서는 항목 선택 불가
        if(binding.appbar.searchview.searchOpen == true) {
            return true;
        }

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // When this activity is the task root, Up starts MainActivity so the user stays in the
            // app, and then finishes the activity.
            if(isTaskRoot()) {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
            } else {
                finish();
            }
            return true;
        } else if( id == R.id.menu_share) {
            ShareItemExecutor.newInstance(mContext, filePath).execute();
            return true;
        } else if( id == R.id.menu_print) {
            PrintWebViewExecutor.newInstance(primaryBaseActivity, binding.webView, filePath).execute();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Clearing visibility, focus and scroll tracking keeps a stale scroll delta or time from
        // carrying into the first gesture after resuming.
        visible = false;
        windowFocused = false;
        resetScrollState();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // destroyed is set first, so isViewAlive already fails for anything running during
        // teardown.
        destroyed = true;
        active = false;

        CancellableTask taskToCancel = transferTask;
        transferTask = null;
        if (taskToCancel != null) {
            taskToCancel.cancel(true);
        }
        // Authorization is revoked only on a real exit. On a configuration change it is kept, so
        // the recreated activity's restoreOpened check can succeed.
        if (!isChangingConfigurations()) {
            CloudViewerAuthorization.revoke(getIntent(), filePath);
        }
        // binding is null when onCreate finished early after a failed authorization.
        WebViewScripts.release(binding != null ? binding.webView : null, false);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saving fileUrl is what lets onCreate reload the viewer instead of uploading again.
        outState.putString("fileUrl", fileUrl);
        super.onSaveInstanceState(outState);
    }

    /**
     * Does nothing when the view is gone, the activity is unauthorized, or
     * CloudViewerAuthorization refuses to record this URL for the path. Only after that is fileUrl
     * stored and the wrapped URL loaded.
     */
    public final void loadViewerUrl(String viewerUrl) {
        if (!isViewAlive() || !authorized) {
            return;
        }
        if (!CloudViewerAuthorization.recordOpened(getIntent(), filePath, viewerUrl)) {
            return;
        }
        this.fileUrl = viewerUrl;
        String ung = buildViewerUrl(viewerUrl, false);
        WebViewScripts.load(binding.webView, ung);
    }

    /**
     * Builds the online document viewer address: chrome=false always, embedded=true only for the
     * older viewer, then url. appendQueryParameter percent-encodes the value, so a source URL
     * containing its own ? and & stays a single parameter; loadViewerUrl always passes false.
     */
    public static String buildViewerUrl(String viewerUrl, boolean newViewer) {
        Uri.Builder urlBuilder = Uri.parse(newViewer ? "https://docs.google.com/viewerng/viewer" : "https://docs.google.com/viewer")
                .buildUpon()
                .appendQueryParameter("chrome", "false");
        if (!newViewer) {
            urlBuilder.appendQueryParameter("embedded", "true");
        }
        return urlBuilder
                .appendQueryParameter("url", viewerUrl)
                .build()
                .toString();
    }

    private static final int SCROLL_STATE_UNKNOWN = 0;


    /**
     * Zero values put scroll tracking back to its starting state.
     */
    public final void resetScrollState() {
        lastScrollDelta = 0f;
        scrollState = SCROLL_STATE_UNKNOWN;
        lastScrollTime = 0L;
    }

    /**
     * Copies the stored margins onto the WebView's layout params, taking the bottom margin from
     * navigationBarHeight. It returns early when the view is gone or detached, the top margin is
     * unknown, or nothing changed, which avoids needless relayouts.
     */
    public final void applyWebViewMargins() {
        if (!isViewAlive() || !WebViewScripts.isAttached(binding.webView)) {
            return;
        }
        if (webViewTopMargin <= 0) {
            return;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) binding.webView.getLayoutParams();
        if (params.topMargin == webViewTopMargin
                && params.bottomMargin == navigationBarHeight
                && params.leftMargin == webViewLeftMargin
                && params.rightMargin == webViewRightMargin) {
            return;
        }
        params.topMargin = webViewTopMargin;
        params.bottomMargin = navigationBarHeight;
        params.leftMargin = webViewLeftMargin;
        params.rightMargin = webViewRightMargin;
        binding.webView.setLayoutParams(params);
    }

    /**
     * Keeps the backdrop height equal to navigationBarHeight and shows the backdrop only when
     * asked and when that height is above zero.
     */
    public final void updateNavigationBarBackground(boolean showNavigationBarBackground) {
        View navigationBarBackground = binding.cloudFilesNavigationBarBackground;
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) navigationBarBackground.getLayoutParams();
        if (params.height != navigationBarHeight) {
            params.height = navigationBarHeight;
            navigationBarBackground.setLayoutParams(params);
        }
        navigationBarBackground.setVisibility(showNavigationBarBackground && navigationBarHeight > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Uses the measured height when there is one. Before layout it falls back to the theme's
     * action bar size plus extraTopOffset; with a 168 px action bar and an offset of 72 it returns
     * -240.
     */
    public final float getAppBarHiddenOffset(AppBarLayout appBarLayout) {
        int height = appBarLayout.getHeight();
        if (height <= 0) {
            TypedValue typedValue = new TypedValue();
            if (getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
                height = TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
            }
            height += extraTopOffset;
        }
        return -height;
    }

    /**
     * Shows or hides the app bar and the navigation backdrop together. Without animation, the end
     * state is set at once. With animation, showing slides in from the hidden offset over 240 ms
     * and hiding slides out over 200 ms.
     */
    public final void animateAppBarVisibility(boolean visible, boolean animate) {
        AppBarLayout appBarLayout = binding.appbar.getRoot();
        View navigationBarBackground = binding.cloudFilesNavigationBarBackground;
        // Running animations are cancelled first so a new request is not overridden; a cancelled
        // animation does not run its end action.
        appBarLayout.animate().cancel();
        navigationBarBackground.animate().cancel();
        applyWebViewMargins();

        if (!animate) {
            appBarLayout.setAlpha(visible ? 1f : 0f);
            appBarLayout.setTranslationY(visible ? 0f : getAppBarHiddenOffset(appBarLayout));
            appBarLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            updateNavigationBarBackground(visible);
            navigationBarBackground.setTranslationY(visible ? 0f : navigationBarHeight);
            return;
        }

        if (visible) {
            // The bar is made visible at alpha 0 at its hidden offset, so the slide-in always
            // starts off screen.
            appBarLayout.setVisibility(View.VISIBLE);
            appBarLayout.setAlpha(0f);
            appBarLayout.setTranslationY(getAppBarHiddenOffset(appBarLayout));
            appBarLayout.animate()
                    .alpha(1f)
                    .translationY(0f)
                    .setDuration(240L)
                    .setInterpolator(new DecelerateInterpolator())
                    .start();
            updateNavigationBarBackground(true);
            navigationBarBackground.setTranslationY(navigationBarHeight);
            navigationBarBackground.animate()
                    .translationY(0f)
                    .setDuration(240L)
                    .setInterpolator(new DecelerateInterpolator())
                    .start();
        } else {
            // The backdrop stays visible while it slides out; what happens at the end is left to
            // the end actions.
            updateNavigationBarBackground(true);
            appBarLayout.animate()
                    .alpha(0f)
                    .translationY(getAppBarHiddenOffset(appBarLayout))
                    .setDuration(200L)
                    .setInterpolator(new AccelerateInterpolator())
                    .withEndAction(new AppBarEndAction(this, appBarLayout, (byte) 0))
                    .start();
            navigationBarBackground.animate()
                    .translationY(navigationBarHeight)
                    .setDuration(200L)
                    .setInterpolator(new AccelerateInterpolator())
                    .withEndAction(new SheetBarLayoutRunnable(this, navigationBarBackground, (byte) 10))
                    .start();
        }
    }
}
