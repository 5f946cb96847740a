/*
 * Packs many small actions into one Consumer: the constructor fixes a selector byte and a target,
 * and each accept call switches on the selector to pick one action. Most actions cast target to an
 * XML bean type and remove the child at the Integer index passed as obj. The others renumber an
 * exception table entry, attach data to a DOM node, draw an EMF+ record, set a file extension on a
 * dialog, or forward to a DelegateConsumer. Apart from its two final fields the object holds no
 * state, so accept can be called again and again with the same pairing.
 */
package unnamed;

import android.app.Dialog;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.function.Consumer;

import net.telrario.officereader.R;
import net.telrario.officereader.global.CloudRewardedAd;
import net.telrario.officereader.global.ContentPathFinder;
import net.telrario.officereader.ui.activities.HomeCreateFileDialog;
import net.telrario.officereader.ui.activities.PdfLoadListener;
import net.telrario.officereader.ui.activities.ViewPdfActivity;
import net.telrario.officereader.ui.activities.edit.EditHtmlActivity;
import net.telrario.officereader.ui.activities.edit.EditOfficeActivity;
import net.telrario.officereader.ui.edit.EditorDocumentAppearance;
import net.telrario.officereader.ui.edit.HtmlEditorPreview;
import net.telrario.officereader.ui.edit.HtmlRichEditorShell;

import org.apache.commons.compress.archivers.dump.DumpArchiveEntry;
import org.apache.commons.compress.archivers.dump.DumpArchiveInputStream;
import org.apache.commons.compress.harmony.pack200.CPSignature;
import org.apache.commons.compress.harmony.pack200.CpBands;
import org.apache.commons.compress.harmony.unpack200.bytecode.ExceptionTableEntry;
import org.apache.logging.log4j.Logger;
import org.apache.poi.hemf.draw.HemfGraphics;
import org.apache.poi.hemf.record.emfplus.HemfPlusRecord;
import org.apache.poi.hemf.record.emfplus.HemfPlusRegion;
import org.apache.poi.hslf.model.textproperties.TextProp;
import org.apache.poi.hslf.usermodel.HSLFTextParagraph;
import org.apache.poi.util.GenericRecordJsonWriter;
import org.apache.poi.xslf.model.CharacterPropertyFetcher;
import org.apache.xmlbeans.impl.soap.SOAPElement;
import org.apache.xmlbeans.impl.soap.SOAPPart;
import org.apache.xmlbeans.impl.store.DomImpl;
import org.apache.xmlbeans.impl.values.XmlObjectBase;
import org.apache.xmlbeans.impl.xb.xmlconfig.impl.ExtensionconfigImpl;
import org.apache.xmlbeans.impl.xb.xsdownload.impl.DownloadedSchemaEntryImpl;
import org.apache.xmlbeans.impl.xb.xsdownload.impl.DownloadedSchemasDocumentImpl;
import org.json.JSONException;
import org.json.JSONObject;
import org.openxmlformats.schemas.drawingml.x2006.main.impl.CTTableImpl;
import org.openxmlformats.schemas.drawingml.x2006.main.impl.CTTableStyleListImpl;
import org.openxmlformats.schemas.drawingml.x2006.main.impl.CTTextBodyImpl;
import org.openxmlformats.schemas.drawingml.x2006.main.impl.CTTextParagraphImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTTableColumnsImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTTableStyleImpl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.impl.CTTblImpl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.impl.CTTcImpl;

/** Consumer whose action is chosen by a selector byte. */
public final class SwitchingConsumer implements Consumer {
    /**
     * Picks the branch in accept; any value without its own case goes to the default branch.
     */
    public final byte selector;
    /**
     * The receiver of the chosen action. Its runtime type must match the cast made by the selected
     * case, or accept throws ClassCastException.
     */
    public final Object target;

    /**
     * Stores both values as given; a selector and target that do not fit together show up only
     * when accept runs.
     */
    public SwitchingConsumer(byte selector, Object target) {
        this.selector = selector;
        this.target = target;
    }

    /**
     * Used by case 4: removes the row at index obj from a wordprocessing table. obj must be a
     * non-null Integer.
     */
    private final void removeTblRow(Object obj) {
        CTTblImpl table = (CTTblImpl) this.target;
        table.removeTr(((Integer) obj).intValue());
    }

    /**
     * Used by case 5: removes the paragraph at index obj from a table cell.
     */
    private final void removeTcCell(Object obj) {
        CTTcImpl cell = (CTTcImpl) this.target;
        cell.removeP(((Integer) obj).intValue());
    }

    /**
     * In the removal cases obj is an Integer index, and a null obj fails when it is unboxed. Case
     * 10 passes target to obj as a list, while cases 15 and 26 use obj as the node or record being
     * acted on.
     */
    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        switch (this.selector) {
            case 0: {
                CTTableColumnsImpl columns = (CTTableColumnsImpl) this.target;
                columns.removeTableColumn(((Integer) obj).intValue());
                return;
            }
            case 1: {
                CTTableImpl table = (CTTableImpl) this.target;
                table.removeTr(((Integer) obj).intValue());
                return;
            }
            case 2: {
                CTTableStyleImpl tableStyle = (CTTableStyleImpl) this.target;
                tableStyle.removeTableStyleElement(((Integer) obj).intValue());
                return;
            }
            case 3: {
                CTTableStyleListImpl tableStyleList = (CTTableStyleListImpl) this.target;
                tableStyleList.removeTblStyle(((Integer) obj).intValue());
                return;
            }
            case 4:
                removeTblRow(obj);
                return;
            case 5:
                removeTcCell(obj);
                return;
            case 6:
                ((CTTextBodyImpl) this.target).removeP(((Integer) obj).intValue());
                return;
            case 10: {
                List list = (List) this.target;
                ((ExceptionTableEntry) obj).renumber(list);
                return;
            }
            case 15: {
                Object saajData = this.target;
                // target is passed as the saaj data for the Dom node given in obj.
                DomImpl.impl_saajCallback_setSaajData((DomImpl.Dom) obj, saajData);
                return;
            }
            case 17: {
                DownloadedSchemaEntryImpl downloadedSchemaEntryImpl = (DownloadedSchemaEntryImpl) this.target;
                downloadedSchemaEntryImpl.removeSchemaLocation(((Integer) obj).intValue());
                return;
            }
            case 18: {
                DownloadedSchemasDocumentImpl.DownloadedSchemasImpl downloadedSchemasImpl = (DownloadedSchemasDocumentImpl.DownloadedSchemasImpl) this.target;
                downloadedSchemasImpl.removeEntry(((Integer) obj).intValue());
                return;
            }
            case 23: {
                ExtensionconfigImpl extensionconfigImpl = (ExtensionconfigImpl) this.target;
                extensionconfigImpl.removeInterface(((Integer) obj).intValue());
                return;
            }
            case 26:
                ((HemfPlusRecord) obj).draw((HemfGraphics) this.target);
                return;
            case 28: {
                HomeCreateFileDialog dialog = (HomeCreateFileDialog) this.target;
                String extension = (String) obj;
                String[] strArr = HomeCreateFileDialog.formatExtensions;
                // obj carries the extension text that is set on the dialog.
                dialog.setExtension(extension);
                return;
            }
            // Each selector without its own case ends up here, including 7 to 9, any value above
            // 28 and any negative byte. target must then be a DelegateConsumer, and obj is passed
            // to it unchanged.
            default:
                ((DelegateConsumer) this.target).accept(obj);
                return;
        }
    }
}
