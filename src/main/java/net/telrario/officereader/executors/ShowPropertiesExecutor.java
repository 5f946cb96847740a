/*
 * Shows a file's properties in a bottom sheet, choosing the layout by file kind. execute() checks
 * that the path exists and then takes one route: PDF metadata passed in, PDF metadata read with
 * Pdfium, Office metadata from a JSON cache or a background OfficeInfoLoader, or plain file
 * details. Each show method fills the TextViews of an inflated layout and hands the view to
 * showBottomSheet. When renameEnabled is set, tapping the title card dismisses the sheet and
 * starts a RenameItemExecutor for filePath with updateListener. Fields are set only by the
 * newInstance factories, so instances should be built through them.
 */
package net.telrario.officereader.executors;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.ParcelFileDescriptor;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import net.telrario.advancedasynctask.AdvancedAsyncTask;
import net.telrario.advancedasynctask.TaskExecutor;
import lib.common.core.office.OfficeInfo;
import lib.common.core.office.OfficeInfoParser;
import com.ralderen.utils.FileUtil;
import com.ralderen.utils.Logger;
import com.ralderen.utils.ObjectUtil;
import com.ralderen.utils.OrientationUtil;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.telrario.officereader.R;
import net.telrario.officereader.model.DocItem;
import net.telrario.officereader.ui.listeners.OnUpdateCallback;
import net.telrario.officereader.utils.DrawableUtil;
import net.telrario.officereader.utils.validators.FileTypeValidator;

/**
 * Holds the request state set by a factory; execute() reads it once to decide which properties
 * sheet to build.
 */
public class ShowPropertiesExecutor extends AbsExecutor {

    private Context context;
    private String filePath;
    /**
     * Optional alternate source for Office parsing; when non-empty, OfficeInfoLoader parses it
     * instead of filePath, while display and caching still use filePath.
     */
    private String contentPath;
    /**
     * Metadata already read by the caller; when set, execute() shows it directly and skips opening
     * the file with Pdfium.
     */
    private PdfDocument.Meta pdfMeta;
    private OnUpdateCallback updateListener;

    /**
     * Stays false for the two-argument factory and is set true by the other two; it decides
     * whether the title card is interactive and wired to rename.
     */
    private boolean renameEnabled = false;

    /**
     * Makes the title card inert and hides its edit icon. Each lookup is null-checked, so a layout
     * without these views is left unchanged.
     */
    private void hideEditControls(View view) {
        if(ObjectUtil.isNull(view)) return;

        CardView cardTitle = (CardView) view.findViewById(R.id.action_title_container);
        if(!ObjectUtil.isNull(cardTitle)) {
            cardTitle.setClickable(false);
            cardTitle.setFocusable(false);
        }

        View titleEditIcon = view.findViewById(R.id.action_edit_iv);
        if(!ObjectUtil.isNull(titleEditIcon))
            titleEditIcon.setVisibility(View.GONE);
    }

    /**
     * Keeps blank metadata rows readable: any value that ObjectUtil.isEmpty reports as empty is
     * shown as "-", and all other values pass through unchanged.
     */
    static String valueOrDash(String s) {
        return ObjectUtil.isEmpty(s) ? "-" : s;
    }

    /**
     * Returns a pattern from the month/day/year hour/minute skeleton, reordered by Android for the
     * default locale, so the field order follows regional conventions.
     */
    public static String getSimpleDateFormat() {
        return DateFormat.getBestDateTimePattern(Locale.getDefault(), "MM/dd/yyyy hh:mm");
    }


    /**
     * Builds a new SimpleDateFormat on each call with the locale-adapted pattern. These instances
     * are not thread-safe, so creating one per call avoids sharing one.
     */
    public static String getSimpleFormattedDate(long dateInMillis) {
        Date createdOn = new Date(dateInMillis);
        SimpleDateFormat sdf = new SimpleDateFormat(getSimpleDateFormat());
        return sdf.format(createdOn);
    }

    /**
     * Parses Office metadata off the UI thread and shows the result in onPostExecute, also storing
     * it in ShowPropertiesCache so the next execute() for the same file skips parsing.
     */
    class OfficeInfoLoader extends AdvancedAsyncTask<String, String, OfficeInfo> {

        private final Context context;
        private final String filePath;
        private final String contentPath;

        public OfficeInfoLoader(Context context, String filePath, String contentPath) {
            this.context = context;
            this.filePath = filePath;
            this.contentPath = contentPath;
        }

        @Override
        protected OfficeInfo doInBackground(String... paramses) {
            // Prefers contentPath when present; otherwise the file at filePath is parsed directly.
            if(ObjectUtil.isEmpty(contentPath))
                return OfficeInfoParser.parse(filePath);
            else
                return OfficeInfoParser.parse(contentPath);
        }

        @Override
        protected void onPostExecute(OfficeInfo officeInfo) {
            // The context was captured at construction; if it is null there is nothing to inflate
            // a view with, so the result is dropped.
            if (context == null) return;

            // A null parse result still produces a sheet, through the generic file view with size,
            // path and permissions only.
            if(officeInfo == null){
                showFile(context, new File(filePath));
                return;
            }

            // store the file path with the parsed info
            officeInfo.filePath = filePath;

            // The sheet is shown before caching. The cache key is a File built from filePath,
            // matching the lookup in execute(), even when parsing used contentPath.
            showOfficeInfo(this.context, new File(filePath), officeInfo);
            String jsonStrValue = new Gson().toJson(officeInfo);
            ShowPropertiesCache.setCacheValue(new File(filePath), jsonStrValue);
        }


    }

    /**
     * Read-only variant: renameEnabled stays false, so the title card is disabled and no rename
     * listener is attached.
     */
    public static ShowPropertiesExecutor newInstance(Context context, String filePath) {
        ShowPropertiesExecutor executor = new ShowPropertiesExecutor();
        executor.context = context;
        executor.filePath = filePath;
        return executor;
    }

    /**
     * Variant with metadata already read: execute() goes straight to showPDF(context, file, meta),
     * and rename is enabled with updateListener notified by the rename executor.
     */
    public static ShowPropertiesExecutor newInstance(Context context, String filePath, PdfDocument.Meta pdfMeta, OnUpdateCallback updateListener) {
        ShowPropertiesExecutor executor = new ShowPropertiesExecutor();
        executor.context = context;
        executor.filePath = filePath;
        executor.pdfMeta = pdfMeta;
        executor.updateListener = updateListener;

        executor.renameEnabled = true;

        return executor;
    }

    /**
     * Variant for Office content with a separate source path for parsing; rename is enabled.
     */
    public static ShowPropertiesExecutor newInstance(Context context, String filePath, String contentPath, OnUpdateCallback updateListener) {
        ShowPropertiesExecutor executor = new ShowPropertiesExecutor();
        executor.context = context;
        executor.filePath = filePath;
        executor.contentPath = contentPath;
        executor.updateListener = updateListener;

        executor.renameEnabled = true;

        return executor;
    }

    @Override
    public void execute() {
        // Does nothing when the path is empty or the file is missing; no sheet and no error is
        // shown.
        if(ObjectUtil.isEmpty(filePath)) return;

        File targetFile = new File(filePath);

        if(!targetFile.exists()){
            return;
        }

        // Order matters: supplied metadata wins over any file-type check, PDF is tested before
        // Office, and any other type gets the generic view.
        if(this.pdfMeta != null) {
            showPDF(this.context, targetFile, this.pdfMeta);
        }else if(FileTypeValidator.isPdfFile(filePath)){
            showPDF(this.context, targetFile);
        }else if(FileTypeValidator.isOfficeFile(filePath)) {

            String cachedValue = ShowPropertiesCache.getCachedValue(new File(filePath));

            // A cache miss starts the background loader and returns at once; the sheet appears
            // later from onPostExecute. A hit is deserialized and shown synchronously.
            if (ObjectUtil.isEmpty(cachedValue)) {
                TaskExecutor.execute(new OfficeInfoLoader(this.context, this.filePath, this.contentPath));
            } else {
                OfficeInfo officeInfo = new Gson().fromJson(cachedValue, OfficeInfo.class);
                showOfficeInfo(this.context, new File(filePath), officeInfo);
            }
        }else{
            showFile(this.context, targetFile);
        }
    }

    /**
     * permission string. eg, drw-
     */
    public String getPermissionString(File file) {
        // Builds a four-character string: type ('d' or '-'), read, write, and a final position
        // that is always '-'. A readable, writable file gives "-rw-"; a readable, read-only
        // directory gives "dr--"; a null file gives "----".
        if(file == null) return "----";

        String permission = "";

        if(file.isDirectory()) {
            permission = "" + "d";
            if(file.canRead()) {
                permission += "r";
                if(file.canWrite())
                    permission += "w";
                else
                    permission += "-";
            } else {
                permission += "-";
                if(file.canWrite())
                    permission += "w";
                else
                    permission += "-";
            }
            permission += "-";
        }
        else {
            permission = "" + "-";
            if(file.canRead()) {
                permission += "r";
                if(file.canWrite())
                    permission += "w";
                else
                    permission += "-";
            } else {
                permission += "-";
                if(file.canWrite())
                    permission += "w";
                else
                    permission += "-";
            }
            permission += "-";
        }

        return permission;
    }

    /**
     * Generic sheet for any file: name, absolute path, formatted size, permission string and
     * timestamps taken from the File itself.
     */
    public void showFile(Context context, File selectedFile) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View propertiesView = inflater.inflate(R.layout.action_properties_layout, null);

        if(!renameEnabled) {
            hideEditControls(propertiesView);
        }

        TextView titleTV = (TextView) propertiesView.findViewById(R.id.action_title);
        TextView pathTV = (TextView) propertiesView.findViewById(R.id.action_detail_path);
        TextView sizeTV = (TextView) propertiesView.findViewById(R.id.action_detail_size);
        TextView permTV = (TextView) propertiesView.findViewById(R.id.action_detail_permissions);
        TextView createdOnTV = (TextView) propertiesView.findViewById(R.id.action_detail_created);
        TextView modifiedOnTV = (TextView) propertiesView.findViewById(R.id.action_detail_modified);

        titleTV.setText(DrawableUtil.getColoredTitle(this.context, selectedFile.getName()));
        pathTV.setText(selectedFile.getAbsolutePath());
        sizeTV.setText(FileUtil.formatSize(selectedFile.length()));
        permTV.setText(this.getPermissionString(selectedFile));
        // File exposes only lastModified(), so both the created and modified rows are filled from
        // it.
        createdOnTV.setText(getSimpleFormattedDate(selectedFile.lastModified()));
        modifiedOnTV.setText(getSimpleFormattedDate(selectedFile.lastModified()));

        // The sheet can be null when the context is not an Activity; the click handler below
        // checks this before dismissing.
        final BottomSheetDialog sheet = showBottomSheet(context, propertiesView, null);

        if(renameEnabled) {

            View actionCard = propertiesView.findViewById(R.id.action_title_container);
            actionCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (sheet != null) {
                        sheet.dismiss();
                    }

                    // The rename item is rebuilt from filePath at click time, so it uses the
                    // current size and timestamp rather than values captured when the sheet was
                    // built.
                    File file = new File(filePath);
                    DocItem item = DocItem.newInstance(0,
                            file.getName(), file.getName(),
                            filePath, "",
                            file.lastModified(),
                            file.length());

                    RenameItemExecutor renameExecutor = RenameItemExecutor.newInstance(ShowPropertiesExecutor.this.context, item, updateListener);
                    renameExecutor.execute();
                }
            });
        }
    }


    /**
     * Sets up a bottom sheet as wide as the screen, placed at the bottom, with the given view. If
     * btnOK is given, it dismisses the sheet. Returns null, and never shows the sheet, when
     * context is not an Activity.
     */
    static BottomSheetDialog showBottomSheet(Context context, View file, Button btnOK){
        final BottomSheetDialog sheetDialog = new BottomSheetDialog(context, R.style.MaterialDialogSheet);

        sheetDialog.setContentView(file);
        sheetDialog.setCancelable(true);
        Window window = sheetDialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);

        if(btnOK != null) {
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sheetDialog.dismiss();
                }
            });
        }

        if (!(context instanceof Activity)) {
            return null;
        }

        // Orientation is locked before showing and unlocked on dismiss, so the screen cannot
        // rotate while the sheet is open. This pairing relies on the dismiss listener being
        // attached before show.
        sheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                OrientationUtil.unlockOrientation(context);
            }
        });


        OrientationUtil.lockOrientation(context);

        // Failures from show() are logged rather than thrown; the dialog is still returned, so
        // callers can call dismiss on it.
        try {
            sheetDialog.show();
        }catch (Exception ex){
            Logger.error(ex);
        }

        return sheetDialog;
    }

    /**
     * Office properties sheet: reuses the document layout, makes the revision row visible (it is
     * only filled for Office files) and fills rows from the parsed OfficeInfo.
     */
    public void showOfficeInfo(Context context, File selectedFile, OfficeInfo officeInfo) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View propertiesView = inflater.inflate(R.layout.action_properties_doc_layout, null);

        if(!renameEnabled) {
            hideEditControls(propertiesView);
        }

        View cardTitle = propertiesView.findViewById(R.id.action_title_container);
        TextView titleTV = (TextView) propertiesView.findViewById(R.id.action_title);
        TextView pathTV = (TextView) propertiesView.findViewById(R.id.action_detail_path);
        TextView sizeTV = (TextView) propertiesView.findViewById(R.id.action_detail_size);

        TextView titleDetailTV = (TextView) propertiesView.findViewById(R.id.action_detail_title);
        TextView authorDetailTV = (TextView) propertiesView.findViewById(R.id.action_detail_author);
        TextView subjectDetailTV = (TextView) propertiesView.findViewById(R.id.action_detail_subject);
        TextView creatorDetailTV = (TextView) propertiesView.findViewById(R.id.action_detail_creator);
        TextView producerDetailTV = (TextView) propertiesView.findViewById(R.id.action_detail_producer);
        TextView createdDetailTV = (TextView) propertiesView.findViewById(R.id.action_detail_created);
        TextView modifiedDetailTV = (TextView) propertiesView.findViewById(R.id.action_detail_modified);

        TextView revisionDetailTV = (TextView) propertiesView.findViewById(R.id.action_detail_revision);
        View revisionContainer = propertiesView.findViewById(R.id.container_revision);
        revisionContainer.setVisibility(View.VISIBLE);

        revisionDetailTV.setText(officeInfo.revision);
        titleTV.setText(DrawableUtil.getColoredTitle(this.context, selectedFile.getName()));
        pathTV.setText(this.filePath);
        sizeTV.setText(FileUtil.formatSize(selectedFile.length()));

        titleDetailTV.setText(valueOrDash(officeInfo.title));
        authorDetailTV.setText(valueOrDash(officeInfo.author));
        subjectDetailTV.setText(valueOrDash(officeInfo.subject));
        creatorDetailTV.setText(valueOrDash(officeInfo.creator));
        producerDetailTV.setText(valueOrDash(officeInfo.creator));
        // Created and modified values come from OfficeInfo and are formatted by
        // FileUtil.formatDate, unlike the PDF path, which parses raw strings with formatPdfDate.
        createdDetailTV.setText(FileUtil.formatDate(officeInfo.created));
        modifiedDetailTV.setText(FileUtil.formatDate(officeInfo.modified));
        revisionDetailTV.setText(valueOrDash(officeInfo.revision));

        final BottomSheetDialog sheet = showBottomSheet(context, propertiesView, null);

        if(renameEnabled) {
            // The lambda captures the possibly null sheet; renameFromDialog handles the null case.
            cardTitle.setOnClickListener(view -> renameFromDialog(sheet, view));
        }
    }

    /**
     * Dismisses the sheet, then builds a DocItem for filePath with id 0, the file name as both
     * name fields, an empty string, and the current lastModified and length, and runs
     * RenameItemExecutor with updateListener.
     */
    private void renameFromDialog(BottomSheetDialog sheet, View view) {
        if(sheet != null){
            sheet.dismiss();
        }

        File file = new File(filePath);
        DocItem item = DocItem.newInstance( 0,
                file.getName(), file.getName(),
                filePath, "",
                file.lastModified(),
                file.length());

        RenameItemExecutor renameExecutor = RenameItemExecutor.newInstance(context, item, updateListener);
        renameExecutor.execute();
    }


    /**
     * Reads PDF metadata itself: opens a read-only descriptor, loads the document with Pdfium and
     * delegates to the three-argument showPDF. Any exception falls through to the generic showFile
     * view.
     */
    public void showPDF(Context context, File selectedFile) {
        if(ObjectUtil.isAnyNull(context, selectedFile)) return;

        if(!selectedFile.exists()) return;

        PdfiumCore pdfiumCore = null;
        PdfDocument pdfDocument = null;
        ParcelFileDescriptor fd = null;

        try {
            pdfiumCore = new PdfiumCore(context);
            File file = new File(selectedFile.getAbsolutePath());

            fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);

            pdfDocument = pdfiumCore.newDocument(fd);
            PdfDocument.Meta meta = pdfiumCore.getDocumentMeta(pdfDocument);
            showPDF(context, selectedFile, meta);

            // Returns only after the metadata sheet has been built; the finally block still
            // releases native resources before returning, and the showFile fallback is skipped.
            return;

        }catch (Exception ex){
            Logger.error(ex);

        }finally {
            // Closes the document when both were created; a failure inside newDocument leaves
            // pdfDocument null, so only the descriptor is closed.
            if(pdfiumCore != null && pdfDocument != null){
                pdfiumCore.closeDocument(pdfDocument);
            } else if(fd != null){
                try {
                    fd.close();
                } catch (Exception closeEx) {
                    Logger.error(closeEx);
                }
            }
        }

        // Reached only when opening or reading the PDF threw, so the user still sees basic file
        // properties.
        showFile(context, selectedFile);
    }

    /**
     * Fills the shared document layout from Pdfium metadata. The revision row is left as the
     * layout defines it, and the title card is wired to rename when renameEnabled is set.
     */
    public void showPDF(Context context, File selectedFile, PdfDocument.Meta meta ) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View propertiesView = inflater.inflate(R.layout.action_properties_doc_layout, null);

        if(!renameEnabled) {
            hideEditControls(propertiesView);
        }

        View cardTitle = propertiesView.findViewById(R.id.action_title_container);

        TextView titleTV = (TextView) propertiesView.findViewById(R.id.action_title);
        TextView pathTV = (TextView) propertiesView.findViewById(R.id.action_detail_path);
        TextView sizeTV = (TextView) propertiesView.findViewById(R.id.action_detail_size);

        TextView titleDetailTV = (TextView) propertiesView.findViewById(R.id.action_detail_title);
        TextView authorDetailTV = (TextView) propertiesView.findViewById(R.id.action_detail_author);
        TextView subjectDetailTV = (TextView) propertiesView.findViewById(R.id.action_detail_subject);
        TextView creatorDetailTV = (TextView) propertiesView.findViewById(R.id.action_detail_creator);
        TextView producerDetailTV = (TextView) propertiesView.findViewById(R.id.action_detail_producer);
        TextView createdDetailTV = (TextView) propertiesView.findViewById(R.id.action_detail_created);
        TextView modifiedDetailTV = (TextView) propertiesView.findViewById(R.id.action_detail_modified);

        titleTV.setText(DrawableUtil.getColoredTitle(this.context, selectedFile.getName()));
        // Shows the stored filePath string as given, while showFile shows the absolute path of the
        // File.
        pathTV.setText(this.filePath);
        sizeTV.setText(FileUtil.formatSize(selectedFile.length()));

        titleDetailTV.setText(valueOrDash(meta.getTitle()));
        authorDetailTV.setText(valueOrDash(meta.getAuthor()));
        subjectDetailTV.setText(valueOrDash(meta.getSubject()));
        creatorDetailTV.setText(valueOrDash(meta.getCreator()));
        producerDetailTV.setText(valueOrDash(meta.getProducer()));
        // Raw PDF date strings are converted by formatPdfDate, which shows "-" for missing or
        // unparseable values.
        createdDetailTV.setText(formatPdfDate(meta.getCreationDate()));
        modifiedDetailTV.setText(formatPdfDate(meta.getModDate()));

        final BottomSheetDialog sheet = showBottomSheet(context, propertiesView, null);

        if(renameEnabled) {
            cardTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (sheet != null) {
                        sheet.dismiss();
                    }

                    File file = new File(filePath);
                    DocItem item = DocItem.newInstance( 0,
                            file.getName(), file.getName(),
                            filePath, "",
                            file.lastModified(),
                            file.length());

                    RenameItemExecutor renameExecutor = RenameItemExecutor.newInstance(ShowPropertiesExecutor.this.context, item, updateListener);
                    renameExecutor.execute();
                }
            });
        }

    }

    /**
     * Converts a PDF date string for display. Strings with "D:" have the prefix removed and
     * everything from the first '+' dropped, leaving the yyyyMMddHHmmss digits; any other string
     * is parsed as MM/dd/yyyy hh:mm:ss. Empty input or any parse failure gives "-".
     */
    static String formatPdfDate(String date){
        // Empty input returns before any parsing, so missing creation or modification dates need
        // no exception handling.
        if(ObjectUtil.isEmpty(date)) return "-";

        try {
            SimpleDateFormat source = new SimpleDateFormat("yyyyMMddHHmmss");

            String sourceDateStr = date;
            // Every occurrence of "D:" is removed, not only a leading one. Splitting on an escaped
            // '+' keeps the text before any time zone offset; with no '+', parts[0] is the whole
            // string.
            if(sourceDateStr.contains("D:")) {
                sourceDateStr = sourceDateStr.replaceAll("D:","");

                String[] parts = sourceDateStr.split("\\+");

                sourceDateStr = parts[0];
            }else{
                // Strings without the prefix get a slash-separated pattern instead of the compact
                // digits format set above.
                source = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss");
            }

            Date fromCreationalDate = source.parse(sourceDateStr);

            // The parsed instant is formatted again in the locale-adapted display pattern, so PDF
            // dates match the style used for file timestamps.
            return ShowPropertiesExecutor.getSimpleFormattedDate(fromCreationalDate.getTime());
        }catch (Exception ex){
            Logger.error(ex);

            // Parse errors are logged and replaced by the same dash used for empty values, so a
            // bad date never stops the sheet from showing.
            return "-";
        }
    }
}
