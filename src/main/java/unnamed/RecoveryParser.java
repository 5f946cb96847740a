// Reads a legacy spreadsheet that failed to load from its in-memory bytes: kind 0 takes the workbook stream out around
// the colliding chain the failure names, kind 1 proves every sector and returns a preview with its copy proof.
package unnamed;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import net.telrario.office.util.CfbChainException;
import net.telrario.officereader.services.officeedit.LegacyExcelFirstFatPreview;

public final class RecoveryParser {
    public final CfbChainException failure;
    public final BooleanSupplier cancelled;
    public final byte kind;

    public RecoveryParser(CfbChainException failure, BooleanSupplier cancelled, byte kind) {
        this.failure = failure;
        this.cancelled = cancelled;
        this.kind = kind;
    }

    /** The recovered result, or null when the bytes do not prove recoverable. */
    public Object tryParse(byte[] content) throws IOException {
        try {
            if (kind == 0) return CfbStructureVerifier.extractWorkbook(content, cancelled, failure);
            byte[] workbook = CompoundFileSanitizer.extractWorkbook(content, cancelled);
            return new LegacyExcelFirstFatPreview.Preview(workbook, new LegacyExcelFirstFatPreview.CopyProof(
                    content, Arrays.copyOf(content, 512), workbook, cancelled));
        } catch (InterruptedIOException e) {
            throw e;
        } catch (IOException e) {
            return null;
        }
    }
}
