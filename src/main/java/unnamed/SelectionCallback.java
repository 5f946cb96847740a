package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.function.Supplier;

import net.telrario.officereader.files.FolderAdapter;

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
import org.apache.poi.util.LittleEndian;
import org.apache.xmlbeans.impl.xb.xmlconfig.impl.ExtensionconfigImpl;
import org.apache.xmlbeans.impl.xb.xsdownload.impl.DownloadedSchemasDocumentImpl;

/**
 * Returns one value read from target, chosen by kind. Target must be the class that kind's case
 * casts to, or get() throws ClassCastException.
 */
public final class SelectionCallback implements Supplier {
    public final byte kind;
    public final Object target;

    public SelectionCallback(byte b, Object obj) {
        this.kind = b;
        this.target = obj;
    }

    @Override
    public final Object get() {
        // Defaults for cases 19 and 17. Each flag is changed only inside its own case.
        boolean centered = false;
        boolean gridsetOn = true;
        // Every kind not listed, including negative bytes, falls to the default case.
        switch (this.kind) {
            case (byte) 0:
                return ((DownloadedSchemasDocumentImpl.DownloadedSchemasImpl) this.target).sizeOfEntryArray();
            case (byte) 1:
                return ((ErrPtg) this.target).c;
            case (byte) 2:
                return ((ExControlAtom) this.target).d;
            case (byte) 3:
                return LittleEndian.a(((ExHyperlinkAtom) this.target).d, 0);
            case (byte) 4:
                return LittleEndian.e(((ExObjListAtom) this.target).d, 0);
            case (byte) 5:
                return ((ExObjRefAtom) this.target).d;
            case (byte) 6:
                return ((ExtensionconfigImpl) this.target).sizeOfInterfaceArray();
            case (byte) 7:
                return ((ExternSheetRecord) this.target).a;
            case (byte) 8:
                return ((FeatFormulaErr2) this.target).a;
            case (byte) 9:
                return ((FeatSmartTag) this.target).a;
            case (byte) 10:
                return ((FnGroupCountRecord) this.target).a;
            case (byte) 11: {
                FolderAdapter folderAdapter = (FolderAdapter) this.target;
                // Case 11 builds a new list with one entry per adapter item, in item order. An
                // empty adapter gives an empty list.
                ArrayList selected = new ArrayList();
                ArrayList files = folderAdapter.items;
                // Size is read once, so items must not change length while this loop runs.
                int size = files.size();
                int i = 0;
                while (i < size) {
                    Object obj = files.get(i);
                    i++;
                    selected.add(folderAdapter.toSelectedFile((File) obj));
                }
                return selected;
            }
            case (byte) 12:
                return ((FontEmbeddedData) this.target).Z();
            case (byte) 13:
                return ((FontIndexRecord) this.target).a;
            case (byte) 14:
                return ((FtCblsSubRecord) this.target).a;
            case (byte) 15:
                return ((FtCfSubRecord) this.target).a;
            case (byte) 16:
                return ((FtPioGrbitSubRecord) this.target).a;
            case (byte) 17:
                // Only a value of exactly 1 counts as on. Zero and any other value return false.
                if (((GridsetRecord) this.target).a != 1) {
                    gridsetOn = false;
                }
                return gridsetOn;
            case (byte) 18:
                return ((GroupMarkerSubRecord) this.target).a;
            case (byte) 19:
                Object obj = this.target;
                // Same rule as case 17: only 1 means centered, and everything else returns false.
                if (((HCenterRecord) obj).a == 1) {
                    centered = true;
                }
                return centered;
            case (byte) 20:
                return ((HeaderFooterBase) this.target).b;
            case (byte) 21:
                return ((HeaderFooterRecord) this.target).a;
            case (byte) 22:
                return ((HemfComment.EmfComment) this.target).a;
            case (byte) 23:
                return ((HemfComment.EmfCommentDataMultiformats) this.target).a;
            case (byte) 24:
                return ((HemfDraw.EmfSelectObject) this.target).a;
            case (byte) 25:
                return ((HemfDraw.EmfStrokePath) this.target).a;
            case (byte) 26:
                return ((HemfMisc.EmfEof) this.target).a;
            case (byte) 27:
                return ((HemfMisc.EmfSetBrushOrgEx) this.target).a;
            case (byte) 28:
                return ((HemfMisc.EmfSetMiterLimit) this.target).a;
            default:
                return ((HemfMisc.EmfSetWorldTransform) this.target).a;
        }
    }
}
