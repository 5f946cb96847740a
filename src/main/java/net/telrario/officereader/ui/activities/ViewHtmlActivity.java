/*
 * Shows an HTML document in a WebView, with a hideable app bar and bottom button bar, in-page
 * search, font size and line spacing options, night mode, conversion and printing, and a hand-off
 * to the HTML editor. onCreate builds the views, insets, WebView settings and listeners and then
 * asks for permission. onPermissionAccepted chooses the document source (the current path, a
 * "filePath" extra, an http(s) download or a content URI) and ends in reload. loadDocument cancels
 * the previous load's work, starts a new numbered load, and either probes the file type or
 * resolves the HTML and its resources. conversionReady, set through setConversionEnabled, controls
 * the convert and print buttons and the reading options, and the editor return position is kept
 * across recreation through the saved-instance bundle.
 */
package net.telrario.officereader.ui.activities;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.WeakHashMap;

import net.telrario.common.views.NestedScrollWebView;
import net.telrario.officereader.R;
import net.telrario.officereader.databinding.ActivityViewHtmlBinding;
import net.telrario.officereader.executors.CreateShortcutExecutor;
import net.telrario.officereader.executors.DeleteItemExecutor;
import net.telrario.officereader.executors.ShareItemExecutor;
import net.telrario.officereader.executors.ShowFileInfoExecutor;
import net.telrario.officereader.executors.StarItemQuickAddExecutor;
import net.telrario.officereader.executors.StarItemQuickRemoveExecutor;
import net.telrario.officereader.global.ContentPathFinder;
import net.telrario.officereader.model.DocItem;
import net.telrario.officereader.services.FavoritesService;
import net.telrario.officereader.services.MarkdownReadingPreferences;
import net.telrario.officereader.tasks.FileTypeProbe;
import net.telrario.officereader.ui.ConvertFormatDialog;
import net.telrario.officereader.ui.ViewBindingFactory;
import net.telrario.officereader.ui.activities.edit.EditHtmlActivity;
import net.telrario.officereader.ui.fragments.MarkdownReadingDialogFragment;
import net.telrario.officereader.utils.AppStoredCopyPolicy;
import net.telrario.officereader.utils.HtmlReadingStyle;

import org.json.JSONObject;

import unnamed.ViewHtmlCallback;
import unnamed.InsetPaddingListener;
import unnamed.DialogHandle;
import unnamed.MultiTypeCallback;
import unnamed.DispatchingIntConsumer;
import unnamed.FeatureFlags;
import unnamed.Cancellable;
import unnamed.DocumentSource;
import unnamed.HtmlResourceResolver;
import unnamed.CodeUtils;
import unnamed.TaskRunnable;
import unnamed.TaggedHolder;
import unnamed.LifecycleState;
import unnamed.ViewCompatHelper;
import unnamed.StringUtils2;
import unnamed.AppUtils;
import unnamed.FindResultListener;
import unnamed.MessageSnackbar;
import unnamed.DensityUtils;
import unnamed.TaggedValueHolder;
import unnamed.DispatchingConsumer;
import unnamed.WebViewHelper;
import unnamed.SwitchConsumer;
import unnamed.ScriptCallback;
import unnamed.DispatchRunnable5;
import unnamed.DarkModeHelper;
import unnamed.FormatSniffer;
import unnamed.ActivityResultContract;
import androidx.activity.EdgeToEdge;
import androidx.activity.result.ActivityResultLauncher;
import unnamed.LifecycleRegistry;
import unnamed.DocumentListener;
import unnamed.ReadingDisplayState;
import unnamed.CancelSignal3;

public class ViewHtmlActivity extends BaseViewerActivity implements MarkdownReadingDialogFragment.Host {
	/**
	 * A 4x5 ColorMatrix that turns each RGB channel c into 255 - c and leaves alpha alone, so
	 * white (255,255,255) becomes black and a channel of 18 becomes 237.
	 */
	public static final float[] NIGHT_MODE_INVERT_MATRIX = new float[] {
			-1f, 0f, 0f, 0f, 255f,
			0f, -1f, 0f, 0f, 255f,
			0f, 0f, -1f, 0f, 255f,
			0f, 0f, 0f, 1f, 0f
	};
	/**
	 * Created in onCreate. Most methods check it and WebViewHelper.isAlive(binding.webView) before
	 * they touch the WebView.
	 */
	public ActivityViewHtmlBinding binding;

	/**
	 * Replaced on every loadDocument call with a listener built from that load's generation
	 * number.
	 */
	public DocumentListener loadCallback;
	/**
	 * Both launchers are registered unconditionally in onCreate, because the Activity Result API
	 * only accepts registrations made before the activity is started.
	 */
	public ActivityResultLauncher editorLauncher;
	public ActivityResultLauncher pageLauncher;
	/**
	 * Null until onCreateOptionsMenu runs, so updateEditMenuItem has to tolerate a missing menu.
	 */
	public Menu optionsMenu;
	public MarkdownReadingPreferences readingPreferences;
	/**
	 * Kept so showConvertDialog can refuse to open a second dialog while this one is showing.
	 */
	public DialogHandle convertDialog;

	/**
	 * The three load-related tasks are cancelled at the start of each loadDocument call and again
	 * in onDestroy.
	 */
	public LoadTextTask thumbnailTask;
	public Cancellable fileLoadTask;
	public FileTypeProbe fileTypeProbeTask;
	public MessageSnackbar snackbar;

	public String unusedText;
	/**
	 * Pre-incremented for every load, so each load gets a larger number than the one before. That
	 * number is handed to its listener and load callbacks.
	 */
	public int loadGeneration;
	/**
	 * retryThumbnail stops once this reaches 2, so at most two retries are scheduled through it.
	 */
	public int thumbnailRetryCount;
	public boolean htmlResumed;
	public boolean readyForOptions;
	/**
	 * True from the moment scheduleThumbnail posts its runnable. While it is true, further
	 * scheduleThumbnail calls return without posting. onDestroy clears it.
	 */
	public boolean thumbnailScheduled;
	/**
	 * Set in onDestroy and checked by scheduleThumbnail and retryThumbnail, so work that is still
	 * queued cannot schedule more thumbnail work afterwards.
	 */
	public boolean destroyed;
	public boolean contentLoaded;
	/**
	 * Only setConversionEnabled and onDestroy write this. It decides whether the convert dialog
	 * can open and what isReadingDisplayOptionsReady reports.
	 */
	public boolean conversionReady;
	public DocumentSource resolvedContent;
	/**
	 * The returnPath and returnScroll/Scale fields record the file and WebView position when the
	 * editor is launched. onSaveInstanceState writes them under the "html.editor.return.*" keys so
	 * they survive recreation.
	 */
	public String returnPath;
	public int returnScrollX;
	public int returnScrollY;
	public float returnScale;
	public boolean restoreReturnState;
	/**
	 * resetPendingState clears pendingScrollX, pendingScale and pendingTimestamp. scriptPending is
	 * passed along with every runOnWebView request.
	 */
	public boolean scriptPending;
	public long pendingTimestamp;
	public long pendingDuration;
	public float pendingScale;
	public int pendingScrollX;
	/**
	 * The text shown by showSelectFolderSnackbar. Each loadDocument call sets it back to the
	 * default resource.
	 */
	public int missingResourcesMessageRes = R.string.html_resources_missing;
	/**
	 * Used as the WebView's hardware layer paint in night mode. Its color filter, built in the
	 * constructor, inverts every pixel the layer draws.
	 */
	public final Paint invertPaint = new Paint();
	/**
	 * Runs the delayed thumbnail runnable on the main thread. onDestroy removes it from here.
	 */
	public final Handler htmlHandler = new Handler(Looper.getMainLooper());
	/**
	 * Its value is treated as a WeakHashMap and emptied in onDestroy.
	 */
	public final TaggedHolder scriptRunner;
	public final ReadingDisplayState readingDisplayState;
	public ReaderDispatchTask pendingRunnable;
	/**
	 * Posted to the WebView by updateWebViewLayout and removed again in onDestroy.
	 */
	public final ViewHtmlCallback layoutUpdateRunnable;
	/**
	 * Added to the theme's action bar size whenever the app bar has not been measured yet.
	 */
	public int actionBarFallbackHeight;
	/**
	 * Used as the bottom bar's margin, the navigation bar background's height, and part of the
	 * bottom bar's hidden offset. Zero hides the background view.
	 */
	public int navigationBarHeight;

	/**
	 * Only objects that need no Context are created here. The inversion filter is fixed once from
	 * NIGHT_MODE_INVERT_MATRIX.
	 */
	public ViewHtmlActivity() {
		invertPaint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(NIGHT_MODE_INVERT_MATRIX)));
		scriptRunner = new TaggedHolder((byte) 24);
		readingDisplayState = new ReadingDisplayState();
		layoutUpdateRunnable = new ViewHtmlCallback(this, (byte) 0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setFilePath(savedInstanceState);
		// Restores the editor return state written by onSaveInstanceState. A fresh launch keeps
		// the field defaults.
		if (savedInstanceState != null) {
			returnPath = savedInstanceState.getString("html.editor.return.path");
			returnScrollX = savedInstanceState.getInt("html.editor.return.x");
			returnScrollY = savedInstanceState.getInt("html.editor.return.y");
			returnScale = savedInstanceState.getFloat("html.editor.return.scale");
			restoreReturnState = savedInstanceState.getBoolean("html.editor.return.restore");
		}
		editorLauncher = registerForActivityResult(
				new ActivityResultContract((byte) 4),
				new HtmlActivityResultHandler(this));
		pageLauncher = registerForActivityResult(
				new ActivityResultContract((byte) 4),
				new MultiTypeCallback((byte) 10, this));
		// The binding must exist before setConversionEnabled, because that call enables or
		// disables the convert and print buttons.
		binding = ViewBindingFactory.getActivityViewHtmlBinding(this);
		readingPreferences = MarkdownReadingPreferences.forHtml(this);
		// Conversion starts disabled and stays so until a load enables it.
		setConversionEnabled(false);

		final AppBarLayout appBarLayout = binding.appbar.getRoot();
		final View bottomButtonsContainer = binding.bottomButtons.buttonsContainer;
		EdgeToEdge.enable(this);

		// The app bar and bottom bar paddings are read once here, before any insets are
		// dispatched, and handed to the inset listener as their original values.
		final int appBarLeftPadding = appBarLayout.getPaddingLeft();
		final int appBarTopPadding = appBarLayout.getPaddingTop();
		final int appBarRightPadding = appBarLayout.getPaddingRight();
		final int appBarBottomPadding = appBarLayout.getPaddingBottom();
		final int bottomButtonsLeftPadding = bottomButtonsContainer.getPaddingLeft();
		final int bottomButtonsTopPadding = bottomButtonsContainer.getPaddingTop();
		final int bottomButtonsRightPadding = bottomButtonsContainer.getPaddingRight();
		final int bottomButtonsBottomPadding = bottomButtonsContainer.getPaddingBottom();

		ViewCompatHelper.setOnApplyInsets(binding.getRoot(), new InsetPaddingListener(
				this,
				appBarLayout,
				appBarLeftPadding,
				appBarTopPadding,
				appBarRightPadding,
				appBarBottomPadding,
				bottomButtonsContainer,
				bottomButtonsLeftPadding,
				bottomButtonsTopPadding,
				bottomButtonsRightPadding,
				bottomButtonsBottomPadding,
				(byte) 0));
		// Asks for a fresh inset dispatch so the listener just installed runs without waiting for
		// the next system change.
		binding.getRoot().requestApplyInsets();

		binding.bottomButtons.buttonsContainer.setBackgroundColor(
				getColor(R.color.colorBackground));

		setActionBar(binding.appbar.toolbar, R.drawable.ic_back_arrow_24dp);

		binding.appbar.searchview.setCompactDocumentSearchEnabled(true);
		binding.appbar.searchview.setRefinedSeparatedDocumentSearchEnabled(true);
		binding.appbar.searchview.setNavigationToolbar(binding.appbar.toolbar);
		binding.appbar.searchview.setHint(getString(R.string.md_search_hint));
		// Find-in-page matches reported by the WebView go to this listener, while query changes
		// from the search view go to the listeners set below.
		binding.webView.setFindListener(new FindResultListener(this, (byte) 5));
		binding.appbar.searchview.setOnQueryTextListener(new TaggedValueHolder((byte) 20, this));
		binding.appbar.searchview.setOnSearchViewListener(new HtmlSearchViewListener(this));
		setWebViewFocusHandler(binding.webView);

		WebViewHelper.configureWebView(binding.webView, new ViewerWebViewClient(this, (byte) 1));
		WebViewHelper.applyForceDark(mContext, binding.webView);
		// This runs after configureWebView, so whatever that helper sets for file access is
		// replaced by false.
		binding.webView.getSettings().setAllowFileAccess(false);

		WebSettings settings = binding.webView.getSettings();
		String ua = settings.getUserAgentString();

		// Removes the "; wv" token that Android WebView adds to its user agent string, so pages
		// receive a plain mobile browser user agent.
		settings.setUserAgentString(ua.replace("; wv", ""));

		// The touch listener is attached only when the WebView is alive.
		if (binding != null && WebViewHelper.isAlive(binding.webView)) {
			NestedScrollWebView touchWebView = binding.webView;
			touchWebView.setOnTouchListener(new TouchGestureListener(this, touchWebView, (byte) 6));
		}

		binding.webView.setWebChromeClient(new ViewerChromeClient(this, (byte) 2));
		binding.webView.setOnScrollChangeListener(new HtmlScrollChangeListener(this));
		registerReadingDisplayOptions(6);

		getOnBackPressedDispatcher().addCallback(this, new ViewerBackPressedCallback(this, (byte) 6));

		// Applies the starting bar state without animation before the system UI is shown or hidden
		// to match it.
		setSystemBarsVisible(systemUiVisible, false);

		if (systemUiVisible) {
			showSystemUI();
		} else {
			hideSystemUI();
		}

		initAdmob();
		// Comes last. Loading continues in onPermissionAccepted once permission is granted.
		askPermission();
	}

	@Override
	public void onPermissionAccepted(Bundle bundle) {
		// Sources are tried in this order: a path already known, the "filePath" extra (ignored for
		// ACTION_SEND), a download for http or https VIEW intents, and finally resolution of the
		// intent's content URI.
		if (StringUtils2.isNotBlank(filePath)) {
			reload();
			return;
		}

		Intent intent = getIntent();
		String action = intent.getAction();
		Uri intentFileUri = ContentPathFinder.getIntentFileUri(intent);
		if (!Intent.ACTION_SEND.equals(action)) {
			filePath = intent.getStringExtra("filePath");
		}

		// Only a VIEW intent with no usable path and an http or https scheme is downloaded. Any
		// other scheme falls through to content resolution.
		if (StringUtils2.isBlank(filePath) && Intent.ACTION_VIEW.equals(action)) {
			String scheme = intent.getScheme();
			if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
				downloadRemoteDocument(intent.getData(), new HtmlActivityResultHandler(this));
				return;
			}
		}

		if (StringUtils2.isNotBlank(filePath)) {
			reload();
			return;
		}

		resolveContentFileAsync(intentFileUri, intent.getType(), new ViewHtmlCallback(this, (byte) 1));
	}

	/**
	 * Shows or hides the app bar, bottom buttons and navigation bar background, either at once or
	 * with slide animations (240 ms when showing, 200 ms when hiding).
	 */
	public final void setSystemBarsVisible(boolean visible, boolean animate) {
		final AppBarLayout appBarLayout = binding.appbar.getRoot();
		final View bottomButtonsContainer = binding.bottomButtons.buttonsContainer;
		final View navigationBarBackground = binding.htmlNavigationBarBackground;

		// Running animations are cancelled first, so a new show or hide does not fight one that is
		// half finished.
		appBarLayout.animate().cancel();
		bottomButtonsContainer.animate().cancel();
		navigationBarBackground.animate().cancel();

		// The no-animation path puts every view straight into its final state. For example, a 168
		// px app bar ends at translationY -168 and GONE when hidden.
		if (!animate) {
			applyButtonsBottomMargin(visible);
			appBarLayout.setAlpha(visible ? 1f : 0f);
			appBarLayout.setTranslationY(visible ? 0f : getAppBarHiddenOffset(appBarLayout));
			appBarLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
			updateNavigationBarHeight(visible);
			// The bottom bar keeps full alpha in every branch. It slides off below the screen
			// instead of fading.
			bottomButtonsContainer.setAlpha(1f);
			bottomButtonsContainer.setTranslationY(visible ? 0f : getViewBottomOffset(bottomButtonsContainer));
			bottomButtonsContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
			navigationBarBackground.setAlpha(1f);
			navigationBarBackground.setTranslationY(visible ? 0f : navigationBarHeight);
			return;
		}

		if (visible) {
			// Only views that are not yet visible are first moved to their hidden offset, so they
			// slide up from below. Views already visible animate from where they are.
			boolean needToShowBottomBar = bottomButtonsContainer.getVisibility() != View.VISIBLE;
			boolean needToShowNavigationBar = navigationBarBackground.getVisibility() != View.VISIBLE;

			// The bottom margin is set before the slide starts, so the animation ends at the
			// position above the navigation bar.
			applyButtonsBottomMargin(true);

			appBarLayout.setVisibility(View.VISIBLE);
			appBarLayout.setAlpha(0f);
			appBarLayout.setTranslationY(getAppBarHiddenOffset(appBarLayout));
			appBarLayout.animate()
					.alpha(1f)
					.translationY(0f)
					.setDuration(240L)
					.setInterpolator(new DecelerateInterpolator())
					.start();

			updateNavigationBarHeight(true);

			if (needToShowBottomBar) {
				bottomButtonsContainer.setTranslationY(getViewBottomOffset(bottomButtonsContainer));
				bottomButtonsContainer.setAlpha(1f);
				bottomButtonsContainer.setVisibility(View.VISIBLE);
			}

			if (needToShowNavigationBar) {
				navigationBarBackground.setTranslationY(navigationBarHeight);
				navigationBarBackground.setAlpha(1f);
			}

			bottomButtonsContainer.animate()
					.alpha(1f)
					.translationY(0f)
					.setDuration(240L)
					.setInterpolator(new DecelerateInterpolator())
					.start();

			navigationBarBackground.animate()
					.alpha(1f)
					.translationY(0f)
					.setDuration(240L)
					.setInterpolator(new DecelerateInterpolator())
					.start();
			return;
		}

		// Hide path: the app bar fades and slides up by its height with acceleration. The end
		// action receives the app bar once the animation finishes.
		appBarLayout.animate()
				.alpha(0f)
				.translationY(getAppBarHiddenOffset(appBarLayout))
				.setDuration(200L)
				.setInterpolator(new AccelerateInterpolator())
				.withEndAction(new DispatchRunnable5(this, appBarLayout, (byte) 12))
				.start();

		// The navigation bar background is kept visible here, so it can be seen sliding out. The
		// bottom bar's end action receives both views.
		updateNavigationBarHeight(true);

		bottomButtonsContainer.animate()
				.alpha(1f)
				.translationY(getViewBottomOffset(bottomButtonsContainer))
				.setDuration(200L)
				.setInterpolator(new AccelerateInterpolator())
				.withEndAction(new TaskRunnable(this, bottomButtonsContainer, navigationBarBackground, (byte) 14))
				.start();

		navigationBarBackground.animate()
				.alpha(1f)
				.translationY(navigationBarHeight)
				.setDuration(200L)
				.setInterpolator(new AccelerateInterpolator())
				.start();
	}

	/**
	 * True only when the activity is not finishing or destroyed, has a non-blank path, has not
	 * saved its state, and is at least RESUMED.
	 */
	public final boolean isActivityReady() {
		if (isFinishing() || isDestroyed() || !StringUtils2.isNotBlank(filePath)) {
			return false;
		}
		// Once state is saved, fragment transactions and dialogs would fail, so every user action
		// that checks this is refused.
		if (getSupportFragmentManager().isStateSaved()) {
			return false;
		}
		return ((LifecycleRegistry) getLifecycle()).state.isAtLeast(LifecycleState.RESUMED);
	}

	/**
	 * Keeps the edit menu item, tablet footer action and reading options in step with the flag.
	 * The convert and print buttons are dimmed to 45% alpha when disabled.
	 */
	public final void setConversionEnabled(boolean enabled) {
		conversionReady = enabled;
		updateEditMenuItem();
		refreshTabletFooterAction();
		refreshReadingDisplayOptions();
		binding.bottomButtons.convertButton.setEnabled(enabled);
		binding.bottomButtons.convertButton.setAlpha(enabled ? 1f : 0.45f);
		binding.bottomButtons.printButton.setEnabled(enabled);
		binding.bottomButtons.printButton.setAlpha(enabled ? 1f : 0.45f);
	}

	/**
	 * The edit item is both visible and enabled only for .html, .htm and .xhtml paths. The icon
	 * alpha of 97 of 255 dims it when disabled. mutate() keeps that alpha change off other users
	 * of the shared drawable.
	 */
	public final void updateEditMenuItem() {
		if (optionsMenu != null) {
			MenuItem editHtmlMenuItem = optionsMenu.findItem(R.id.menu_edit_html);
			if (editHtmlMenuItem != null) {
				editHtmlMenuItem.setVisible(isHtmlFile(filePath));
				boolean enabled = isHtmlFile(filePath);

				editHtmlMenuItem.setEnabled(enabled);
				if (editHtmlMenuItem.getIcon() != null) {
					editHtmlMenuItem.getIcon().mutate().setAlpha(enabled ? 255 : 97);
				}
			}
		}
	}

	/**
	 * A case-insensitive suffix check, so "Index.HTM" matches, "page.html.bak" does not, and null
	 * returns false. Locale.ROOT keeps the lowercasing the same under every device locale.
	 */
	public static boolean isHtmlFile(String path) {
		if (path == null) {
			return false;
		}

		String lowerPath = path.toLowerCase(Locale.ROOT);
		return lowerPath.endsWith(".html")
				|| lowerPath.endsWith(".htm")
				|| lowerPath.endsWith(".xhtml");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The view-source item is always hidden here. The search reveal animation's center is
		// moved 40 dp to the left.
		getMenuInflater().inflate(R.menu.view_menu_html, menu);

		MenuItem viewSourceCodeMenuItem = menu.findItem(R.id.menu_view_source_code);
		if (viewSourceCodeMenuItem != null) {
			viewSourceCodeMenuItem.setVisible(false);
		}

		MenuItem searchMenuItem = menu.findItem(R.id.menu_search);
		if (StringUtils2.isNonNull(searchMenuItem)) {
			binding.appbar.searchview.setMenuItem(searchMenuItem);
			binding.appbar.searchview.getRevealAnimationCenter().x -= DensityUtils.dpToPx(this, 40);
		}

		optionsMenu = menu;
		updateEditMenuItem();

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		updateEditMenuItem();

		MenuItem adMenu = menu.findItem(R.id.menu_ad);
		if (adMenu != null) {
			adMenu.setVisible(optionService.needToShowAd());
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// While the search view is open, every menu selection is consumed and nothing runs.
		if (binding.appbar.searchview.searchOpen) {
			return true;
		}

		if (id == android.R.id.home) {
			// When this activity is the task root, Up opens MainActivity before finishing, so the
			// user does not leave the app.
			if (isTaskRoot()) {
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
				finish();
			} else {
				finish();
			}
			return true;
		} else if (id == R.id.menu_view_source_code) {
			openSourceCode();
			return true;
		} else if (id == R.id.menu_edit_html) {
			// Records where the reader was before opening the editor. Without a live WebView, x
			// falls back to 0, y to the remembered reading position clamped to at least 0, and
			// scale to NaN. restoreReturnState starts false for the new launch.
			if (isActivityReady() && isHtmlFile(filePath)) {
				returnPath = filePath;
				boolean hasWebView = binding != null && WebViewHelper.isAlive(binding.webView);
				returnScrollX = hasWebView ? binding.webView.getScrollX() : 0;
				returnScrollY = hasWebView ? binding.webView.getScrollY() : Math.max(0, rememberService.getReadingDocPageNumber(filePath));
				returnScale = hasWebView ? binding.webView.getScale() : Float.NaN;
				restoreReturnState = false;
				editorLauncher.launch(EditHtmlActivity.newIntent(this, filePath), null);
			}
			return true;
		} else if (id == R.id.menu_ad) {
			if (showCoffeeAd()) {
				// After the ad is shown, a listener tagged with this item id is posted to the
				// WebView 500 ms later.
				WebViewHelper.postDelayed(binding.webView, new DocumentListener(this, id, (byte) 1), 500L);
			}
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onMarkdownReadingStyleChanged(int fontSizeOption, float lineHeight) {
		if (!canUseReadingDisplayOptions()) {
			return;
		}

		readingPreferences.setReadingStyle(fontSizeOption, lineHeight);
		applyReadingStyle(null);
	}

	@Override
	public void onMarkdownNightModeChanged(boolean enabled) {
		if (!canUseReadingDisplayOptions()) {
			return;
		}

		rememberService.setDarkMode(filePath, enabled);
		setWebReadingScrollbarNightMode(enabled);
		applyNightMode(enabled);
	}

	@Override
	public void onMarkdownScreenOnChanged(boolean enabled) {
		if (!canUseReadingDisplayOptions()) {
			return;
		}

		optionService.setScreenAlwaysOnOption(filePath, enabled);
		setKeepScreenOn(enabled);
	}

	@Override
	public void applyReadingScrollbarVisibility(boolean visible) {
		if (binding == null || !WebViewHelper.isAlive(binding.webView)) {
			return;
		}

		applyWebReadingScrollbar(binding.webView, visible);
	}

	@Override
	public boolean isReadingDisplayOptionsReady() {
		return conversionReady;
	}

	/**
	 * Font size is applied through WebSettings text zoom, and line spacing through injected
	 * JavaScript. The optional callback travels inside the ScriptCallback created for that script.
	 */
	public final void applyReadingStyle(DispatchRunnable5 callback) {
		if (binding == null || !WebViewHelper.isAlive(binding.webView)) {
			return;
		}

		final WebView targetWebView = binding.webView;
		WebSettings settings = targetWebView.getSettings();
		settings.setTextZoom(HtmlReadingStyle.textZoom(readingPreferences.getFontSize()));
		WebViewHelper.evaluateJavascript(
				targetWebView,
				HtmlReadingStyle.lineSpacingScript(readingPreferences.getLineHeight()),
				new ScriptCallback(this, targetWebView, callback, (byte) 3));
	}

	public final void applyNightMode(boolean enabled) {
		int nightBackgroundColor = getBackgroundColor(true);
		// The layer paint inverts the page, so the inverse of the night background is drawn
		int backgroundColor = Color.rgb(
				255 - Color.red(nightBackgroundColor),
				255 - Color.green(nightBackgroundColor),
				255 - Color.blue(nightBackgroundColor));
		// The injected script reuses the style element with the fixed id, so repeated calls
		// replace its CSS instead of adding more. Images, video, canvas, svg, iframes, embeds and
		// objects get filter:invert(1). The layer paint then inverts them a second time, so they
		// show their original colors.
		String script = "(function(){var root=document.documentElement;if(!root)return;"
				+ "var id='html-viewer-night-style';var style=document.getElementById(id);"
				+ "if(" + enabled + "){"
				+ "if(!style){style=document.createElementNS('http://www.w3.org/1999/xhtml','style');style.id=id;(document.head||root).appendChild(style);}"
				+ "style.textContent=" + JSONObject.quote(CodeUtils.concatThree(
				"html.html-viewer-night,html.html-viewer-night body{background-color:",
				String.format(Locale.US, "#%06X", 0xFFFFFF & backgroundColor),
				"!important;}html.html-viewer-night img,html.html-viewer-night video,html.html-viewer-night canvas,html.html-viewer-night svg,html.html-viewer-night iframe,html.html-viewer-night embed,html.html-viewer-night object{filter:invert(1)!important;}"
		)) + ";root.classList.add('html-viewer-night');"
				+ "}else{root.classList.remove('html-viewer-night');if(style)style.remove();}})();";
		WebViewHelper.evaluateJavascript(binding.webView, script, null);
		// Night mode pairs the inverted background colour with the inverting layer paint. Day mode
		// clears the paint and uses the day background. invalidate forces the WebView to redraw
		// with the new layer.
		if (enabled) {
			binding.webView.setBackgroundColor(backgroundColor);
			binding.webView.setLayerType(View.LAYER_TYPE_HARDWARE, invertPaint);
		} else {
			binding.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			binding.webView.setBackgroundColor(getBackgroundColor(false));
		}
		binding.webView.invalidate();
	}

	/**
	 * Refuses when a thumbnail is already scheduled, a thumbnail task exists, or the activity is
	 * going away. A negative delay is clamped to 0, so the post is never given a negative value.
	 */
	public final void scheduleThumbnail(final WebView sourceWebView, long delayMillis) {
		if (destroyed || thumbnailScheduled || createWebViewThumbnailTask != null) {
			return;
		}

		if (isFinishing() || isDestroyed() || StringUtils2.isBlank(filePath)) {
			return;
		}

		thumbnailScheduled = true;
		pendingRunnable = new ReaderDispatchTask(this, sourceWebView, (byte) 2);
		long safeDelayMillis = Math.max(0L, delayMillis);
		htmlHandler.postDelayed(pendingRunnable, safeDelayMillis);
	}

	@Override
	public boolean shouldApplySystemBarInsetsToContent() {
		return false;
	}

	/**
	 * Passes the current scriptPending flag and wraps the runnable with the target WebView before
	 * handing both to scriptRunner.
	 */
	public final void runOnWebView(final ReaderDispatchTask runnable) {
		if (binding == null || !WebViewHelper.isAlive(binding.webView)) {
			return;
		}

		final NestedScrollWebView targetWebView = binding.webView;
		scriptRunner.requestLayoutInfo(targetWebView, scriptPending, new SwitchConsumer(this, targetWebView, runnable, (byte) 5));
	}

	public final void reload() {
		// Reload always starts with no explicit URI and a retry count of 0.
		loadDocument(null, 0);
	}

	/**
	 * Every call restarts loading from scratch: earlier work is cancelled, the generation number
	 * goes up, the footer is rebuilt, night mode is applied, the loading view is shown, and one
	 * asynchronous load is started.
	 */
	public final void loadDocument(Uri fileUri, int retryCount) {
		updateEditMenuItem();

		if (isFinishing() || isDestroyed() || binding == null || StringUtils2.isBlank(filePath)) {
			return;
		}

		// The previous load's tasks and snackbar are cleared first, so nothing from an older load
		// can keep running or stay on screen.
		if (fileLoadTask != null) {
			fileLoadTask.cancel();
		}
		if (fileTypeProbeTask != null) {
			fileTypeProbeTask.cancel();
		}
		if (thumbnailTask != null) {
			thumbnailTask.cancel(true);
		}
		MessageSnackbar currentSnackbar = snackbar;
		if (currentSnackbar != null) {
			currentSnackbar.dismiss(Snackbar.Callback.DISMISS_EVENT_MANUAL);
		}

		thumbnailTask = null;
		resolvedContent = null;
		contentLoaded = false;
		missingResourcesMessageRes = R.string.html_resources_missing;
		int generation = ++loadGeneration;
		loadCallback = new DocumentListener(this, generation, (byte) 0);

		setActionBar(binding.appbar.toolbar, R.drawable.ic_back_arrow_24dp);
		registerTabletFooterAction(
				binding.bottomButtons.buttonsContainer,
				R.menu.view_menu_markdown_more,
				new DispatchingConsumer((byte) 21, this),
				new CancelSignal3((byte) 23, this),
				new DispatchingIntConsumer((byte) 13, this));

		binding.bottomButtons.viewMenuButton.setOnClickListener(new BottomBarClickListener(this, (byte) 0));
		binding.bottomButtons.shareButton.setOnClickListener(new BottomBarClickListener(this, (byte) 1));
		binding.bottomButtons.convertButton.setOnClickListener(new WebFooterClickListener(this, (byte) 1));
		binding.bottomButtons.printButton.setOnClickListener(new BottomBarClickListener(this, (byte) 2));
		binding.bottomButtons.moreButton.setOnClickListener(new WebFooterClickListener(this, (byte) 2));

		setKeepScreenOn(optionService.isScreenAlwaysOn(filePath));
		// Conversion stays disabled until this load's callbacks enable it.
		setConversionEnabled(false);

		// The WebView's own algorithmic darkening and force-dark are switched off where the
		// platform supports them, so only applyNightMode changes the page colors.
		if (FeatureFlags.isEnabled("ALGORITHMIC_DARKENING")) {
			DarkModeHelper.setAlgorithmicDarkening(binding.webView.getSettings(), false);
		}
		if (FeatureFlags.isEnabled("FORCE_DARK")) {
			DarkModeHelper.setForceDarkMode(binding.webView.getSettings(), WebSettings.FORCE_DARK_OFF);
		}
		applyNightMode(rememberService.isDarkMode(filePath));
		showLoadingView(true);

		// The path is copied once, so the callbacks receive the path this load started with.
		String safeFilePath = filePath;
		// Paths with an office extension first go through the file type probe, which is cancelled
		// with the activity. Every other path goes straight to HTML resource resolution.
		if (FormatSniffer.isOfficeExtension(safeFilePath)) {
			fileTypeProbeTask = FileTypeProbe.start(safeFilePath, new HtmlLoadCallback(
					this,
					safeFilePath,
					generation,
					fileUri,
					retryCount,
					(byte) 0))
					.cancelOnDestroy(this);
			return;
		}

		Cancellable fileLoadTask = HtmlResourceResolver.resolve(
				getApplicationContext(),
				new File(safeFilePath),
				fileUri,
				new HtmlLoadCallback(this, safeFilePath, generation, fileUri, retryCount, (byte) 1));
		fileLoadTask.bindTo(this);
		this.fileLoadTask = fileLoadTask;
	}

	/**
	 * Retries only for the current WebView. Each retry adds one to the count and schedules a new
	 * thumbnail 500 ms later, so at most two retries happen.
	 */
	public final void retryThumbnail(WebView webView) {
		if (destroyed
				|| thumbnailRetryCount >= 2
				|| isFinishing()
				|| isDestroyed()
				|| webView != binding.webView) {
			return;
		}

		thumbnailRetryCount += 1;
		scheduleThumbnail(webView, 500L);
	}

	/**
	 * pendingDuration and scriptPending are left unchanged.
	 */
	public final void resetPendingState() {
		pendingScrollX = 0;
		pendingScale = 0f;
		pendingTimestamp = 0L;
	}

	/**
	 * Opens the source view with the same path in both extras. FLAG_ACTIVITY_CLEAR_TOP reuses an
	 * instance already in the task instead of stacking another.
	 */
	public final void openSourceCode() {
		if (!isActivityReady()) {
			return;
		}

		Intent intent = new Intent(mContext, ViewCodeActivity.class);
		intent.putExtra("filePath", filePath);
		intent.putExtra("dbFilePath", filePath);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	public final void showConvertDialog() {
		// Refuses while not ready or before conversion is enabled. When ads still have to be
		// shown, the feature dialog opens instead of the format list.
		if (!isActivityReady() || !conversionReady) {
			return;
		}
		if (convertDialog != null && convertDialog.isShowing()) {
			return;
		}

		if (optionService.needToShowAd()) {
			showConvertFeatureNeedDialog();
			return;
		}

		int dialogResId = R.array.convert_html_arrays;
		convertDialog = ConvertFormatDialog.show(
				this,
				filePath,
				dialogResId,
				new ConvertOptionSelectListener(this, (byte) 5));
	}

	/**
	 * Does nothing unless isActivityReady is true. Each action checks the same file conditions
	 * that updateMenuItems uses to enable its items.
	 */
	public final void handleMenuAction(int itemId) {
		if (!isActivityReady()) {
			return;
		}

		if (itemId == R.id.menu_view_source_code) {
			openSourceCode();
		} else if (itemId == R.id.menu_add_starred) {
			// Star toggles: an already starred file is removed from favorites, otherwise it is
			// added.
			FavoritesService favoritesService = new FavoritesService();
			boolean isFavorite = favoritesService.isFavoriteFile(filePath);
			if (isFavorite) {
				new StarItemQuickRemoveExecutor(this, filePath).execute();
			} else {
				new StarItemQuickAddExecutor(this, filePath).execute();
			}
		} else if (itemId == R.id.menu_create_shortcut) {
			// A shortcut is created only for files outside the app cache, and only while the
			// process reports foreground importance.
			if (!ContentPathFinder.isCachedFile(this, filePath)
					&& AppUtils.getProcessInfo().importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				new CreateShortcutExecutor(this, filePath).execute();
			}
		} else if (itemId == R.id.menu_save_via_google_drive) {
			// Shares the file directly to the Google Drive app by its package name.
			ShareItemExecutor.newInstance(this, filePath, "com.google.android.apps.docs").execute();
		} else if (itemId == R.id.menu_delete) {
			// Cached copies can be deleted only when AppStoredCopyPolicy allows it. Other files
			// always can.
			if (!ContentPathFinder.isCachedFile(this, filePath)
					|| AppStoredCopyPolicy.canOfferDelete(this, filePath)) {
				new DeleteItemExecutor(
						mContext,
						DocItem.newInstance(filePath),
						updateListenerImpl).execute();
			}
		} else if (itemId == R.id.menu_properties) {
			ShowFileInfoExecutor.newInstance(mContext, filePath, updateListenerImpl).execute();
		}
	}

	/**
	 * Sets the star item's title and icon from the favorite state, and enables shortcut and delete
	 * by the same cached-file rules that handleMenuAction enforces.
	 */
	public final void updateMenuItems(List<MenuItem> menuItems) {
		boolean isCachedFile = ContentPathFinder.isCachedFile(this, filePath);
		boolean isFavorite = new FavoritesService().isFavoriteFile(filePath);
		for (MenuItem menuItem : menuItems) {
			int menuItemId = menuItem.getItemId();
			if (menuItemId == R.id.menu_add_starred) {
				menuItem.setTitle(isFavorite ? R.string.lbl_remove_starred : R.string.lbl_add_starred);
				menuItem.setIcon(isFavorite ? R.drawable.ic_star_remove_24dp : R.drawable.ic_star_plus_24dp);
			}
			if (menuItemId == R.id.menu_create_shortcut) {
				menuItem.setEnabled(!isCachedFile);
			}
			if (menuItemId == R.id.menu_delete) {
				menuItem.setEnabled(!isCachedFile || AppStoredCopyPolicy.canOfferDelete(this, filePath));
			}
		}
	}

	/**
	 * Returns minus the app bar's height, so translating by it moves the bar fully above the
	 * screen. Before layout, the estimate from getActionBarHeight is used.
	 */
	public final float getAppBarHiddenOffset(AppBarLayout appBarLayout) {
		int height = appBarLayout.getHeight();
		if (height <= 0) {
			height = getActionBarHeight();
		}
		return -height;
	}

	/**
	 * For example, an unmeasured bar with a theme size of 56 dp at density 3 and
	 * actionBarFallbackHeight 0 yields 168 px.
	 */
	public final int getActionBarHeight() {
		int actionBarHeight = binding.appbar.getRoot().getHeight();
		if (actionBarHeight > 0) {
			return actionBarHeight;
		}
		// Not laid out yet: fall back to the theme's action bar size
		int fallbackHeight = 0;
		TypedValue typedValue = new TypedValue();
		if (getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
			fallbackHeight = TypedValue.complexToDimensionPixelSize(
					typedValue.data,
					getResources().getDisplayMetrics());
		}
		return fallbackHeight + actionBarFallbackHeight;
	}

	/**
	 * Before layout, the height is estimated from the button height plus twice its vertical
	 * margin. For example, 144 + 2*24 + a 63 px navigation bar gives 255 px below its resting
	 * place.
	 */
	public final float getViewBottomOffset(View view) {
		int height = view.getHeight();
		if (height <= 0) {
			height = getResources().getDimensionPixelSize(R.dimen.bottom_btn_height)
					+ (getResources().getDimensionPixelSize(R.dimen.bottom_btn_vertical_margin) * 2);
		}
		return height + navigationBarHeight;
	}

	/**
	 * Layout params are written back only when the margin actually changes, avoiding extra layout
	 * passes. Containers without margin params are left alone.
	 */
	public final void applyButtonsBottomMargin(boolean showNavigationBar) {
		View container = binding.bottomButtons.buttonsContainer;
		ViewGroup.LayoutParams params = container.getLayoutParams();
		if (!(params instanceof ViewGroup.MarginLayoutParams)) {
			return;
		}
		ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
		int targetBottomMargin = showNavigationBar ? navigationBarHeight : 0;
		if (marginParams.bottomMargin != targetBottomMargin) {
			marginParams.bottomMargin = targetBottomMargin;
			container.setLayoutParams(marginParams);
		}
	}

	/**
	 * Uses the same measured or estimated height as getViewBottomOffset, including the navigation
	 * bar, but as an int.
	 */
	public final int getBottomBarHeight() {
		int height = binding.bottomButtons.buttonsContainer.getHeight();
		if (height <= 0) {
			return getResources().getDimensionPixelSize(R.dimen.bottom_btn_height)
					+ (getResources().getDimensionPixelSize(R.dimen.bottom_btn_vertical_margin) * 2)
					+ navigationBarHeight;
		}
		return height + navigationBarHeight;
	}

	/**
	 * Resizes the background view to navigationBarHeight only when needed. It is shown only while
	 * the bars are visible and that height is positive.
	 */
	public final void updateNavigationBarHeight(boolean systemBarsVisible) {
		View navigationBarBackground = binding.htmlNavigationBarBackground;
		ViewGroup.LayoutParams params = navigationBarBackground.getLayoutParams();

		if (params.height != navigationBarHeight) {
			params.height = navigationBarHeight;
			navigationBarBackground.setLayoutParams(params);
		}

		navigationBarBackground.setVisibility(
				systemBarsVisible && navigationBarHeight > 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Converts screen pixels to CSS pixels by dividing by the WebView scale, for example 300 px at
	 * scale 2.625 gives 114. A missing, infinite, NaN or non-positive scale falls back to display
	 * density, and the result is never negative.
	 */
	public final int toCssPixels(int px) {
		float scale = binding != null && binding.webView != null
				? binding.webView.getScale()
				: 0f;
		if (!Float.isFinite(scale) || scale <= 0f) {
			scale = getResources().getDisplayMetrics().density;
		}
		return Math.max(0, Math.round(px / scale));
	}

	/**
	 * Copies the configuration and forces only its night bits, so the day or night colorBackground
	 * is resolved whatever mode the device is currently in.
	 */
	public final int getBackgroundColor(boolean darkMode) {
		Configuration configuration = new Configuration(getResources().getConfiguration());
		int uiMode = configuration.uiMode & ~Configuration.UI_MODE_NIGHT_MASK;
		configuration.uiMode = uiMode | (darkMode ? Configuration.UI_MODE_NIGHT_YES : Configuration.UI_MODE_NIGHT_NO);
		return createConfigurationContext(configuration).getColor(R.color.colorBackground);
	}

	@Override
	public void onPause() {
		// Readiness flags and pending gesture state are cleared on pause, so nothing from before
		// the pause is acted on after resume.
		readyForOptions = false;
		htmlResumed = false;
		readingDisplayState.clear();

		resetPendingState();
		super.onPause();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();

		// Frees WebView cache, history and form data under memory pressure. The WebView's page
		// itself is left loaded.
		if (binding != null && WebViewHelper.isAlive(binding.webView)) {
			binding.webView.clearCache(false);
			binding.webView.clearHistory();
			binding.webView.clearFormData();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Keys must match those read in onCreate.
		outState.putString("html.editor.return.path", returnPath);
		outState.putInt("html.editor.return.x", returnScrollX);
		outState.putInt("html.editor.return.y", returnScrollY);
		outState.putFloat("html.editor.return.scale", returnScale);
		outState.putBoolean("html.editor.return.restore", restoreReturnState);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		// Tear-down order matters: flags first, then task cancellation and dismissal, removal of
		// posted runnables, and thumbnail cleanup. The WebView is destroyed last, just before
		// super, once nothing remains that could touch it.
		conversionReady = false;
		((WeakHashMap) scriptRunner.value).clear();
		readyForOptions = false;
		htmlResumed = false;
		readingDisplayState.clear();

		resetPendingState();
		if (fileLoadTask != null) {
			fileLoadTask.cancel();
		}
		if (fileTypeProbeTask != null) {
			fileTypeProbeTask.cancel();
		}
		if (thumbnailTask != null) {
			thumbnailTask.cancel(true);
		}
		MessageSnackbar currentSnackbar = snackbar;
		if (currentSnackbar != null) {
			currentSnackbar.dismiss(Snackbar.Callback.DISMISS_EVENT_MANUAL);
		}

		resolvedContent = null;
		contentLoaded = false;
		destroyed = true;

		// The posted thumbnail runnable is removed and the flag cleared, so scheduleThumbnail's
		// guards start clean.
		if (pendingRunnable != null) {
			htmlHandler.removeCallbacks(pendingRunnable);
			pendingRunnable = null;
		}
		thumbnailScheduled = false;

		if (binding != null && binding.webView != null) {
			binding.webView.removeCallbacks(layoutUpdateRunnable);
		}

		if (createWebViewThumbnailTask != null) {
			createWebViewThumbnailTask.clearPendingTask();
			createWebViewThumbnailTask = null;
		}

		WebViewHelper.destroy(binding.webView, false);

		super.onDestroy();
	}

	/**
	 * Debounces layout updates: each call removes the pending runnable and posts it again 80 ms
	 * later, so a burst of calls ends in a single run.
	 */
	public final void updateWebViewLayout() {
		if (binding != null && WebViewHelper.isAlive(binding.webView)) {
			binding.webView
					.removeCallbacks(layoutUpdateRunnable);
			binding.webView
					.postDelayed(layoutUpdateRunnable, 80);
		}
	}

	/**
	 * Replaces any current snackbar with an indefinite one above the bottom bar. Its action asks
	 * for a folder, and the message can wrap to three lines.
	 */
	public final void showSelectFolderSnackbar() {
		if (isFinishing()
				|| isDestroyed()
				|| binding == null
				|| !WebViewHelper.isAlive(binding.webView)) {
			return;
		}

		MessageSnackbar currentSnackbar = snackbar;
		if (currentSnackbar != null) {
			currentSnackbar.dismiss(Snackbar.Callback.DISMISS_EVENT_MANUAL);
		}
		View rootView = binding.getRoot();
		CharSequence message = rootView.getResources().getText(missingResourcesMessageRes);
		MessageSnackbar nextSnackbar = MessageSnackbar.make(rootView, message, Snackbar.LENGTH_INDEFINITE);
		nextSnackbar.setAnchorView(binding.bottomButtons.buttonsContainer);
		nextSnackbar.setAction(nextSnackbar.context.getText(R.string.html_resources_select_folder), new WebFooterClickListener(this, (byte) 0));
		snackbar = nextSnackbar;
		((SnackbarContentLayout) nextSnackbar.view.getChildAt(0)).getMessageView().setMaxLines(3);
		snackbar.show();
	}

	/**
	 * The caller still has to supply the document, for example through the "filePath" extra read
	 * in onPermissionAccepted.
	 */
	public static Intent newIntent(Context context) {
		return new Intent(context, ViewHtmlActivity.class);
	}
}
