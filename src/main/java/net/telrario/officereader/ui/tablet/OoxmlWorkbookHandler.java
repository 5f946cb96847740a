package net.telrario.officereader.ui.tablet;

import java.util.function.BooleanSupplier;

import org.xml.sax.Attributes;

import unnamed.PreviewLimitReachedException;

/**
 * Reads xl/workbook.xml up to the first visible sheet: its relationship id and its name. Hidden
 * sheets are passed over; when every sheet is hidden the first one is taken.
 */
public final class OoxmlWorkbookHandler extends OoxmlPartHandler {
    public String sheetRelId;
    public String sheetName = "";
    private String firstRelId;

    public OoxmlWorkbookHandler(BooleanSupplier cancel) {
        super(cancel);
    }

    @Override
    protected void onStart(String namespace, String name, Attributes attributes) throws PreviewLimitReachedException {
        if (!"sheet".equals(name)) {
            return;
        }
        String relId = TabletOfficePreviewReader.getRelationshipId(attributes);
        if (relId == null) {
            return;
        }
        String sheet = TabletOfficePreviewReader.findAttributeValue(attributes, "name");
        String state = TabletOfficePreviewReader.findAttributeValue(attributes, "state");
        if (firstRelId == null) {
            firstRelId = relId;
            sheetRelId = relId;
            sheetName = sheet == null ? "" : sheet;
        }
        if (state == null || "visible".equals(state)) {
            sheetRelId = relId;
            sheetName = sheet == null ? "" : sheet;
            throw new PreviewLimitReachedException(false);
        }
    }
}
