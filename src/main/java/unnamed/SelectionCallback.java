/*
 * Supplier that reads one value from its target. Most kinds return a single property of a document
 * record or schema object, boxed when primitive, while the file-list adapters turn their rows into
 * lists of SelectedFile. The adapter type checks run before the switch and win whatever the kind,
 * so a recent, search or starred adapter target never reaches the kind cases. Kind 11 converts a
 * folder adapter's File rows in place, and selectedFiles handles the other three lists.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.telrario.officereader.files.FolderAdapter;
import net.telrario.officereader.model.DocItem;
import net.telrario.officereader.model.RecentItem;
import net.telrario.officereader.model.StarItem;
import net.telrario.officereader.ui.adapters.RecentItemAdapter;
import net.telrario.officereader.ui.adapters.SearchItemAdapter;
import net.telrario.officereader.ui.adapters.StarredItemAdapter;
import net.telrario.officereader.ui.selection.SelectedFile;

import org.apache.poi.hemf.record.emf.HemfComment;
import org.apache.poi.hemf.record.emf.HemfDraw;
import org.apache.poi.hemf.record.emf.HemfMisc;
import org.apache.poi.hslf.record.ExControlAtom;
import org.apache.poi.hslf.record.ExHyperlinkAtom;
import org.apache.poi.hslf.record.ExObjListAtom;
import org.apache.poi.hslf.record.ExObjRefAtom;
import org.apache.poi.hslf.record.FontEmbeddedData;
import org.apache.poi.hssf.record.ExternSheetRecord;
import org.apache.poi.hssf.record.FnGroupCountRecord;
import org.apache.poi.hssf.record.FtCblsSubRecord;
import org.apache.poi.hssf.record.FtCfSubRecord;
import org.apache.poi.hssf.record.FtPioGrbitSubRecord;
import org.apache.poi.hssf.record.GridsetRecord;
import org.apache.poi.hssf.record.GroupMarkerSubRecord;
import org.apache.poi.hssf.record.HCenterRecord;
import org.apache.poi.hssf.record.HeaderFooterBase;
import org.apache.poi.hssf.record.HeaderFooterRecord;
import org.apache.poi.hssf.record.chart.FontIndexRecord;
import org.apache.poi.hssf.record.common.FeatFormulaErr2;
import org.apache.poi.hssf.record.common.FeatSmartTag;
import org.apache.poi.ss.formula.ptg.ErrPtg;
import org.apache.xmlbeans.impl.xb.xmlconfig.impl.ExtensionconfigImpl;
import org.apache.xmlbeans.impl.xb.xsdownload.impl.DownloadedSchemasDocumentImpl;

public final class SelectionCallback implements Supplier {
    public final byte kind;
    public final Object target;

    public SelectionCallback(byte kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object get() {
        // Starting values for kinds 19 and 17. Each case changes only its own flag, so the
        // returned boolean always equals the getter's result.
        boolean centered = false;
        boolean gridsetOn = true;
        // The file lists (recent 20, search 29, starred 5) snapshot their rows: one SelectedFile per row.
        if (this.target instanceof RecentItemAdapter) return selectedFiles(((RecentItemAdapter) this.target).items);
        if (this.target instanceof SearchItemAdapter) return selectedFiles(((SearchItemAdapter) this.target).items);
        if (this.target instanceof StarredItemAdapter) return selectedFiles(((StarredItemAdapter) this.target).items);
        // Reached only when the target is none of the three list adapters, so from here on the
        // kind alone decides the cast.
        switch (this.kind) {
            // Each kind other than 7, 9, 11, 14, 17, 18 and 19 casts the target to the class its
            // case names and returns one getter. A target of another class throws
            // ClassCastException.
            case (byte) 0:
                return ((DownloadedSchemasDocumentImpl.DownloadedSchemasImpl) this.target).sizeOfEntryArray();
            case (byte) 1:
                return ((ErrPtg) this.target).getErrorCode();
            case (byte) 2:
                return ((ExControlAtom) this.target).getSlideId();
            case (byte) 3:
                return ((ExHyperlinkAtom) this.target).getNumber();
            case (byte) 4:
                return ((ExObjListAtom) this.target).getObjectIDSeed();
            case (byte) 5:
                return ((ExObjRefAtom) this.target).getExObjIdRef();
            case (byte) 6:
                return ((ExtensionconfigImpl) this.target).sizeOfInterfaceArray();
            case (byte) 7:
                // Kinds 7, 9, 14 and 18 read a named entry from the record's generic properties
                // map and call its supplier. A missing key makes the map return null, and the
                // following get then throws.
                return ((ExternSheetRecord) this.target).getGenericProperties().get("refrec").get();
            case (byte) 8:
                return ((FeatFormulaErr2) this.target)._getRawErrorCheckValue();
            case (byte) 9:
                return ((FeatSmartTag) this.target).getGenericProperties().get("data").get();
            case (byte) 10:
                return ((FnGroupCountRecord) this.target).getCount();
            case (byte) 11: {
                // Folder rows are File objects converted by the folder adapter itself, unlike the
                // other lists, which go through selectedFiles. A row that is not a File fails the
                // cast.
                FolderAdapter folderAdapter = (FolderAdapter) this.target;
                ArrayList selected = new ArrayList();
                ArrayList files = folderAdapter.items;
                int size = files.size();
                int i = 0;
                while (i < size) {
                    Object file = files.get(i);
                    i++;
                    selected.add(folderAdapter.toSelectedFile((File) file));
                }
                return selected;
            }
            case (byte) 12:
                return ((FontEmbeddedData) this.target).getFontHeader();
            case (byte) 13:
                return ((FontIndexRecord) this.target).getFontIndex();
            case (byte) 14:
                return ((FtCblsSubRecord) this.target).getGenericProperties().get("reserved").get();
            case (byte) 15:
                return ((FtCfSubRecord) this.target).getFlags();
            case (byte) 16:
                return ((FtPioGrbitSubRecord) this.target).getFlags();
            case (byte) 17:
                // Kind 17 starts true and is cleared only when the record reports its gridset flag
                // as off.
                if (!((GridsetRecord) this.target).getGridset()) {
                    gridsetOn = false;
                }
                return gridsetOn;
            case (byte) 18:
                return ((GroupMarkerSubRecord) this.target).getGenericProperties().get("reserved").get();
            case (byte) 19:
                Object obj = this.target;
                // Kind 19 starts false and is set only when the record reports horizontal
                // centring.
                if (((HCenterRecord) obj).getHCenter()) {
                    centered = true;
                }
                return centered;
            case (byte) 20:
                return ((HeaderFooterBase) this.target).getText();
            case (byte) 21:
                return ((HeaderFooterRecord) this.target).getGuid();
            case (byte) 22:
                return ((HemfComment.EmfComment) this.target).getCommentData();
            case (byte) 23:
                return ((HemfComment.EmfCommentDataMultiformats) this.target).getFormats();
            case (byte) 24:
                return ((HemfDraw.EmfSelectObject) this.target).getObjectIndex();
            case (byte) 25:
                return ((HemfDraw.EmfStrokePath) this.target).getBounds();
            case (byte) 26:
                return ((HemfMisc.EmfEof) this.target).getPalette();
            case (byte) 27:
                return ((HemfMisc.EmfSetBrushOrgEx) this.target).getOrigin();
            case (byte) 28:
                return ((HemfMisc.EmfSetMiterLimit) this.target).getMiterLimit();
            // Any kind value not listed, including 29 and above, expects an EMF
            // set-world-transform record.
            default:
                return ((HemfMisc.EmfSetWorldTransform) this.target).getXForm();
        }
    }

    /**
     * Converts each row by its runtime type. RecentItem and DocItem rows go through
     * SelectedFile.from, and every other row is cast to StarItem, so an unexpected type throws
     * ClassCastException. A null list gives an empty result instead of failing, and a new list is
     * returned each call.
     */
    public static ArrayList selectedFiles(List items) {
        ArrayList selected = new ArrayList();
        if (items == null) return selected;
        for (Object item : items) {
            if (item instanceof RecentItem) selected.add(SelectedFile.from((RecentItem) item));
            else if (item instanceof DocItem) selected.add(SelectedFile.from((DocItem) item));
            else selected.add(StarredItemAdapter.toSelectedFile((StarItem) item));
        }
        return selected;
    }
}
