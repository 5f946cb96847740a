/*
 * Describes why a legacy workbook stream was rejected and records header diagnostics, each clamped
 * to a fixed range with -1 meaning unknown. A private origin tag records which path built the
 * instance. The public constructors always yield STRICT, while the two factories yield the origins
 * that `isIsolatedPrimaryInvalidBof` and `isMissingFromXlsxFallback` look for. `find` locates an
 * instance anywhere in a cause chain up to 32 links deep.
 */
package net.telrario.office.util;

import org.apache.poi.hssf.record.BOFRecord;

public final class LegacyWorkbookStreamException
        extends IllegalArgumentException
{
    public enum Reason
    {
        MISSING_STREAM,
        AMBIGUOUS_STREAM,
        CONFLICTING_PAYLOAD,
        WRONG_ENTRY_TYPE,
        TRUNCATED_HEADER,
        INVALID_HEADER,
        OLD_BIFF
    }

    /**
     * Private, so callers can only influence it through the factories. It is never exposed
     * directly, only through the two `is...` predicates.
     */
    private enum Origin
    {
        STRICT,
        PRIMARY_INVALID_BOF,
        XLSX_MISSING_STREAM
    }

    private final Origin origin;
    private final Reason reason;
    private final int entryCount;
    private final int candidateCount;
    private final int headerBytes;
    private final int biffVersion;
    private final int biffType;
    private final int recordId;
    private final int payloadLength;

    private LegacyWorkbookStreamException(
            Reason reason,
            int entryCount,
            int candidateCount,
            int headerBytes,
            int biffVersion,
            int biffType,
            int recordId,
            int payloadLength,
            Origin origin)
    {
        // Passing an explicit null cause initializes the cause. Later `initCause` calls throw
        // `IllegalStateException`, so `getCause` always stays null.
        super("Invalid legacy workbook stream", null);
        this.origin = origin;
        // A null reason becomes MISSING_STREAM, so `getReason` never returns null.
        this.reason = reason == null ? Reason.MISSING_STREAM : reason;
        // Any value below -1 collapses to -1, the unknown marker. For example, -5 is stored as -1.
        this.entryCount = Math.max(-1, entryCount);
        this.candidateCount = Math.max(-1, candidateCount);
        // Clamped to the range -1..20. For example, 25 becomes 20 and -7 becomes -1.
        this.headerBytes = Math.max(-1, Math.min(20, headerBytes));
        this.biffVersion = Math.max(-1, Math.min(65535, biffVersion));
        this.biffType = Math.max(-1, Math.min(65535, biffType));
        // Out-of-range values become -1 instead of being clamped. A recordId of 70000 is stored as
        // -1, whereas a biffVersion of 70000 is stored as 65535.
        this.recordId = recordId < 0 || recordId > 65535 ? -1 : recordId;
        this.payloadLength = payloadLength < 0
                || payloadLength > 65535 ? -1 : payloadLength;
    }

    public LegacyWorkbookStreamException(
            Reason reason,
            int entryCount,
            int candidateCount,
            int headerBytes,
            int biffVersion,
            int biffType,
            int recordId,
            int payloadLength)
    {
        this(
                reason,
                entryCount,
                candidateCount,
                headerBytes,
                biffVersion,
                biffType,
                recordId,
                payloadLength,
                Origin.STRICT);
    }

    public LegacyWorkbookStreamException(
            Reason reason,
            int entryCount,
            int candidateCount,
            int headerBytes,
            int biffVersion,
            int biffType)
    {
        // Record id and payload length are passed as -1, meaning not recorded.
        this(
                reason,
                entryCount,
                candidateCount,
                headerBytes,
                biffVersion,
                biffType,
                -1,
                -1);
    }

    public static LegacyWorkbookStreamException find(Throwable throwable)
    {
        int depth = 0;
        // The post-increment compares before counting, so exactly 32 throwables can be inspected
        // before the loop gives up and returns null.
        for (Throwable current = throwable;
             current != null && depth++ < 32;
             current = current.getCause())
        {
            if (current instanceof LegacyWorkbookStreamException)
            {
                return (LegacyWorkbookStreamException) current;
            }
        }
        return null;
    }

    public static LegacyWorkbookStreamException missingFromXlsxFallback(
            int parsedEntryCount)
    {
        // Candidate count is 0 and every header field is -1. A negative `parsedEntryCount`
        // collapses to -1, which later makes `isMissingFromXlsxFallback` return false.
        return new LegacyWorkbookStreamException(
                Reason.MISSING_STREAM,
                parsedEntryCount,
                0,
                -1,
                -1,
                -1,
                -1,
                -1,
                Origin.XLSX_MISSING_STREAM);
    }

    public static LegacyWorkbookStreamException primaryInvalidHeader(
            int entryCount,
            int candidateCount,
            int headerBytes,
            int biffVersion,
            int biffType,
            int recordId,
            int payloadLength)
    {
        // PRIMARY_INVALID_BOF is chosen only for internally consistent input. That means
        // 1..entryCount candidates, a full 20-byte header, version 0x0600, type 0x0005, and a
        // record id and payload in the 16-bit range, excluding the pair 0x0809 with payload 16.
        // Anything else falls back to STRICT; for example, `headerBytes` 12 gives STRICT.
        boolean malformed =
                candidateCount < 1
                        || candidateCount > entryCount
                        || headerBytes != 20
                        || biffVersion != BOFRecord.VERSION
                        || biffType != BOFRecord.TYPE_WORKBOOK
                        || recordId < 0
                        || recordId > 65535
                        || payloadLength < 0
                        || payloadLength > 65535
                        || (recordId == BOFRecord.sid && payloadLength == 16);
        return new LegacyWorkbookStreamException(
                Reason.INVALID_HEADER,
                entryCount,
                candidateCount,
                headerBytes,
                biffVersion,
                biffType,
                recordId,
                payloadLength,
                malformed
                        ? Origin.STRICT
                        : Origin.PRIMARY_INVALID_BOF);
    }

    public int getBiffType()
    {
        return biffType;
    }

    public int getBiffVersion()
    {
        return biffVersion;
    }

    public int getCandidateCount()
    {
        return candidateCount;
    }

    public int getEntryCount()
    {
        return entryCount;
    }

    public int getHeaderBytes()
    {
        return headerBytes;
    }

    public int getPayloadLength()
    {
        return payloadLength;
    }

    public Reason getReason()
    {
        return reason;
    }

    public int getRecordId()
    {
        return recordId;
    }

    /**
     * The cause is always null here because the constructor fixes it. The check therefore depends
     * on the origin and on no suppressed exceptions having been added.
     */
    public boolean isIsolatedPrimaryInvalidBof()
    {
        return origin == Origin.PRIMARY_INVALID_BOF
                && getCause() == null
                && getSuppressed().length == 0;
    }

    public boolean isMissingFromXlsxFallback()
    {
        // Rejects instances whose parsed entry count was negative and was stored as -1.
        return origin == Origin.XLSX_MISSING_STREAM
                && entryCount >= 0;
    }
}
