/*
 * Supplier that runs one of two deferred computations chosen by kind, keeping its four arguments
 * in untyped fields. Kind 0 creates a DOM document through the XMLBeans store. Any other kind
 * works out the pixel size of a picture anchored in a spreadsheet drawing. It first uses the
 * shape's declared extent and then, when needed, the anchor's from and to cells with the column
 * widths, and returns null if neither gives a size.
 */
package unnamed;

import java.io.IOException;
import java.util.function.Supplier;
import java.util.regex.Pattern;

import net.telrario.office.util.OoxmlShapeGeometry;
import net.telrario.officereader.services.officeedit.ExcelEditorCodec;

import org.apache.xmlbeans.impl.store.DomImpl;
import org.apache.xmlbeans.impl.store.Locale;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;

public final class TaskSupplier implements Supplier {
    public final byte kind;
    public final Object primary;
    public final Object secondary;
    public final Object tertiary;
    public final Object quaternary;

    public TaskSupplier(Object task, Object supplier, Object completionSource, Object fourth, byte type) {
        this.kind = type;
        this.primary = task;
        this.secondary = supplier;
        this.tertiary = completionSource;
        this.quaternary = fourth;
    }

    @Override
    public final Object get() {
        byte kind = this.kind;
        Object quaternary = this.quaternary;
        Object tertiary = this.tertiary;
        Object secondary = this.secondary;
        Object primary = this.primary;
        switch (kind) {
            case 0:
                return DomImpl.domImplementation_createDocument((Locale) primary, (String) secondary, (String) tertiary, (DocumentType) quaternary);
            default:
                SheetRowValidator excel = (SheetRowValidator) primary;
                Element anchor = (Element) secondary;
                Element workbook = (Element) tertiary;
                int[] columnWidthsPx = (int[]) quaternary;

                Pattern pattern = ExcelEditorCodec.SIMPLE_DECIMAL_PATTERN;
                // One-cell editing is recognized only on a twoCellAnchor element, and the editAs
                // check ignores case.
                boolean twoCell = "twoCellAnchor".equals(anchor.getLocalName());
                boolean oneCellEdit = twoCell &&
                        "oneCell".equalsIgnoreCase(anchor.getAttribute("editAs"));
                ImageSize size = null;
                try {
                    // The extent comes from the anchor's own ext child; when that is missing, it
                    // falls back to the DrawingML ext under the xfrm child of the third argument.
                    Element ext = ExcelEditorCodec.getSingleChild("ext", anchor);
                    if (ext == null) {
                        ext = ExcelEditorCodec.getDrawingMlChild(
                                "ext", ExcelEditorCodec.getSingleChild("xfrm", workbook));
                    }
                    if (ext != null) {
                        String cx = ext.getAttribute("cx");
                        String cy = ext.getAttribute("cy");
                        // With one-cell editing the extents go through the rounded conversion,
                        // otherwise through the scaled one with factor 1.0; a size is set only
                        // when both dimensions are positive.
                        int extW = oneCellEdit
                                ? OoxmlShapeGeometry.roundedExtentPixels(cx)
                                : OoxmlShapeGeometry.extentPixels(cx, 1.0f);
                        int extH = oneCellEdit
                                ? OoxmlShapeGeometry.roundedExtentPixels(cy)
                                : OoxmlShapeGeometry.extentPixels(cy, 1.0f);
                        if (extW > 0 && extH > 0) {
                            size = new ImageSize(extW, extH);
                        }
                    }
                } catch (Exception e) {
                    // the codec may throw IOException without declaring it
                    if (!(e instanceof IOException) && !(e instanceof IllegalArgumentException)) {
                        throw (RuntimeException) e;
                    }
                }
                // Cell-based sizing needs a two-cell anchor without a spill, either no one-cell
                // editing or no extent size, and a positive first column width; columnWidthsPx is
                // indexed only when the earlier tests pass. For example, editAs="oneCell" with a
                // valid ext keeps the extent size, while a plain two-cell anchor gets its size
                // recomputed.
                boolean needComputed =
                        twoCell && !excel.hasSpill && (!oneCellEdit || size == null) && columnWidthsPx[0] > 0;
                if (needComputed) {
                    try {
                        ImageSize computed = ExcelEditorCodec.anchorPixelSize(
                                excel,
                                ExcelEditorCodec.getSingleChild("from", anchor),
                                ExcelEditorCodec.getSingleChild("to", anchor),
                                columnWidthsPx);
                        // A computed size replaces the extent size; a null result or an
                        // IOException or IllegalArgumentException keeps whatever size was found
                        // before.
                        if (computed != null) {
                            size = computed;
                        }
                    } catch (Exception e) {
                        // the codec may throw IOException without declaring it
                        if (!(e instanceof IOException) && !(e instanceof IllegalArgumentException)) {
                            throw (RuntimeException) e;
                        }
                    }
                }
                return size;
        }
    }
}
