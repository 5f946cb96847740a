/*
 * Shows a plain text file in a scrolling large-text list with search, zoom, reading styles,
 * encoding choice and footer actions, and remembers the reading position per file. Creation builds
 * the toolbar, search view, insets and touch handling, then asks for permission. Once permission
 * is granted, the intent is resolved to a file path and loadFile builds a LargeTextReader. Every
 * load and teardown goes through releaseReader, which bumps loadGeneration and clears
 * readingOptionsReady. setReadingReady then gates menus, footer buttons and display options until the
 * reader reports it is ready.
 */
package net.telrario.officereader.ui.activities;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import net.telrario.officereader.R;
import net.telrario.officereader.databinding.ActivityViewTextBinding;
import net.telrario.officereader.executors.CreateShortcutExecutor;
import net.telrario.officereader.executors.DeleteItemExecutor;
import net.telrario.officereader.executors.OpenInCloudViewerExecutor;
import net.telrario.officereader.executors.ShareItemExecutor;
import net.telrario.officereader.executors.ShowFileInfoExecutor;
import net.telrario.officereader.executors.StarItemQuickAddExecutor;
import net.telrario.officereader.executors.StarItemQuickRemoveExecutor;
import net.telrario.officereader.global.ContentPathFinder;
import net.telrario.officereader.model.DocItem;
import net.telrario.officereader.services.FavoritesService;
import net.telrario.officereader.services.MarkdownReadingPreferences;
import net.telrario.officereader.services.TextEncodingPreferences;
import net.telrario.officereader.ui.ConvertFormatDialog;
import net.telrario.officereader.ui.ViewBindingFactory;
import net.telrario.officereader.ui.activities.edit.EditCodeActivity;
import net.telrario.officereader.ui.edit.CodeLanguage;
import net.telrario.officereader.ui.fragments.MarkdownReadingDialogFragment;
import net.telrario.officereader.ui.text.LargeTextReader;
import net.telrario.officereader.ui.text.TextReaderThumbnail;
import net.telrario.officereader.ui.views.ReadingScrollHandle;
import net.telrario.officereader.utils.AppStoredCopyPolicy;
import net.telrario.officereader.utils.DialogUtils;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import unnamed.ActivityResultContract;
import unnamed.DialogHandle;
import androidx.lifecycle.Lifecycle;
import net.telrario.officereader.utils.ViewerActivityUtils;

import unnamed.ViewTextCallback;
import unnamed.TextTapDetector;
import unnamed.ReaderTouchListener;
import unnamed.ViewTask;
import unnamed.DimenUtils;
import unnamed.ClickListener;
import unnamed.FileTypeChecks;
import unnamed.MultiKindHolder;
import unnamed.ScrollListener;
import unnamed.DispatchConsumer;
import unnamed.ProcessStateHolder;
import unnamed.BackPressedCallback;
import unnamed.LayoutChangeListener2;
import unnamed.ReaderInsetsListener;
import unnamed.ContentFileCallback;

/**
 * Viewer activity for text files that also acts as the host for the markdown reading-options
 * dialog, receiving its font, line spacing, night mode and screen-on changes.
 */
public class ViewTextActivity extends BaseViewerActivity implements MarkdownReadingDialogFragment.Host {
    public static final int UNSET_FLAG = 0;

    /**
     * Created once in onCreate; isViewAlive treats a null binding as not alive.
     */
    public ActivityViewTextBinding binding;
    /**
     * Replaced on every loadFile and nulled by releaseReader, so any use must check for null or
     * run only while readingOptionsReady is true.
     */
    public LargeTextReader textReader;
    public TextReaderThumbnail thumbnail;

    public ReadingScrollHandle scrollHandle;
    public StableReadingChrome readingChrome;
    /**
     * Reused buffers for updateKeyboardOverlap, which fills them on every call instead of
     * allocating new ones.
     */
    public final Rect visibleRect = new Rect();
    public final int[] screenLocation = new int[2];
    /**
     * Read from TextEncodingPreferences for the current path at the start of each loadFile, and
     * passed both to the reader and to the code editor intent.
     */
    public String textEncoding;
    public AlertDialog encodingDialog;
    public DialogHandle convertDialog;
    public ActivityResultLauncher<Object> editCodeLauncher;
    public MarkdownReadingPreferences readingPreferences;
    public Menu optionsMenu;
    /**
     * Set first in onDestroy so isViewAlive reports false for the whole teardown, even before
     * isDestroyed() turns true.
     */
    public boolean destroyed;
    /**
     * Only setReadingReady writes this flag; it is cleared whenever a reader is released, and it
     * gates searching, converting, saving the position and applying styles.
     */
    public boolean readingOptionsReady;
    // The text view's last vertical offset once reading is ready (the scroll listener's record).
    public int lastScrollY;
    /**
     * Incremented by each releaseReader; loadFile reads it after that increment, so every reader
     * gets a value no earlier reader had.
     */
    public long loadGeneration;
    /**
     * Top and bottom padding supplied by the reading chrome; applyListPadding uses the larger of
     * the bottom inset and the keyboard overlap.
     */
    public int contentTopInset;
    public int contentBottomInset;
    public int keyboardOverlap;
    /**
     * -1 means no pending offset; a value of 0 or more comes from the saved instance state and
     * overrides the stored per-file position for the next loadFile only.
     */
    public long savedCharOffset = -1L;
    /**
     * Kept across reader instances: releaseReader copies the reader's zoom here before closing it,
     * and loadFile applies it to the new reader.
     */
    public float zoomFactor = 1.0F;

    /**
     * Builds a bare explicit intent; callers add the file path as the "filePath" extra that
     * onPermissionAccepted reads.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, ViewTextActivity.class);
    }

    // ==== Lifecycle ==========================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setFilePath restores the path from the saved state, so after recreation
        // onPermissionAccepted can load it directly without reading the intent again.
        super.onCreate(savedInstanceState);
        super.setFilePath(savedInstanceState);

        // Registered during onCreate, because activity result launchers must be registered before
        // the activity is started.
        editCodeLauncher = registerForActivityResult(
                new ActivityResultContract((byte) 4),
                new ViewerCallback((byte) 15, this));

        readingPreferences = MarkdownReadingPreferences.forText(this);
        // Offset and zoom are restored before any reader exists, and loadFile consumes them later.
        if (savedInstanceState != null) {
            savedCharOffset = savedInstanceState.getLong("text_character_offset", -1L);
            zoomFactor = savedInstanceState.getFloat("text_zoom_factor", 1.0F);
        }

        binding = ViewBindingFactory.getActivityViewTextBinding(this);
        // Runs while optionsMenu is still null, so the menu update returns early; only the buttons
        // and footer are disabled until loading finishes.
        setReadingReady(false);

        super.setActionBar(binding.appbar.toolbar, R.drawable.ic_back_arrow_24dp);

        binding.appbar.searchview.setDocumentViewerSearchEnabled(true);
        binding.appbar.searchview.setNavigationToolbar(binding.appbar.toolbar);
        binding.appbar.searchview.setHint(getString(R.string.md_search_hint));
        binding.appbar.searchview.setOnQueryTextListener(
                new MultiKindHolder((byte) 21, this));
        binding.appbar.searchview.setOnSearchViewListener(new TextSearchListener(this));
        registerReadingDisplayOptions(6);

        getOnBackPressedDispatcher().addCallback(this, new BackPressedCallback((byte) 22, this));

        // The reading chrome wraps the root, reader surface, app bar and bottom bar; onDestroy
        // disposes it.
        readingChrome = new StableReadingChrome(this, binding.getRoot(),
            binding.readerSurface, binding.appbar.getRoot(), binding.bottomButtons.getRoot(),
            new ViewerStateCondition(this, (byte) 13));
        readingChrome.setContentSpacingListener(new DispatchConsumer((byte) 27, this));

        ViewCompat.setOnApplyWindowInsetsListener(binding.largeTextList,
            new ReaderInsetsListener(this));
        binding.largeTextList.addOnLayoutChangeListener(
                new LayoutChangeListener2((byte) 28, this));
        // A one-element array gives the tap detector and the touch listener a shared mutable flag
        // they can both read and write.
        final boolean[] tapConsumed = {false};
        TextTapDetector tapGesture = new TextTapDetector(this, tapConsumed);
        GestureDetector readerTapGestures = new GestureDetector(this, tapGesture);
        binding.largeTextList.addOnItemTouchListener(
                new ReaderTouchListener(this, tapConsumed, readerTapGestures));
        binding.largeTextList.addOnScrollListener(
                new ScrollListener((byte) 3, this));

        // The last step: permission handling starts the load, so all views and listeners above
        // must already be in place.
        initAdmob();
        super.askPermission();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // While a reader exists its live zoom and position are saved; otherwise the pending values
        // are kept so a recreation before loading finishes does not lose them.
        outState.putFloat("text_zoom_factor", textReader != null ? textReader.getZoom() : zoomFactor);
        if (textReader != null) {
            outState.putLong("text_character_offset", textReader.position());
        } else if (savedCharOffset >= 0) {
            outState.putLong("text_character_offset", savedCharOffset);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves only after the content is ready, so a reader still opening never overwrites the
        // stored position. Example: pausing mid-load leaves the previous value in
        // large_text_positions unchanged.
        if (filePath != null && readingOptionsReady && textReader != null) {
            getSharedPreferences("large_text_positions", MODE_PRIVATE)
                .edit().putLong(filePath, textReader.position()).apply();
        }
    }

    @Override
    public void onDestroy() {
        // Set before releaseReader, whose setReadingReady call still touches binding views; the
        // flag stops later callbacks from starting new work.
        destroyed = true;
        if (readingChrome != null) {
            readingChrome.dispose();
        }
        releaseReader();
        DialogUtils.dismiss(convertDialog);
        DialogUtils.dismiss(encodingDialog);
        // Nulled after dismissal so the "already showing" checks in the dialog methods never see a
        // stale dialog.
        encodingDialog = null;
        convertDialog = null;
        super.onDestroy();
    }

    @Override
    public boolean shouldApplySystemBarInsetsToContent() {
        return false;
    }

    // ==== Menu ==============================================================

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu can be created before or after loading finishes, so the ready state is applied
        // again below once optionsMenu is stored.
        getMenuInflater().inflate(R.menu.view_menu_text, menu);

        MenuItem searchItem = menu.findItem(R.id.menu_search);
        if (FileTypeChecks.isNotNull(searchItem)) {
            binding.appbar.searchview.setMenuItem(searchItem);
            // Moves the search reveal animation's horizontal center 40dp to the left.
            binding.appbar.searchview
                    .getRevealAnimationCenter().x -= DimenUtils.dpToPx(this, 40);
        }

        MenuItem openInCloudViewerItem = menu.findItem(R.id.menu_open_in_cloud_viewer);
        if (openInCloudViewerItem != null) {
            openInCloudViewerItem.setVisible(optionService.isSupportCloudViewerFeature());
        }

        // Stored so that setReadingReady and updateEditCodeItem can change items later, outside
        // the menu callbacks.
        optionsMenu = menu;
        setReadingReady(readingOptionsReady);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Edit-code visibility depends on the current file path, so it is recomputed each time the
        // menu is prepared.
        updateEditCodeItem(menu);
        MenuItem adItem = menu.findItem(R.id.menu_ad);
        if (adItem != null) {
            adItem.setVisible(optionService.needToShowAd());
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // While the search view's searchShown flag is set, every item, home included, is consumed without
        // acting.
        if (binding.appbar.searchview.searchShown) {
            return true;
        }
        if (itemId == android.R.id.home) {
            // As the task root there is no screen to return to, so the main screen is started;
            // this activity itself is not finished in that branch.
            if (isTaskRoot()) {
                startActivity(new Intent(this, MainActivity.class));
            } else {
                finish();
            }
            return true;
        }
        if (itemId == R.id.menu_text_encoding) {
            handleMenuAction(itemId);
            return true;
        }
        if (itemId == R.id.menu_edit_code) {
            // The editor launches only for plain-text paths, while the activity is at least
            // resumed and the fragment manager check is false; otherwise the click is consumed
            // silently.
            if (CodeLanguage.isPlainTextPath(filePath)
                    && !isFinishing() && !isDestroyed() && editCodeLauncher != null
                    && !getSupportFragmentManager().isStateSaved()
                    && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                LargeTextReader reader = textReader;
                // Without a reader the editor opens at offset 0.
                long position = reader == null ? 0L : reader.position();
                editCodeLauncher.launch(
                        EditCodeActivity.newTextIntent(this, filePath, textEncoding, position));
            }
            return true;
        }
        if (itemId == R.id.menu_open_in_cloud_viewer) {
            OpenInCloudViewerExecutor
                    .newInstance(mContext, filePath).execute();
            return true;
        }
        if (itemId == R.id.menu_ad) {
            // The delayed task runs 500 ms later, and only when showCoffeeAd returns true.
            if (showCoffeeAd()) {
                binding.getRoot().postDelayed(new ViewTask(this,
                        itemId, (byte) 28), 500);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // ==== Permission and intent ==============================================

    @Override
    public void onPermissionAccepted(Bundle savedInstanceState) {
        // A path restored from the saved state wins over anything in the intent.
        if (FileTypeChecks.isNotEmpty(filePath)) {
            loadFile();
            return;
        }
        Intent intent = getIntent();
        String action = intent.getAction();
        Uri fileUri = ContentPathFinder.getIntentFileUri(intent);
        // For a share intent without a file URI, shared text starting with "http" (which also
        // matches "https") opens in the in-app browser and this screen closes. A shared file URI
        // leaves filePath empty and falls through to the content resolution at the end.
        if (Intent.ACTION_SEND.equals(action)) {
            if (fileUri == null) {
                String subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
                String text = intent.getStringExtra(Intent.EXTRA_TEXT);
                if (FileTypeChecks.isNotEmpty(text) && text.startsWith("http")) {
                    ViewerActivityUtils.openUrlinApp(getApplicationContext(), text);
                    finish();
                    return;
                }
            }
        } else {
            // Every action except SEND reads the path from the "filePath" extra; that extra may be
            // missing, leaving filePath null.
            filePath = intent.getStringExtra("filePath");
        }
        // A VIEW intent with an http or https URI and no path is downloaded first; the callback
        // holds only a weak reference to this activity.
        if (FileTypeChecks.isEmpty(filePath)
                && Intent.ACTION_VIEW.equals(action)) {
            String scheme = intent.getScheme();
            if ("http".equalsIgnoreCase(scheme)
                    || "https".equalsIgnoreCase(scheme)) {
                downloadRemoteDocument(intent.getData(),
                        new ViewerCallback((byte) 14, new WeakReference<>(this)));
                return;
            }
        }
        if (FileTypeChecks.isNotEmpty(filePath)) {
            loadFile();
            return;
        }
        // The last resort, for example a VIEW intent with a content URI and no extra: the URI and
        // MIME type are resolved asynchronously and the callback takes over loading.
        resolveContentFileAsync(fileUri, intent.getType(),
                new ContentFileCallback(this, (byte) 1));
    }

    public final void loadFile() {
        // Asynchronous callbacks can arrive after the activity is finishing, so each load checks
        // first.
        if (!isViewAlive()) return;
        textEncoding = new TextEncodingPreferences(this).get(filePath);
        // The old reader must be released before a new one is built; this also bumps
        // loadGeneration and disables the reading controls until the new reader reports ready.
        releaseReader();

        super.setActionBar(binding.appbar.toolbar, R.drawable.ic_back_arrow_24dp);
        // Footer listeners are attached again on every load; each byte argument picks which action
        // the shared handler class performs.
        registerTabletFooterAction(binding.bottomButtons.buttonsContainer,
            R.menu.view_menu_text_more,
            this::updateMoreMenuItems,
            new ViewTextCallback(this, (byte) 1),
            new ClickListener((byte) 26, this));
        binding.bottomButtons.viewMenuButton
                .setOnClickListener(new FooterButtonListener(this,
                        (byte) 0));
        binding.bottomButtons.shareButton
                .setOnClickListener(new FooterButtonListener(this,
                        (byte) 1));
        binding.bottomButtons.convertButton
                .setOnClickListener(new FooterClickHandler(this,
                        (byte) 0));
        binding.bottomButtons.printButton
                .setOnClickListener(new FooterButtonListener(this,
                        (byte) 2));
        binding.bottomButtons.moreButton
                .setOnClickListener(new FooterClickHandler(this,
                        (byte) 1));

        // The screen-on choice is stored per file, so it is applied on every load.
        setKeepScreenOn(optionService.isScreenAlwaysOn(filePath));
        File file = new File(filePath);
        if (!isViewAlive()) return;
        // Read after releaseReader's increment, so this reader's listener holds a generation
        // distinct from any earlier reader's.
        long generation = loadGeneration;
        showLoadingView(true);
        textReader = new LargeTextReader(binding.largeTextList, file, textEncoding,
                new TextReaderListener(this, generation));
        ReadingScrollHandle handle = new ReadingScrollHandle(binding.largeTextList,
            new ReaderInsetsListener(this));
        scrollHandle = handle;
        handle.setTrackInsets(binding.largeTextList.getPaddingTop(),
                binding.largeTextList.getPaddingBottom());
        // Must follow the assignment of textReader, because applyReadingStyle dereferences it
        // without a null check.
        applyReadingStyle();
        textReader.setZoom(zoomFactor);
        long offset = savedCharOffset;
        // Without a pending offset from the saved state, the position saved in onPause for this
        // path is used, and 0 (the start) if there is none.
        if (offset < 0) {
            offset = getSharedPreferences("large_text_positions", MODE_PRIVATE)
                    .getLong(filePath, 0L);
        }
        textReader.open(offset);
        // Cleared so later reloads, such as after an encoding change, resume from the stored
        // per-file position instead of the old bundle value.
        savedCharOffset = -1;
    }

    // ==== Shared option actions ==============================================

    public final void handleMenuAction(int action) {
        // Every action requires a resumed, live activity with a non-empty path.
        if (!isInteractive()) return;
        if (action == R.id.menu_text_encoding) {
            showEncodingDialog();
        } else if (action == R.id.menu_add_starred) {
            FavoritesService favorites = new FavoritesService();
            boolean isStarred = favorites.isFavoriteFile(filePath);
            // Acts as a toggle: the current favorite state picks add or remove.
            if (isStarred) {
                new StarItemQuickRemoveExecutor(this, filePath).execute();
            } else {
                new StarItemQuickAddExecutor(this, filePath).execute();
            }
        } else if (action == R.id.menu_create_shortcut) {
            // Shortcuts are refused for cached copies, and also unless the process importance
            // reports foreground.
            if (ContentPathFinder.isCachedFile(this, filePath)
                    || ProcessStateHolder.getProcessInfo().importance
                    != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return;
            }
            new CreateShortcutExecutor(this, filePath).execute();
        } else if (action == R.id.menu_save_via_google_drive) {
            ShareItemExecutor.newInstance(this, filePath,
                            "com.google.android.apps.docs")
                    .execute();
        } else if (action == R.id.menu_delete) {
            // Non-cached files can always be deleted; cached copies only when AppStoredCopyPolicy
            // allows it.
            if (!ContentPathFinder.isCachedFile(this, filePath)
                    || AppStoredCopyPolicy.canOfferDelete(this, filePath)) {
                new DeleteItemExecutor(this, DocItem.newInstance(filePath),
                        updateListenerImpl).execute();
            }
        } else if (action == R.id.menu_properties) {
            ShowFileInfoExecutor.newInstance(this, filePath,
                    updateListenerImpl).execute();
        }
    }

    /**
     * Uses the same cached and delete-policy rules as handleMenuAction, so disabled entries match
     * the actions that would do nothing.
     */
    public final void updateMoreMenuItems(List<MenuItem> items) {
        // Computed once before the loop rather than per item.
        boolean cached = ContentPathFinder.isCachedFile(this, filePath);
        boolean isStarred = new FavoritesService().isFavoriteFile(filePath);
        for (MenuItem item : items) {
            int itemId = item.getItemId();
            if (itemId == R.id.menu_add_starred) {
                item.setTitle(isStarred ? R.string.lbl_remove_starred : R.string.lbl_add_starred);
                item.setIcon(isStarred ? R.drawable.ic_star_remove_24dp : R.drawable.ic_star_plus_24dp);
            }
            if (itemId == R.id.menu_create_shortcut) {
                item.setEnabled(!cached);
            }
            if (itemId == R.id.menu_delete) {
                item.setEnabled(!cached || AppStoredCopyPolicy.canOfferDelete(this, filePath));
            }
        }
    }

    public final void showConvertDialog() {
        // Conversion needs loaded content, and a dialog already showing is not opened again.
        if (!isInteractive() || !readingOptionsReady) return;
        if (convertDialog != null && convertDialog.isShowing()) return;
        // When an ad is required, a different dialog is shown and the conversion list never opens.
        if (optionService.needToShowAd()) {
            super.showConvertFeatureNeedDialog();
            return;
        }
        convertDialog = ConvertFormatDialog.show(this, filePath, R.array.convert_txt_arrays,
                new ConvertOptionSelectListener(this, (byte) 15));
    }

    public final void showEncodingDialog() {
        if (!isInteractive()) return;
        if (encodingDialog != null && encodingDialog.isShowing()) return;
        String[] values = TextEncodingPreferences.ENCODINGS;
        // The label count is fixed at 10: the auto entry followed by one label per stored
        // encoding, in the same order as ENCODINGS.
        CharSequence[] labels = new CharSequence[10];
        labels[0] = getString(R.string.text_encoding_auto);
        labels[1] = getString(R.string.lbl_xsv_utf8);
        labels[2] = getString(R.string.lbl_xsv_utf16le);
        labels[3] = getString(R.string.lbl_xsv_utf16be);
        labels[4] = getString(R.string.text_encoding_windows1256);
        labels[5] = getString(R.string.lbl_xsv_windows1251);
        labels[6] = getString(R.string.lbl_xsv_windows1252);
        labels[7] = getString(R.string.lbl_xsv_windows949);
        labels[8] = getString(R.string.lbl_xsv_shiftjis);
        labels[9] = getString(R.string.lbl_xsv_gb18030);

        // Index 0 is "auto", so a stored encoding maps to its position plus one.
        int current = 0;
        // Example: if textEncoding equals values[2], current becomes 3 and labels[3] is checked. A
        // null or unknown encoding matches nothing and leaves the auto entry checked.
        for (int index = 0; index < values.length; index++) {
            if (values[index].equals(textEncoding)) {
                current = index + 1;
            }
        }

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(
                this, R.style.AppMessageDialogTheme);
        builder.setTitle(R.string.lbl_xsv_encoding_title);
        EncodingChoiceListener choiceListener = new EncodingChoiceListener(this, values, (byte) 1);
        // Single-choice list with the current encoding checked.
        builder.setSingleChoiceItems(labels, current, choiceListener);
        builder.setNegativeButton(R.string.lbl_cancel, null);
        // Kept in a field so repeated requests while it is showing are ignored and onDestroy can
        // dismiss it.
        encodingDialog = builder.create();
        DialogUtils.showGuarded(encodingDialog);
    }

    // ==== Layout and scrolling ==============================================

    public final void updateKeyboardOverlap() {
        if (!isViewAlive()) return;
        View list = binding.largeTextList;
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(list);
        int overlap;
        // Height of the list covered by the on-screen keyboard, if it is shown.
        if (insets != null && insets.isVisible(WindowInsetsCompat.Type.ime())) {
            // The list's top edge on screen plus its height, minus the bottom of the visible
            // window frame, is the hidden part, clamped to [0, height]. Example: height 1000, top
            // 200, visible bottom 900 gives 300.
            list.getLocationOnScreen(screenLocation);
            list.getWindowVisibleDisplayFrame(visibleRect);
            overlap = Math.max(0, Math.min(list.getHeight(),
                    list.getHeight() + screenLocation[1] - visibleRect.bottom));
        } else {
            overlap = 0;
        }
        int previous = keyboardOverlap;
        // Padding changes only when the overlap changes, which avoids repeated relayouts from
        // layout callbacks.
        if (previous != overlap) {
            boolean grew = overlap > previous;
            keyboardOverlap = overlap;
            applyListPadding();
            // Only a growing overlap during an active search tells the reader the viewport shrank;
            // a shrinking overlap needs no notice.
            if (grew) {
                LargeTextReader reader = textReader;
                if (reader != null && binding.appbar.searchview.searchShown) {
                    reader.onSearchViewportReduced();
                }
            }
        }
    }

    public final void applyListPadding() {
        View list = binding.largeTextList;
        int top = contentTopInset;
        // The keyboard overlap replaces the bottom inset instead of adding to it. Example: inset
        // 48 and overlap 300 give 300 of padding; with no keyboard it is 48.
        int bottom = Math.max(contentBottomInset, keyboardOverlap);
        // The early return stops setPadding from triggering layout passes that would fire the
        // layout listener again with the same values.
        if (list.getPaddingTop() == top && list.getPaddingBottom() == bottom) return;
        // Horizontal padding is always forced to 0.
        binding.largeTextList.setPadding(0, top, 0, bottom);
        ReadingScrollHandle handle = scrollHandle;
        if (handle != null) {
            // The scroll handle's track follows the same insets so its thumb stays inside the
            // padded area.
            handle.setTrackInsets(top, bottom);
        }
    }

    // ==== Search =============================================================

    public final void performSearch() {
        if (!isViewAlive()) return;
        String query = binding.appbar.searchview.getSearchEditText().getText().toString();
        // An empty query does nothing; a query typed before loading is ready goes to the search
        // view's showCountPending() instead of the reader.
        if (query.isEmpty()) return;
        if (!readingOptionsReady || textReader == null) {
            binding.appbar.searchview.showCountPending();
            return;
        }
        textReader.search(query);
    }

    @Override
    public void onMarkdownReadingStyleChanged(int fontSizeSp, float lineSpacing) {
        if (!canUseReadingDisplayOptions() || !isInteractive()) return;
        // The style is saved even before loading finishes; applyReadingStyle needs a reader, so it
        // runs only once the content is ready, and loadFile applies the saved style itself.
        readingPreferences.setReadingStyle(fontSizeSp, lineSpacing);
        if (readingOptionsReady) {
            applyReadingStyle();
        }
    }

    @Override
    public void onMarkdownNightModeChanged(boolean enabled) {
        if (!canUseReadingDisplayOptions() || !isInteractive()) return;
        // Night mode is remembered per file path, not globally.
        rememberService.setDarkMode(filePath, enabled);
        if (readingOptionsReady) {
            applyReadingStyle();
        }
    }

    @Override
    public void onMarkdownScreenOnChanged(boolean enabled) {
        if (!canUseReadingDisplayOptions() || !isInteractive()) return;
        optionService.setScreenAlwaysOnOption(filePath, enabled);
        // Unlike style changes, this applies at once because it does not depend on the reader.
        setKeepScreenOn(enabled);
    }

    @Override
    public void applyReadingScrollbarVisibility(boolean enabled) {
        ReadingScrollHandle handle = scrollHandle;
        if (handle != null) {
            // The scrollbar stays off while display options are unusable, even if it was
            // requested.
            handle.setEnabled(enabled && canUseReadingDisplayOptions());
        }
    }

    @Override
    public boolean isReadingDisplayOptionsReady() {
        return readingOptionsReady;
    }

    public final void setReadingReady(boolean ready) {
        // Assigned first, because the refresh calls below read it back through
        // isReadingDisplayOptionsReady.
        readingOptionsReady = ready;
        updateEditCodeItem(optionsMenu);
        refreshTabletFooterAction();
        refreshReadingDisplayOptions();
        // Menu and footer refreshes run even before binding exists; only the button updates need
        // it.
        if (binding == null) return;
        binding.bottomButtons.viewMenuButton.setEnabled(ready);
        binding.bottomButtons.convertButton.setEnabled(ready);
        binding.bottomButtons.printButton.setEnabled(ready);
        for (View button : new View[]{
                binding.bottomButtons.viewMenuButton,
                binding.bottomButtons.convertButton,
                binding.bottomButtons.printButton}) {
            // Disabled buttons are dimmed to 45% opacity; the share and more buttons are never
            // disabled here.
            button.setAlpha(button.isEnabled() ? 1.0F : 0.45F);
        }
        // findItem is called twice, so a search item added or removed in between is handled by the
        // null check.
        if (optionsMenu != null && optionsMenu.findItem(R.id.menu_search) != null) {
            optionsMenu.findItem(R.id.menu_search).setEnabled(ready);
        }
    }

    public final void updateEditCodeItem(Menu menu) {
        if (menu == null) return;
        MenuItem item = menu.findItem(R.id.menu_edit_code);
        if (item == null) return;
        boolean code = CodeLanguage.isPlainTextPath(filePath);
        item.setVisible(code);
        item.setEnabled(code);
        if (item.getIcon() != null) {
            // mutate() keeps the alpha change on this item's drawable from affecting other users
            // of the same drawable; 0x61 is 97 of 255, about 38% opacity.
            item.getIcon().mutate().setAlpha(code ? 0xFF : 0x61);
        }
    }

    public final void releaseReader() {
        // Incremented even when no reader exists, so any pending load callback is outdated from
        // this point on.
        loadGeneration++;
        if (thumbnail != null) {
            thumbnail.cancel();
            thumbnail = null;
        }
        setReadingReady(false);
        if (textReader != null) {
            // Zoom is saved before close so the next reader opens at the same zoom.
            zoomFactor = textReader.getZoom();
            textReader.close();
            textReader = null;
        }
        if (scrollHandle != null) {
            scrollHandle.dispose();
            scrollHandle = null;
        }
    }

    public final boolean isViewAlive() {
        return !destroyed && !isFinishing() && !isDestroyed() && binding != null;
    }

    public final boolean isInteractive() {
        // Besides being alive, interaction requires a path, a false result from the fragment
        // manager's R() check, and a lifecycle state of at least resumed.
        return isViewAlive()
                && FileTypeChecks.isNotEmpty(filePath)
                && !getSupportFragmentManager().isStateSaved()
                && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
    }

    public final void applyReadingStyle() {
        // Dark mode is looked up per file; font size and line height come from the shared text
        // reading preferences.
        boolean darkMode = rememberService.isDarkMode(filePath);
        LargeTextReader reader = textReader;
        int fontSize = readingPreferences.getFontSize();
        float lineHeight = readingPreferences.getLineHeight();
        // Background color is always taken from the night-mode resources.
        Configuration configuration = new Configuration(getResources().getConfiguration());
        // Clears the night bits of uiMode and sets night-yes, so the color comes from night
        // resources whatever the device mode.
        configuration.uiMode = configuration.uiMode & ~Configuration.UI_MODE_NIGHT_MASK
                | Configuration.UI_MODE_NIGHT_YES;
        reader.setStyle(fontSize, lineHeight, darkMode,
                createConfigurationContext(configuration).getColor(R.color.colorBackground));
        if (scrollHandle != null) {
            // The scroll handle follows the file's dark-mode flag, not the forced night
            // background.
            scrollHandle.setNightMode(darkMode);
        }
    }
}
