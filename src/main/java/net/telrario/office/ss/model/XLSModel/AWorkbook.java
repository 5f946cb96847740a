package net.telrario.office.ss.model.XLSModel;

import net.telrario.office.ss.model.baseModel.Workbook;
import net.telrario.officereader.services.officeedit.LegacyExcelFirstFatPreview;

/** A workbook read from the binary Excel format, with what its reader had to give up or recover. */
public class AWorkbook extends Workbook {
    private boolean readOnlyViewer;
    private boolean omittedDrawingGroup;
    private byte[] recoveredWorkbookBytes;
    private LegacyExcelFirstFatPreview.CopyProof firstFatCopyProof;

    public AWorkbook() {
        super(false);
    }

    /** True when the workbook was read in a recovering mode and may only be viewed. */
    public boolean isReadOnlyViewerWorkbook() { return readOnlyViewer; }

    public void setReadOnlyViewerWorkbook(boolean readOnly) { readOnlyViewer = readOnly; }

    public boolean hasOmittedDrawingGroup() { return omittedDrawingGroup; }

    public void setOmittedDrawingGroup(boolean omitted) { omittedDrawingGroup = omitted; }

    /** The bytes of a workbook stream rebuilt from damaged storage, or null. */
    public byte[] getRecoveredWorkbookBytes() { return recoveredWorkbookBytes; }

    public void setRecoveredWorkbookBytes(byte[] bytes) { recoveredWorkbookBytes = bytes; }

    /** Proof that the first FAT of a damaged file can be copied as it is, or null. */
    public LegacyExcelFirstFatPreview.CopyProof getFirstFatCopyProof() { return firstFatCopyProof; }

    public void setFirstFatCopyProof(LegacyExcelFirstFatPreview.CopyProof proof) { firstFatCopyProof = proof; }

    public boolean canOfferStorageRecoveryCopy() { return recoveredWorkbookBytes != null || firstFatCopyProof != null; }
}
