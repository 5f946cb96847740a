/*
 * Dispatches a two-argument callback to one of many targets, chosen by the type code fixed at
 * construction. Each case casts target, val1 and val2 to the types it expects, so a mismatched
 * pairing throws ClassCastException when accept runs. The codes fall into groups: indexed setters
 * on XML bean implementations, file list updates, text property maps, a listener handed to an
 * executor, and top and bottom reading insets pushed into viewer activities, scroll handles and
 * scrollbars. Any code without its own case, including out-of-range ones, is treated as a
 * ViewXdwActivity.
 */
package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.awt.font.TextAttribute;
import java.io.File;
import java.io.StringWriter;
import java.text.AttributedString;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.function.BiConsumer;

import net.telrario.office.pg.control.Presentation;
import net.telrario.office.wp.control.Word;
import net.telrario.officereader.files.FolderAdapter;
import net.telrario.officereader.files.FolderFragment;
import net.telrario.officereader.ui.activities.ViewComicActivity;
import net.telrario.officereader.ui.activities.ViewDjvuActivity;
import net.telrario.officereader.ui.activities.ViewMathmlActivity;
import net.telrario.officereader.ui.activities.ViewMobiActivity;
import net.telrario.officereader.ui.activities.ViewOfficeActivity;
import net.telrario.officereader.ui.activities.ViewTextActivity;
import net.telrario.officereader.ui.activities.ViewXdwActivity;
import net.telrario.officereader.ui.activities.epub.EbookReadingScrollbar;
import net.telrario.officereader.ui.views.ReadingScrollHandle;

import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.poi.hslf.model.textproperties.TextProp;
import org.apache.poi.hslf.model.textproperties.TextPropCollection;
import org.apache.xmlbeans.impl.xb.ltgfmt.FileDesc;
import org.apache.xmlbeans.impl.xb.ltgfmt.TestCase;
import org.apache.xmlbeans.impl.xb.ltgfmt.impl.TestCaseImpl;
import org.apache.xmlbeans.impl.xb.ltgfmt.impl.TestsDocumentImpl;
import org.apache.xmlbeans.impl.xb.xmlconfig.Extensionconfig;
import org.apache.xmlbeans.impl.xb.xmlconfig.impl.ExtensionconfigImpl;
import org.apache.xmlbeans.impl.xb.xsdownload.DownloadedSchemaEntry;
import org.apache.xmlbeans.impl.xb.xsdownload.impl.DownloadedSchemasDocumentImpl;
import org.apache.xmlbeans.impl.xb.xsdschema.FieldDocument;
import org.apache.xmlbeans.impl.xb.xsdschema.LocalSimpleType;
import org.apache.xmlbeans.impl.xb.xsdschema.impl.KeybaseImpl;
import org.apache.xmlbeans.impl.xb.xsdschema.impl.UnionDocumentImpl;
import org.openxmlformats.schemas.drawingml.x2006.main.CTRegularTextRun;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTableStyle;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTextParagraph;
import org.openxmlformats.schemas.drawingml.x2006.main.impl.CTTableStyleListImpl;
import org.openxmlformats.schemas.drawingml.x2006.main.impl.CTTextBodyImpl;
import org.openxmlformats.schemas.drawingml.x2006.main.impl.CTTextParagraphImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTTableStyleElement;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTTableStyleImpl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTP;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRow;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.impl.CTTblImpl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.impl.CTTcImpl;

public final class DispatchConsumer implements BiConsumer {

    public final Object target;
    public final byte type;

    /**
     * type picks the case in accept, and target is the receiver that case casts. Both stay fixed
     * for the consumer's life.
     */
    public DispatchConsumer(byte type, Object target) {
        this.type = type;
        this.target = target;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void accept(Object val1, Object val2) {
        switch (this.type) {
            // Codes 0 to 5 replace an element in a generated array. val1 is the position and val2
            // the new element (the generated list setter).
            case 0 -> ((CTTableStyleImpl) this.target).setTableStyleElementArray((Integer) val1, (CTTableStyleElement) val2);
            case 1 -> ((CTTableStyleListImpl) this.target).setTblStyleArray((Integer) val1, (CTTableStyle) val2);
            case 2 -> ((CTTblImpl) this.target).setTrArray((Integer) val1, (CTRow) val2);
            case 3 -> ((CTTcImpl) this.target).setPArray((Integer) val1, (CTP) val2);
            case 4 -> ((CTTextBodyImpl) this.target).setPArray((Integer) val1, (CTTextParagraph) val2);
            case 5 -> ((CTTextParagraphImpl) this.target).setRArray((Integer) val1, (CTRegularTextRun) val2);
            // Codes 6, 7, 13, 15, 16 and 19 call each type's array setter with val1 as the index
            // and val2 as the element.
            case 6 -> ((DownloadedSchemasDocumentImpl.DownloadedSchemasImpl) this.target).setEntryArray((Integer) val1, (DownloadedSchemaEntry) val2);
            case 7 -> ((ExtensionconfigImpl) this.target).setInterfaceArray((Integer) val1, (Extensionconfig.Interface) val2);
            // Code 8 swaps file val1 for val2 in the adapter directly, without touching the empty
            // view or the progress state.
            case 8 -> ((FolderAdapter) this.target).replaceItem((File) val1, (File) val2);
            case 9 -> {
                FolderFragment folderFragment = (FolderFragment) this.target;
                File file1 = (File) val1;
                File file2 = (File) val2;
                // The swap and the empty-view refresh need both the binding and the adapter. If
                // either is null, only the progress indicator is hidden.
                if (folderFragment.binding != null) {
                    FolderAdapter adapter = folderFragment.adapter;
                    if (adapter != null) {
                        adapter.replaceItem(file1, file2);
                        List<File> data = folderFragment.adapter.getItems();
                        // Shows the empty view when the replacement leaves the list with no items,
                        // and hides it otherwise.
                        folderFragment.binding.folderEmptyView.setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                }

                // Runs whether or not the list was updated, so progress is always turned off on
                // this path.
                if (folderFragment.binding != null) folderFragment.binding.swipeRefreshLayout.setRefreshing(false);
            }
            case 10 -> {
                FolderTask task = (FolderTask) this.target;
                // Passes val1 and val2 to FolderFragment.onRenamed as strings, together with the
                // task's callback.
                FolderFragment.updateDetail((String) val1, (String) val2, (Map) task.callback);
            }
            // val1 is the attribute key and val2 its value, and the attribute is applied over the
            // whole string.
            case 11 -> ((AttributedString) this.target).addAttribute((TextAttribute) val1, val2);
            case 12 -> {
                StateEvent event = (StateEvent) this.target;
                StateListener listener = (StateListener) val1;
                Executor executor = (Executor) val2;
                // The listener is not called here; the executor decides when the task built from
                // the listener and event runs.
                executor.execute(new ReleaseTimeoutTask(listener, event, (byte) 20));
            }
            case 13 -> ((KeybaseImpl) this.target).setFieldArray((Integer) val1, (FieldDocument.Field) val2);
            case 14 -> writePaxRecord((StringWriter) this.target, (String) val1, (String) val2);
            case 15 -> ((TestCaseImpl.FilesImpl) this.target).setFileArray((Integer) val1, (FileDesc) val2);
            case 16 -> ((TestsDocumentImpl.TestsImpl) this.target).setTestArray((Integer) val1, (TestCase) val2);
            case 17 -> {
                ((TextPropCollection) this.target).addProp(((TextProp) val2).copy());
            }
            case 24 -> {
                ViewMathmlActivity activity = (ViewMathmlActivity) this.target;
                activity.chromeSpacingTop = (Integer) val1;
                activity.chromeSpacingBottom = (Integer) val2;
                // The insets are stored first, so the render call that follows runs with them in
                // place.
                activity.applyChromeSpacing(null);
            }
            case 25 -> {
                ViewMobiActivity activity = (ViewMobiActivity) this.target;
                Integer top = (Integer) val1;
                Integer bottom = (Integer) val2;
                activity.readingScrollbar.setTrackInsets(top, bottom);
            }
            case 26 -> {
                ViewOfficeActivity activity = (ViewOfficeActivity) this.target;
                // Unboxing here throws NullPointerException if either inset is null.
                int top = (Integer) val1;
                int bottom = (Integer) val2;
                View currentView = activity.currentView;
                // A Word view gets the raw insets, while the activity stores them clamped at zero,
                // so top -8 is kept as 0, before reading insets are reapplied. The return skips
                // the Presentation check.
                if (currentView instanceof Word) {
                    Word word = (Word)currentView;
                    word.setVerticalReadingInsets(top, bottom);
                    activity.insetTop = Math.max(0, top);
                    activity.insetBottom = Math.max(0, bottom);
                    activity.updateReadingInsets();
                    return;
                }
                // A Presentation passes the insets only to its print mode list view, and only when
                // a print mode exists. Other views ignore the insets.
                if (currentView instanceof Presentation) {
                    Presentation presentation = (Presentation) currentView;
                    if (presentation.getPrintMode() != null) {
                        presentation.getPrintMode().getListView()
                                .setVerticalReadingInsets(top, bottom);
                    }
                }
            }
            case 27 -> {
                ViewTextActivity activity = (ViewTextActivity) this.target;
                activity.contentTopInset = (Integer) val1;
                activity.contentBottomInset = (Integer) val2;
                // The content insets are stored first so the list padding reapplied here picks
                // them up.
                activity.applyListPadding();
            }
            // Code 18 sits after codes 24 to 27, but the switch matches by value, so the order
            // does not matter. It wraps the TextProp in a PropSupplier of mode 4 under key val1.
            case 18 -> {
                ((Map) this.target).put((String) val1, (java.util.function.Supplier<Object>) ((TextProp) val2)::getValue);
            }
            case 19 -> ((UnionDocumentImpl.UnionImpl) this.target).setSimpleTypeArray((Integer) val1, (LocalSimpleType) val2);
            case 20 -> {
                ViewComicActivity activity = (ViewComicActivity) this.target;
                int top = (Integer) val1;
                int bottom = (Integer) val2;
                ReadingScrollHandle handle = activity.scrollHandle;
                // The scroll handle is skipped when it is missing or hidden, but the padding below
                // is still updated.
                if (handle != null && !activity.pagedMode) {
                    handle.setTrackInsets(top, bottom);
                }
                RecyclerView comicContinuousPages = activity.binding.comicContinuousPages;
                // When the padding already matches the insets nothing changes, so repeated calls
                // with the same values neither reset padding nor restore the position.
                if (comicContinuousPages.getPaddingTop() != top
                        || comicContinuousPages.getPaddingBottom() != bottom) {
                    // Keep the reading position only in the continuous mode with its adapter attached.
                    boolean keepPosition = activity.documentReady && activity.continuousLayoutManager != null
                            && activity.pageRenderer != null
                            && comicContinuousPages.getAdapter() == activity.pageRenderer
                            && activity.readingMode == 1;
                    // Captures the position only when none is pending, so a position saved by an
                    // earlier call is not overwritten.
                    if (keepPosition && activity.pendingScrollPage == null) {
                        activity.captureVisiblePosition();
                    }
                    Integer pending = activity.pendingScrollPage;
                    // A pending position and offset take precedence over the current ones. For
                    // example, pending 5 with offset 0.3 restores page 5 at 0.3 even if
                    // currentPosition has moved.
                    int position = pending != null ? pending.intValue() : activity.currentPage;
                    float offset = activity.pendingScrollPage != null ? activity.pendingOffset : activity.pageOffset;
                    comicContinuousPages.setPadding(comicContinuousPages.getPaddingLeft(), top,
                            comicContinuousPages.getPaddingRight(), bottom);
                    if (keepPosition) {
                        // Restoring happens after the new padding is set, so the saved page and
                        // offset are reapplied to the shifted layout.
                        activity.scrollToContinuousPage(position, offset);
                    }
                }
            }
            case 21 -> {
                ViewDjvuActivity activity = (ViewDjvuActivity) this.target;
                Integer top = (Integer) val1;
                Integer bottom = (Integer) val2;
                activity.chromeOffsetX = top;
                activity.chromeOffsetY = bottom;
                activity.djvuScrollHandle.setTrackInsets(top, bottom);
                // The current page is reloaded only once a document is loaded, so the new insets
                // apply to it. Before loading, only the stored values change.
                if (activity.documentReady) {
                    activity.applyChromeSpacing(activity.loadToken, null);
                }
            }
            // Codes 22 and 23 forward the insets straight to the scrollbar or handle.
            case 22 -> ((EbookReadingScrollbar) this.target).setTrackInsets((Integer) val1, (Integer) val2);
            case 23 -> ((ReadingScrollHandle) this.target).setTrackInsets((Integer) val1, (Integer) val2);
            default -> {
                // Every other code, including ones with no case, lands here and throws
                // ClassCastException unless target is a ViewXdwActivity.
                ViewXdwActivity activity = (ViewXdwActivity) this.target;
                Integer top = (Integer) val1;
                Integer bottom = (Integer) val2;
                activity.insetLeft = top;
                activity.insetRight = bottom;
                activity.readingScrollHandle.setTrackInsets(top, bottom);
                // refreshLayout runs only after both insets and the handle track are set.
                activity.applyReadingInsets();
            }
        }
    }

    /** Appends one PAX extended header record: "<length> <key>=<value>\n", the length counting the whole record in UTF-8. */
    public static void writePaxRecord(StringWriter out, String key, String value) {
        int length = key.length() + value.length() + 3 + 2;
        String line = length + " " + key + "=" + value + "\n";
        int actual = line.getBytes(java.nio.charset.StandardCharsets.UTF_8).length;
        while (length != actual) {
            length = actual;
            line = length + " " + key + "=" + value + "\n";
            actual = line.getBytes(java.nio.charset.StandardCharsets.UTF_8).length;
        }
        out.write(line);
    }
}
