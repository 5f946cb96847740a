/*
 * Picks the root workbook stream of an OLE2 directory and classifies its start before any parsing.
 * select scans the root's entries once, giving each to a BiffRootWorkbookSelection and noting
 * encryption and other Office stream names. When there is no single document candidate it fails
 * with a reason. Otherwise it reads the first 20 bytes of the chosen stream and compares the BOF
 * fields. A full 16-byte BIFF8 globals BOF is accepted at once. A short one goes to
 * BiffShortWorkbookProof, but only on the primary-viewer path. The public overloads differ in
 * whether a missing stream may be reported as an XLSX fallback and whether that proof may run.
 */
package net.telrario.office.fc.xls;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Iterator;
import java.util.Objects;
import java.util.function.BooleanSupplier;

import net.telrario.office.fc.EncryptedDocumentException;
import net.telrario.office.fc.hssf.OldExcelFormatException;
import org.apache.poi.hssf.record.BOFRecord;
import org.apache.poi.poifs.filesystem.DirectoryNode;
import org.apache.poi.poifs.filesystem.DocumentEntry;
import org.apache.poi.poifs.filesystem.DocumentInputStream;
import org.apache.poi.poifs.filesystem.Entry;
import net.telrario.office.util.LegacyWorkbookStreamException;

import unnamed.Cancellation;
import unnamed.Immutable2;

/**
 * Selects the root BIFF workbook stream of an OLE2 directory and checks the
 * BOF record at its start. Word, PowerPoint and encrypted-package entries
 * next to a missing workbook stream are reported, never read as Excel.
 */
public final class BiffWorkbookStreamResolver {

    private BiffWorkbookStreamResolver() {
    }

    /**
     * Result of selection: the chosen stream name, and whether the stream was accepted only
     * through the framing proof. Equality and hashing cover both fields.
     */
    public static final class Selection extends Immutable2 {

        private final String name;

        /** True when the stream was accepted through the short-header framing proof. */
        private final boolean recoveredShortHeader;

        public Selection(final String name, final boolean recoveredShortHeader) {
            this.name = name;
            this.recoveredShortHeader = recoveredShortHeader;
        }

        @Override
        public final boolean equals(final Object o) {
            if (!(o instanceof Selection)) {
                return false;
            }
            final Selection other = (Selection) o;
            return recoveredShortHeader == other.recoveredShortHeader && Objects.equals(name, other.name);
        }

        @Override
        public final int hashCode() {
            // true with a null name gives 1231 * 31 + 0 = 38161.
            return Boolean.hashCode(recoveredShortHeader) * 31 + Objects.hashCode(name);
        }

        public String name() {
            return name;
        }

        public boolean recoveredShortHeader() {
            return recoveredShortHeader;
        }

        @Override
        public final String toString() {
            return Selection.class.getSimpleName() + "[name=" + name
                    + ", recoveredShortHeader=" + recoveredShortHeader + "]";
        }

    }

    /**
     * Checks only the interrupt flag, which isInterrupted leaves set.
     */
    private static void checkCancelled() throws InterruptedIOException {
        if (Thread.currentThread().isInterrupted()) {
            Cancellation.cancel("Workbook stream selection cancelled");
        }
    }

    /**
     * Callers pass -1 for header fields not read at that point.
     */
    private static LegacyWorkbookStreamException failure(final LegacyWorkbookStreamException.Reason reason,
            final int entries, final int candidates, final int headerBytes, final int biffVersion, final int biffType) {
        return new LegacyWorkbookStreamException(reason, entries, candidates, headerBytes, biffVersion, biffType);
    }

    private static int readUnsignedShort(final byte[] buffer, final int offset) {
        return buffer[offset] & 0xFF | (buffer[offset + 1] & 0xFF) << 8;
    }

    private static boolean isEncryptedEnvelope(final DirectoryNode root, final DocumentEntry info,
            final DocumentEntry encrypted) throws IOException {
        // Both entries must exist and be longer than 8 bytes, so the fixed-size reads below stay
        // inside them.
        if (info == null || encrypted == null || info.getSize() <= 8 || encrypted.getSize() <= 8) {
            return false;
        }
        try (final DocumentInputStream stream = root.createDocumentInputStream(info)) {
            // Reads two 16-bit version fields and 32-bit flags. Version 4.4 with flags exactly
            // 0x40 passes, as does major 2 to 4 with minor 2 and flag bit 0x4; anything else is
            // not treated as an encrypted envelope.
            final int major = stream.readUShort();
            final int minor = stream.readUShort();
            final int flags = stream.readInt();
            final boolean standard = major == 4 && minor == 4 && flags == 0x40;
            final boolean agile = major >= 2 && major <= 4 && minor == 2 && (flags & 0x4) != 0;
            if (!standard && !agile) {
                return false;
            }
        }
        checkCancelled();
        try (final DocumentInputStream packageStream = root.createDocumentInputStream(encrypted)) {
            // The first 8 bytes of EncryptedPackage must give a positive size no larger than the
            // rest of the stream; a 4096-byte entry allows up to 4088.
            final long plaintext = packageStream.readLong();
            return plaintext > 0 && plaintext <= encrypted.getSize() - 8L;
        }
    }

    private static Selection select(final DirectoryNode root, final boolean acceptFallback,
            final BooleanSupplier proofCancelled) throws IOException {
        checkCancelled();
        // A null root gives zero entries and leads straight to the missing-stream failure.
        final int entries = root == null ? 0 : root.getEntryCount();
        final BiffRootWorkbookSelection<Entry> roots = new BiffRootWorkbookSelection<>();
        boolean envelope = false;
        DocumentEntry info = null, encrypted = null;
        if (root != null) {
            for (final Iterator<Entry> entryIterator = root.getEntries(); entryIterator.hasNext(); ) {
                checkCancelled();
                final Entry entry = entryIterator.next();
                final String name = entry.getName();
                final boolean document = entry instanceof DocumentEntry;
                // Every entry is offered, directories included; the document flag lets the
                // selection tell them apart.
                roots.consider(name, entry, document);
                if (BiffRootWorkbookSelection.asciiEquals(name, "EncryptionInfo")
                        || BiffRootWorkbookSelection.asciiEquals(name, "EncryptedPackage")) {
                    // Only the first document with the exact name is kept. A duplicate, a
                    // directory, or a name that passes asciiEquals without matching exactly sets
                    // envelope instead.
                    if ("EncryptionInfo".equals(name) && info == null && document) {
                        info = (DocumentEntry) entry;
                    } else if ("EncryptedPackage".equals(name) && encrypted == null && document) {
                        encrypted = (DocumentEntry) entry;
                    } else {
                        envelope = true;
                    }
                } else if (BiffRootWorkbookSelection.asciiEquals(name, "WordDocument")
                        || BiffRootWorkbookSelection.asciiEquals(name, "PowerPoint Document")
                        || BiffRootWorkbookSelection.asciiEquals(name, "Current User")) {
                    envelope = true;
                }
            }
        }
        // With no candidate, only the XLSX-fallback path (acceptFallback and a top-level root) may
        // report encryption. It does so only when no conflicting names were seen and the envelope
        // check passes; every other caller gets MISSING_STREAM.
        if (roots.candidateCount() == 0) {
            checkCancelled();
            if (acceptFallback && root != null && root.getParent() == null) {
                if (!envelope && isEncryptedEnvelope(root, info, encrypted)) {
                    throw new EncryptedDocumentException("Encrypted Office workbook");
                }
                throw LegacyWorkbookStreamException.missingFromXlsxFallback(entries);
            }
            throw failure(LegacyWorkbookStreamException.Reason.MISSING_STREAM, entries, 0, -1, -1, -1);
        }
        final Entry selectedEntry = roots.selected();
        // Candidates exist but none was chosen, which is reported as ambiguous along with the
        // candidate count.
        if (selectedEntry == null) {
            throw failure(LegacyWorkbookStreamException.Reason.AMBIGUOUS_STREAM, entries, roots.candidateCount(),
                    -1, -1, -1);
        }
        if (roots.readerRejectsConflictingFamily()) {
            throw failure(LegacyWorkbookStreamException.Reason.CONFLICTING_PAYLOAD, entries, roots.candidateCount(),
                    -1, -1, -1);
        }
        // A directory can be the selected entry, so its type is checked before it is opened as a
        // document.
        if (!(selectedEntry instanceof DocumentEntry)) {
            throw failure(LegacyWorkbookStreamException.Reason.WRONG_ENTRY_TYPE, entries, roots.candidateCount(),
                    -1, -1, -1);
        }

        final byte[] header = new byte[20];
        int headerBytes = 0;
        int biffVersion = -1;
        int biffType = -1;
        try (DocumentInputStream stream = root.createDocumentInputStream(selectedEntry)) {
            // Reads up to 20 bytes, a 4-byte record header plus a 16-byte BOF payload, and stops
            // early at end of stream.
            while (headerBytes < header.length) {
                checkCancelled();
                final int read = stream.read(header, headerBytes, header.length - headerBytes);
                if (read == -1) {
                    break;
                }
                // A zero-byte read alone would not advance the loop. A single-byte read either
                // makes progress or finds the end.
                if (read == 0) {
                    final int next = stream.read();
                    if (next == -1) break;
                    header[headerBytes++] = (byte) next;
                    continue;
                }
                headerBytes += read;
            }
        }
        checkCancelled();
        // Version and substream type are taken only when enough bytes arrived. Otherwise they stay
        // -1 and go into the failure details as such.
        if (headerBytes >= 6) {
            biffVersion = readUnsignedShort(header, 4);
        }
        if (headerBytes >= 8) {
            biffType = readUnsignedShort(header, 6);
        }
        // Checked before the length test, so a BIFF5 Book stream of only 12 to 19 bytes is still
        // reported as old format rather than truncated.
        if (BiffRootWorkbookSelection.asciiEquals(selectedEntry.getName(), "Book")
                && headerBytes >= 12
                && readUnsignedShort(header, 0) == BOFRecord.sid
                && readUnsignedShort(header, 2) == 8
                && biffVersion == 0x500
                && biffType == BOFRecord.TYPE_WORKBOOK) {
            // A BIFF5 workbook globals BOF in a "Book" stream.
            final OldExcelFormatException failure = new OldExcelFormatException("Unsupported legacy BIFF workbook version");
            final LegacyWorkbookStreamException about = failure(LegacyWorkbookStreamException.Reason.OLD_BIFF,
                    entries, roots.candidateCount(), headerBytes, biffVersion, biffType);
            // The reason-coded exception is attached as the cause, carrying the entry counts and
            // header fields.
            failure.initCause(about);
            throw failure;
        }
        // Beyond this point all 20 header bytes are present.
        if (headerBytes < header.length) {
            throw failure(LegacyWorkbookStreamException.Reason.TRUNCATED_HEADER, entries, roots.candidateCount(),
                    headerBytes, biffVersion, biffType);
        }
        final int recordId = readUnsignedShort(header, 0);
        final int payloadLength = readUnsignedShort(header, 2);
        // The regular BIFF8 case: BOF id, a 16-byte payload, version 0x600 and globals type 5.
        if (recordId == BOFRecord.sid && payloadLength == 16
            && biffVersion == BOFRecord.VERSION
            && biffType == BOFRecord.TYPE_WORKBOOK) {
            return new Selection(selectedEntry.getName(), false);
        }
        // Only the root-level recovery candidate with a BIFF8 workbook globals BOF
        // may still be accepted, through the whole-stream framing proof.
        final boolean recovery = proofCancelled != null && root.getParent() == null
            && roots.recoveryCandidate() == selectedEntry
            && biffVersion == BOFRecord.VERSION && biffType == BOFRecord.TYPE_WORKBOOK;
        // recovery needs a non-null supplier, so the string-returning overloads never reach this
        // branch.
        if (recovery) {
            // Polled once before the whole-stream walk; if Cancellation.cancel returns, null is
            // returned.
            if (proofCancelled.getAsBoolean()) {
                Cancellation.cancel("Workbook stream selection cancelled");
                return null;
            }
            // Only the listed short lengths go to the proof. Another record id, or a length such
            // as 10, fails at once as an invalid primary header.
            if (recordId == BOFRecord.sid && BiffShortWorkbookProof.supportsLength(payloadLength)) {
                // A fresh stream is opened because the header read consumed the first one. The try
                // block closes it, since verify closes nothing.
                try (DocumentInputStream proof = root.createDocumentInputStream(selectedEntry)) {
                    if (BiffShortWorkbookProof.verify(
                            proof, ((DocumentEntry) selectedEntry).getSize(), proofCancelled)) {
                        return new Selection(selectedEntry.getName(), true);
                    }
                }
            }
            // A recovery candidate that fails the proof gets its own failure, apart from the
            // INVALID_HEADER thrown below.
            throw LegacyWorkbookStreamException.primaryInvalidHeader(entries, roots.candidateCount(), headerBytes,
                    biffVersion, biffType, recordId, payloadLength);
        }
        throw new LegacyWorkbookStreamException(LegacyWorkbookStreamException.Reason.INVALID_HEADER, entries,
                roots.candidateCount(), headerBytes, biffVersion, biffType, recordId, payloadLength);
    }

    /**
     * Selects the workbook stream for the primary viewer. A stream whose first
     * BOF record is short is accepted only when {@link BiffShortWorkbookProof}
     * verifies the whole stream.
     * @param root workbook directory node.
     * @param proofCancelled polled before and during the framing walk.
     */
    public static Selection selectForPrimaryViewer(final DirectoryNode root, final BooleanSupplier proofCancelled)
            throws IOException {
        // The proof path needs a supplier to poll, so null is refused up front; XLSX-fallback
        // reporting is never used here.
        Objects.requireNonNull(proofCancelled);
        return select(root, false, proofCancelled);
    }

    public static String select(final DirectoryNode root, final boolean acceptFallback) throws IOException {
        // With a null supplier, select returns a Selection on every path that does not throw, so
        // name() always has an object.
        return select(root, acceptFallback, null).name();
    }

    public static String select(final DirectoryNode root) throws IOException {
        return select(root, false);
    }

}
