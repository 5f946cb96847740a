/*
 * Tracks one export's running character total, cancellation and elapsed time since construction.
 * Callers pass each text length to addChars and call checkTimeAndCancel periodically; both throw
 * ExportException to stop the export.
 */
package net.telrario.officereader.ods;

import java.util.function.BooleanSupplier;

import lombok.SneakyThrows;

public final class ExportBudget {
    public final BooleanSupplier cancelSignal;
    public final long startNanos = System.nanoTime();
    public int charCount;

    public ExportBudget(BooleanSupplier cancelSignal) {
        this.cancelSignal = cancelSignal;
    }

    public final void addChars(int length) throws OdsSheetPdf.ExportException {
        // Compared as a subtraction so charCount + length cannot overflow; e.g. charCount 349,990
        // and length 20 leaves room for 10, so it fails, and the total never passes 350,000.
        if (length > 350000 - charCount) {
            throw new OdsSheetPdf.ExportException(OdsSheetPdf.Failure.LIMIT);
        }
        charCount += length;
    }

    // The cancel signal returns false once the export should stop.
    @SneakyThrows
    public final void checkTimeAndCancel() {
        if (Thread.currentThread().isInterrupted() || (cancelSignal != null && !cancelSignal.getAsBoolean())) {
            throw new OdsSheetPdf.ExportException(OdsSheetPdf.Failure.CANCELLED);
        }
        // 12,000,000,000 ns is 12 seconds, measured from when this object was created.
        if (System.nanoTime() - startNanos > 12000000000L) {
            throw new OdsSheetPdf.ExportException(OdsSheetPdf.Failure.LIMIT);
        }
    }
}
