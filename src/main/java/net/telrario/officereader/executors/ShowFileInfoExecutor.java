/*
 * Builds and shows a bottom sheet of file properties for a local file or a recent-list entry, one
 * sheet at a time. execute claims executionGuard and then picks a sheet from what the executor
 * holds: a recent item, supplied PDF metadata, a PDF read through Pdfium, a plain sheet for CSV
 * and other files, or office metadata from a JSON cache or a background DocInfoLoader. Each show
 * method fills a layout and then calls loadReadingInfo. That call opens the sheet through
 * showPropertiesDialog, which releases the guard, and adds the reading-info section. When
 * hasUpdateCallback is true the title row stays editable and gets a FileInfoClickListener bound to
 * the shown dialog; branches that show nothing release the guard themselves.
 */
package net.telrario.officereader.executors;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import android.app.Activity;
import android.content.Context;
import android.os.ParcelFileDescriptor;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

import net.telrario.common.poi.DocInformation;
import net.telrario.officereader.R;
import net.telrario.officereader.global.ContentPathFinder;
import net.telrario.officereader.model.RecentItem;
import net.telrario.officereader.ui.FilePropertiesReadingInfo;
import net.telrario.officereader.ui.FilePropertiesSections;
import net.telrario.officereader.ui.FilePropertiesSummary;
import net.telrario.officereader.ui.listeners.OnUpdateCallback;
import net.telrario.officereader.utils.DialogUtils;

import unnamed.DialogDismissObserver;
import unnamed.FileExtensions;
import unnamed.StringUtils2;
import unnamed.SetFlagTask;
import unnamed.FileExtensions2;
import unnamed.AsyncTaskRunner;
import unnamed.DocInfoLoader;
import unnamed.AccessibilityUtils;
import unnamed.ThemedContext;

/**
 * Set up through one of the newInstance factories and optionally the withDocumentOverview
 * builders, then run through execute.
 */
public class ShowFileInfoExecutor extends AbsExecutor {
    /**
     * Allows only one file-properties sheet at a time. Held from the moment
     * of admission and reset when the dialog is shown or nothing is shown.
     */
    public static final AtomicBoolean executionGuard = new AtomicBoolean(false);

    /**
     * Read only by DocInfoLoader, when an office file has no cached metadata.
     */
    public String sourceUrl;
    public RecentItem recentItem;
    /**
     * When set, execute shows this metadata directly and skips the Pdfium read, whatever the
     * file's extension.
     */
    public PdfDocument.Meta pdfMeta;
    /**
     * Decides whether the title row keeps its edit controls and rename click; execute forces it to
     * false for cache-dir files.
     */
    public boolean hasUpdateCallback = false;
    public OnUpdateCallback updateCallback;
    /**
     * Fixed reading counts, handed to every sheet this executor shows.
     */
    public FilePropertiesReadingInfo.Snapshot overviewSnapshot;
    /**
     * Lazy counts used by the next sheet only, because loadReadingInfo clears this field after one
     * use.
     */
    public Supplier<FilePropertiesReadingInfo.Snapshot> snapshotSupplier;

    /**
     * Recent-list entry with no file path and no callback, so its sheet never has edit controls.
     */
    public static ShowFileInfoExecutor newInstance(Context context, RecentItem recentItem) {
        ShowFileInfoExecutor executor = new ShowFileInfoExecutor();
        executor.context = context;
        executor.recentItem = recentItem;
        executor.hasUpdateCallback = false;
        return executor;
    }

    /**
     * Path only; hasUpdateCallback keeps its false default, so the sheet's edit controls are
     * hidden.
     */
    public static ShowFileInfoExecutor newInstance(Context context, String filePath) {
        ShowFileInfoExecutor executor = new ShowFileInfoExecutor();
        executor.context = context;
        executor.filePath = filePath;
        return executor;
    }

    public static ShowFileInfoExecutor newInstance(Context context, String filePath, OnUpdateCallback updateCallback) {
        ShowFileInfoExecutor executor = new ShowFileInfoExecutor();
        executor.context = context;
        executor.filePath = filePath;
        executor.hasUpdateCallback = true;
        executor.updateCallback = updateCallback;
        return executor;
    }

    /**
     * Supplying meta makes execute skip the Pdfium read and show these values, even for a file
     * without a PDF extension.
     */
    public static ShowFileInfoExecutor newInstance(Context context, String filePath, PdfDocument.Meta meta, OnUpdateCallback updateCallback) {
        ShowFileInfoExecutor executor = new ShowFileInfoExecutor();
        executor.context = context;
        executor.filePath = filePath;
        executor.pdfMeta = meta;
        executor.hasUpdateCallback = true;
        executor.updateCallback = updateCallback;
        return executor;
    }

    /**
     * sourceUrl is passed on only to the background DocInfoLoader for uncached office files.
     */
    public static ShowFileInfoExecutor newInstance(Context context, String filePath, String sourceUrl, OnUpdateCallback updateCallback) {
        ShowFileInfoExecutor executor = new ShowFileInfoExecutor();
        executor.context = context;
        executor.filePath = filePath;
        executor.sourceUrl = sourceUrl;
        executor.hasUpdateCallback = true;
        executor.updateCallback = updateCallback;
        return executor;
    }

    @Override
    public void execute() {
        // compareAndSet checks and claims the guard in one atomic step, so two quick taps cannot
        // both pass; the losing call returns without touching the guard.
        if (!executionGuard.compareAndSet(false, true)) {
            return; // another properties sheet is already in flight
        }
        // Branches that show nothing release the guard here; the background office branch does not
        // reset it.
        try {
            // The sheet needs a live host Activity.
            if (!isActivityAlive(context)) {
                resetExecutionGuard();
                return;
            }

            // A recent item takes precedence over any file path.
            if (StringUtils2.isRecentItem(recentItem)) {
                showFile(context, recentItem);
            } else if (StringUtils2.isEmpty(filePath)) {
                resetExecutionGuard();
            } else {
                File file = new File(filePath);
                if (file.exists()) {
                    // Cache-dir files cannot be renamed.
                    if (ContentPathFinder.isCachedFile(context, filePath)) {
                        hasUpdateCallback = false;
                    }

                    // Order matters: supplied metadata comes first, then PDF by extension, then
                    // CSV. CSV is tested before the office check, so it gets the plain sheet.
                    if (pdfMeta != null) {
                        showPDF(context, file, pdfMeta);
                    } else if (FileExtensions.hasExtensionIn(filePath, FileExtensions.pdfFormats)) {
                        showPDF(context, file);
                    } else if (FileExtensions.hasExtension(filePath, "csv")) {
                        showFile(context, file);
                    } else if (FileExtensions.isOfficeFile(filePath)) {
                        // The cached value is JSON for DocInformation; an empty value sends the
                        // file to the background loader instead.
                        String cachedInfo = FileInfoCacheManager.getValue(file);

                        if (!StringUtils2.isEmpty(cachedInfo)) {
                            DocInformation docInformation = new Gson().fromJson(cachedInfo, DocInformation.class);

                            // Gson returns null for the JSON literal null, and the plain sheet is
                            // shown then.
                            if (docInformation == null) {
                                showFile(context, file);
                            } else {
                                showOfficeInfo(context, file, docInformation);
                            }
                        } else {
                            // The loader receives this executor, the context, the path and
                            // sourceUrl; no guard reset happens on this branch.
                            String filePath = this.filePath;
                            AsyncTaskRunner.run(new DocInfoLoader(this, context, filePath, sourceUrl), null);
                        }
                    } else {
                        showFile(context, file);
                    }
                } else {
                    resetExecutionGuard();
                }
            }
        } catch (Exception e) {
            // Any exception from the synchronous branches frees the guard, so later sheets are not
            // blocked.
            resetExecutionGuard();
        }
    }

    /**
     * Lets the next properties sheet be shown.
     */
    public static void resetExecutionGuard() {
        executionGuard.set(false);
    }

    /**
     * Host Activity is still usable. Application contexts cannot host the
     * modal dialog.
     */
    public static boolean isActivityAlive(Context context) {
        // A ContextThemeWrapper around an Activity is not itself an Activity, so it also gives
        // false.
        return context instanceof Activity
                && !((Activity) context).isFinishing()
                && !((Activity) context).isDestroyed();
    }

    /**
     * Null, empty or whitespace-only values become "-". Other values are returned untrimmed, so "
     * A " stays " A ".
     */
    public static String valueOrDash(String value) {
        return value == null || value.trim().isEmpty() ? "-" : value;
    }

    /**
     * Makes the title row inert (no click, no focus, no spoken hint) and hides the edit icon view;
     * a null view or a missing id is skipped.
     */
    public static void hideEditControls(View view) {
        if (view != null) {
            CardView titleContainerView = view.findViewById(R.id.action_title_container);
            if (titleContainerView != null) {
                titleContainerView.setClickable(false);
                titleContainerView.setFocusable(false);
                titleContainerView.setContentDescription(null);
            }

            View editView = view.findViewById(R.id.action_edit_iv);
            if (editView != null) {
                editView.setVisibility(View.GONE);
            }
        }
    }

    // Shows the properties bottom sheet; returns null when it cannot be shown.
    public static BottomSheetDialog showPropertiesDialog(Context context, View layoutView, final SetFlagTask clearFlag) {
        // The guard is released before any check, so a null return still lets the next sheet
        // through.
        resetExecutionGuard();
        if (!isActivityAlive(context)) {
            return null; // dialog tokens need a live host Activity
        }

        FilePropertiesSections.bind(layoutView);
        FilePropertiesSummary.bindCopyAction(layoutView);

        // Private-storage paths offer no copy action.
        TextView pathTextView = layoutView.findViewById(R.id.action_detail_path);
        View copyPathButton = layoutView.findViewById(R.id.file_properties_copy_path);
        // The tag is set by setPathText in the file sheets. The folder sheet sets no tag, so its
        // copy button stays as the layout has it.
        if (pathTextView != null && copyPathButton != null
                && Boolean.TRUE.equals(pathTextView.getTag(R.id.action_detail_path))) {
            copyPathButton.setVisibility(View.GONE);
            copyPathButton.setEnabled(false);
            copyPathButton.setOnClickListener(null);
        }

        BottomSheetDialog dialog = new BottomSheetDialog(context);
        dialog.setContentView(layoutView);
        dialog.setCancelable(true);

        AccessibilityUtils.setAccessibilityTitle(layoutView, context.getString(R.string.lbl_properties));

        View titleContainer = layoutView.findViewById(R.id.action_title_container);
        TextView titleTextView = layoutView.findViewById(R.id.action_title);
        // Only a title that is still clickable gets the rename hint, so sheets that went through
        // hideEditControls get none. For example, the title "a.docx" becomes "a.docx, " followed
        // by the rename label.
        if (titleContainer != null && titleContainer.isClickable() && titleTextView != null) {
            CharSequence title = titleTextView.getText() + ", " + context.getString(R.string.lbl_rename);
            titleContainer.setContentDescription(title);
        }

        // A full-width window as tall as its content, pinned to the bottom of the screen.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        Button closeActionDetailButton = layoutView.findViewById(R.id.action_detail_close_button);
        if (closeActionDetailButton != null) {
            closeActionDetailButton.setOnClickListener(v -> dialog.dismiss());
        }

        // Tie the sheet to the host's lifecycle.
        DialogDismissObserver dismissObserver = new DialogDismissObserver((byte) 5, dialog);
        if (context instanceof LifecycleOwner) {
            ((LifecycleOwner) context).getLifecycle().addObserver(dismissObserver);
        }
        // clearFlag may be null; loadReadingInfo always passes null.
        // Dismissal unregisters the lifecycle observer and runs clearFlag when one was given.
        dialog.setOnDismissListener(d -> {
            if (context instanceof LifecycleOwner) {
                ((LifecycleOwner) context).getLifecycle().removeObserver(dismissObserver);
            }
            if (clearFlag != null) {
                clearFlag.run();
            }
        });

        try {
            // The sheet is set expanded and hideable before it is shown, so it opens fully and can
            // be swiped away.
            BottomSheetBehavior behavior = dialog.getBehavior();
            behavior.setHideable(true);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            DialogUtils.showGuarded(dialog);
            return dialog;
        } catch (Exception e) {
            // Showing failed: undo the observer and drop the dialog.
            if (context instanceof LifecycleOwner) {
                ((LifecycleOwner) context).getLifecycle().removeObserver(dismissObserver);
            }
            DialogUtils.dismiss(dialog);
            return null;
        }
    }

    /**
     * Input containing "D:" has it removed and everything from the first "+" dropped, then is
     * parsed as yyyyMMddHHmmss. Other input is parsed as MM/dd/yyyy hh:mm:ss. Empty input or a
     * parse failure gives "-".
     */
    public static String formatPdfDate(String datetime) {
        if (StringUtils2.isEmpty(datetime)) {
            return "-";
        }

        try {
            // Locale.ROOT makes digit parsing independent of the device locale;
            // getSimpleFormattedDate then formats the result in the default locale.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT);
            if (datetime.contains("D:")) {
                datetime = datetime.replaceAll("D:", "");
                // Only the part before the first "+" is kept, so a trailing "+hh'mm'" offset is
                // dropped before parsing.
                String[] parts = datetime.split("\\+");
                datetime = parts[0];
            } else {
                dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss", Locale.ROOT);
            }

            Date date = dateFormat.parse(datetime);
            return getSimpleFormattedDate(date.getTime());
        } catch (Exception e) {
            return "-";
        }
    }

    /**
     * Inflates the properties dialog content with the dialog theme.
     */
    public static View inflateDialogView(Context context, int layoutRes) {
        // Only the inflated views take FilePropertiesDialogTheme; the sheet itself is built later
        // on the original context.
        Context dialogContext = new ThemedContext(context, R.style.FilePropertiesDialogTheme);

        // The view is inflated with no parent because setContentView attaches it later.
        return LayoutInflater.from(dialogContext).inflate(layoutRes, null);
    }

    public void showOfficeInfo(final Context context, final File file, final DocInformation docInformation) {
        View layoutView = inflateDialogView(context, R.layout.action_properties_doc_layout);
        // Read-only sheets lose the title click and the edit icon.
        if (!hasUpdateCallback) {
            hideEditControls(layoutView);
        }

        View titleContainer = layoutView.findViewById(R.id.action_title_container);
        TextView actionDetailPath = layoutView.findViewById(R.id.action_detail_path);
        TextView actionDetailTitle = layoutView.findViewById(R.id.action_detail_title);
        TextView actionDetailAuthor = layoutView.findViewById(R.id.action_detail_author);
        TextView actionDetailSubject = layoutView.findViewById(R.id.action_detail_subject);
        TextView actionDetailCreator = layoutView.findViewById(R.id.action_detail_creator);
        TextView actionDetailProducer = layoutView.findViewById(R.id.action_detail_producer);
        TextView actionDetailCreated = layoutView.findViewById(R.id.action_detail_created);
        TextView actionDetailModified = layoutView.findViewById(R.id.action_detail_modified);

        TextView actionDetailRevision = layoutView.findViewById(R.id.action_detail_revision);
        // Only the office sheet makes the revision row visible; the PDF sheet leaves it as the
        // layout has it.
        layoutView.findViewById(R.id.container_revision).setVisibility(View.VISIBLE);
        actionDetailRevision.setText(docInformation.revNumber);

        FilePropertiesSummary.bind(layoutView, file.getName(), FileExtensions2.formatSize(file.length()));

        // this.filePath is used as given, so the cache-dir check sees the same path that execute
        // tested.
        setPathText(actionDetailPath, context, this.filePath, true);
        actionDetailTitle.setText(valueOrDash(docInformation.title));
        actionDetailAuthor.setText(valueOrDash(docInformation.author));
        actionDetailSubject.setText(valueOrDash(docInformation.subject));
        actionDetailCreator.setText(valueOrDash(docInformation.application));
        actionDetailProducer.setText(valueOrDash(docInformation.application));
        ((View) actionDetailProducer.getParent()).setVisibility(View.GONE);
        actionDetailCreated.setText(FileExtensions2.formatDateTime(docInformation.createdTime));
        actionDetailModified.setText(FileExtensions2.formatDateTime(docInformation.modifiedTime));
        actionDetailRevision.setText(valueOrDash(docInformation.revNumber));

        // The file-modified row may be missing from the layout; when present it shows the
        // file-system time beside the document's own dates.
        TextView actionDetailFileModified = layoutView.findViewById(R.id.action_detail_file_modified);
        if (actionDetailFileModified != null) {
            setModifiedDate(actionDetailFileModified, file.lastModified());
        }

        // The returned dialog may be null if the host died, and it is still handed to the click
        // listener.
        BottomSheetDialog dialog = loadReadingInfo(context, layoutView, file.getAbsolutePath(), null);
        if (hasUpdateCallback) {
            // The listener is bound after the sheet is shown, because it needs the dialog
            // instance.
            titleContainer.setOnClickListener(new FileInfoClickListener(this, dialog, context, (byte) 0));
        }
    }

    /**
     * Renders the file path cell: a private-storage label for cached files,
     * the path itself, or a single-dash placeholder when the path is not to
     * be shown. The tag marks private files for the copy action.
     */
    public static void setPathText(TextView pathTextView, Context context, String filePath, boolean fallback) {
        boolean isPrivateFile = ContentPathFinder.isCachedFile(context, filePath);
        // For example, a non-cached "a/b.pdf" shows "a/b.pdf" with fallback true and "-" with
        // fallback false.
        String displayPath = isPrivateFile
                ? context.getString(R.string.properties_storage_private)
                : (fallback ? filePath : "-");
        pathTextView.setText(displayPath);
        // The flag is stored as a Boolean, so showPropertiesDialog can compare it with
        // Boolean.TRUE without a cast.
        pathTextView.setTag(R.id.action_detail_path, isPrivateFile);
    }

    /** Sets the date text or hides the date row when the timestamp is
     *  unavailable.
     */
    public static void setModifiedDate(TextView textView, long lastModified) {
        // File.lastModified returns 0 when the file is missing or its time cannot be read, so 0 or
        // less hides the row.
        if (lastModified > 0) {
            textView.setText(getSimpleFormattedDate(lastModified));
        } else {
            textView.setText("");
            ((View) textView.getParent()).setVisibility(View.GONE);
        }
    }

    /** Unix-like permission string: type, read, write and an unused execute slot. */
    public static String getPermissionString(File file) {
        // Examples: null gives "----", a readable and writable file gives "-rw-", and a readable
        // folder that cannot be written gives "dr--".
        if (file == null) {
            return "----";
        }

        String permission = file.isDirectory() ? "d" : "-";
        permission += file.canRead() ? "r" : "-";
        permission += file.canWrite() ? "w" : "-";
        return permission + "-";
    }

    public static String getSimpleDateFormat() {
        // The skeleton lists only the fields wanted; Android orders them and adds separators to
        // suit the default locale.
        return DateFormat.getBestDateTimePattern(Locale.getDefault(), "MM/dd/yyyy hh:mm");
    }

    public static String getSimpleFormattedDate(long lastModified) {
        return new SimpleDateFormat(getSimpleDateFormat(), Locale.getDefault()).format(new Date(lastModified));
    }

    /** Sets the reading counts shown in the sheet. */
    public ShowFileInfoExecutor withDocumentOverview(int pageCount, int wordCount, int paragraphCount) {
        // Replaces any earlier counts and returns this for chaining.
        overviewSnapshot = new FilePropertiesReadingInfo.Snapshot(pageCount, wordCount, paragraphCount);
        return this;
    }

    /** Defers the counts until the reading-info section renders. */
    public ShowFileInfoExecutor withDocumentOverviewSource(Supplier<FilePropertiesReadingInfo.Snapshot> supplier) {
        this.snapshotSupplier = supplier;
        return this;
    }

    /** Shows the properties dialog and loads the reading-information section into it. */
    public final BottomSheetDialog loadReadingInfo(Context context, View layoutView, String filePath,
                                                  RecentItem recentItem) {
        // loadInto receives whatever showPropertiesDialog returned, including null.
        BottomSheetDialog dialog = showPropertiesDialog(context, layoutView, null);
        FilePropertiesReadingInfo.loadInto(dialog, layoutView, filePath, overviewSnapshot, recentItem, snapshotSupplier);
        // The supplier is cleared so it feeds only this sheet; overviewSnapshot is kept for later
        // sheets.
        snapshotSupplier = null;
        return dialog;
    }

    public void showPDF(Context context, File file, PdfDocument.Meta meta) {
        View layoutView = inflateDialogView(context, R.layout.action_properties_doc_layout);

        if (meta == null) {
            // Fall back to empty metadata.
            meta = new PdfDocument.Meta();
        }

        if (!hasUpdateCallback) {
            hideEditControls(layoutView);
        }

        View titleContainer = layoutView.findViewById(R.id.action_title_container);
        TextView actionDetailPath = layoutView.findViewById(R.id.action_detail_path);
        TextView actionDetailTitle = layoutView.findViewById(R.id.action_detail_title);
        TextView actionDetailAuthor = layoutView.findViewById(R.id.action_detail_author);
        TextView actionDetailSubject = layoutView.findViewById(R.id.action_detail_subject);
        TextView actionDetailCreator = layoutView.findViewById(R.id.action_detail_creator);
        TextView actionDetailProducer = layoutView.findViewById(R.id.action_detail_producer);
        TextView actionDetailCreated = layoutView.findViewById(R.id.action_detail_created);
        TextView actionDetailModified = layoutView.findViewById(R.id.action_detail_modified);

        FilePropertiesSummary.bind(layoutView, file.getName(), FileExtensions2.formatSize(file.length()));

        setPathText(actionDetailPath, context, this.filePath, true);
        actionDetailTitle.setText(valueOrDash(meta.getTitle()));
        actionDetailAuthor.setText(valueOrDash(meta.getAuthor()));
        actionDetailSubject.setText(valueOrDash(meta.getSubject()));
        actionDetailCreator.setText(valueOrDash(meta.getCreator()));
        actionDetailProducer.setText(valueOrDash(meta.getProducer()));
        // PDF dates go through formatPdfDate, while office dates use
        // FileExtensions2.formatDateTime.
        actionDetailCreated.setText(formatPdfDate(meta.getCreationDate()));
        actionDetailModified.setText(formatPdfDate(meta.getModDate()));

        TextView actionDetailFileModified = layoutView.findViewById(R.id.action_detail_file_modified);
        if (actionDetailFileModified != null) {
            setModifiedDate(actionDetailFileModified, file.lastModified());
        }

        BottomSheetDialog dialog = loadReadingInfo(context, layoutView, file.getAbsolutePath(), null);
        if (hasUpdateCallback) {
            titleContainer.setOnClickListener(new FileInfoClickListener(this, dialog, context, (byte) 2));
        }
    }

    public void showPDF(Context context, File file) {
        // Unsupported or vanished files show nothing, so the guard is released here.
        if (StringUtils2.isUnsupportedFile(context, file) || !file.exists()) {
            resetExecutionGuard();
            return;
        }

        PdfDocument pdfDoc = null;
        PdfiumCore pdfiumCore = null;
        ParcelFileDescriptor fd = null;

        // Any failure opening or reading the PDF, or building its sheet, falls back to the plain
        // file sheet.
        try {
            pdfiumCore = new PdfiumCore(context);
            fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            pdfDoc = pdfiumCore.newDocument(fd);
            PdfDocument.Meta meta = pdfiumCore.getDocumentMeta(pdfDoc);

            showPDF(context, file, meta);
        } catch (Exception e) {
            showFile(context, file);
        } finally {
            // When a document was created, closing it through pdfiumCore is the only cleanup done
            // here; the descriptor is closed directly only when no document exists.
            if (pdfiumCore != null && pdfDoc != null) {
                pdfiumCore.closeDocument(pdfDoc);
            } else if (fd != null) {
                try {
                    fd.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public void showFile(final Context context, final File file) {
        // The plain layout shows permissions instead of document metadata. Its created row is
        // hidden because File offers no creation time.
        View layoutView = inflateDialogView(context, R.layout.action_properties_layout);

        if (!hasUpdateCallback) {
            hideEditControls(layoutView);
        }

        TextView actionDetailPath = layoutView.findViewById(R.id.action_detail_path);
        TextView actionDetailPermissions = layoutView.findViewById(R.id.action_detail_permissions);
        TextView actionDetailCreated = layoutView.findViewById(R.id.action_detail_created);
        TextView actionDetailModified = layoutView.findViewById(R.id.action_detail_modified);

        FilePropertiesSummary.bind(layoutView, file.getName(), FileExtensions2.formatSize(file.length()));

        // The absolute path is used here, while the document sheets use this.filePath.
        setPathText(actionDetailPath, context, file.getAbsolutePath(), true);
        actionDetailPermissions.setText(getPermissionString(file));
        actionDetailCreated.setText("");
        ((View) actionDetailCreated.getParent()).setVisibility(View.GONE);
        setModifiedDate(actionDetailModified, file.lastModified());

        // Cache-dir files are protected by the suppressed callback set above.
        BottomSheetDialog dialog = loadReadingInfo(context, layoutView, file.getAbsolutePath(), null);
        if (hasUpdateCallback) {
            layoutView.findViewById(R.id.action_title_container).setOnClickListener(new FileInfoClickListener(this, dialog, context, (byte) 1));
        }
    }

    public void showFile(final Context context, RecentItem recentItem) {
        View layoutView = inflateDialogView(context, R.layout.action_properties_layout);
        // Recent entries are read-only whatever hasUpdateCallback holds.
        hideEditControls(layoutView);

        TextView actionDetailPath = layoutView.findViewById(R.id.action_detail_path);
        TextView actionDetailPermissions = layoutView.findViewById(R.id.action_detail_permissions);
        TextView actionDetailCreated = layoutView.findViewById(R.id.action_detail_created);
        TextView actionDetailModified = layoutView.findViewById(R.id.action_detail_modified);

        FilePropertiesSummary.bind(layoutView, recentItem.fileName, FileExtensions2.formatSize(recentItem.size));

        // With fallback false, a non-private recent path shows "-" instead of the path.
        setPathText(actionDetailPath, context, recentItem.fileFullPath, false);
        // No File exists for a recent entry, so permissions read "----".
        actionDetailPermissions.setText(getPermissionString(null));
        actionDetailCreated.setText("");
        ((View) actionDetailCreated.getParent()).setVisibility(View.GONE);
        setModifiedDate(actionDetailModified, recentItem.lastModified);

        // The recent item goes to the reading-info loader, and no title listener is attached.
        loadReadingInfo(context, layoutView, recentItem.fileFullPath, recentItem);
    }
}
