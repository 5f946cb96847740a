/*
 * Reports a rejected chart reference in an XLS workbook, with a reason, reference and sheet
 * indexes, and the kind and position of the offending formula token. Every value is normalized: a
 * null enum takes its default and an out-of-range number reads as -1. The four-argument
 * constructor leaves the token details unknown. find recovers the instance from a cause chain, and
 * isDeletedAreaSource tests for one exact combination of fields.
 */
package net.telrario.office.util;

public final class XlsChartReferenceException extends IllegalArgumentException
{
    public enum Reason
    {
        INVALID_REFERENCE,
        EXTERNAL_WORKBOOK,
        AMBIGUOUS_REFERENCE,
        MISSING_SHEET
    }

    public enum TokenKind
    {
        UNKNOWN,
        NULL,
        REF_3D,
        AREA_3D,
        NAME_X,
        MEM_FUNC,
        PARENTHESIS,
        UNION,
        DELETED_REF_3D,
        DELETED_AREA_3D,
        LOCAL_REF,
        LOCAL_AREA,
        LOCAL_NAME,
        OPERATOR,
        OTHER
    }

    private final Reason reason;
    private final int referenceIndex;
    private final int sheetIndex;
    private final int sheetCount;
    private final TokenKind tokenKind;
    private final int tokenCount;
    private final int tokenIndex;

    public XlsChartReferenceException(Reason reason, int referenceIndex,
            int sheetIndex, int sheetCount)
    {
        this(reason, referenceIndex, sheetIndex, sheetCount,
                TokenKind.UNKNOWN, -1, -1);
    }

    public XlsChartReferenceException(Reason reason, int referenceIndex,
            int sheetIndex, int sheetCount, TokenKind tokenKind,
            int tokenCount, int tokenIndex)
    {
        super("Invalid XLS chart reference", null);
        this.reason = (reason == null) ? Reason.INVALID_REFERENCE : reason;
        // A negative index or count becomes -1. Zero is kept as a valid value.
        this.referenceIndex = (referenceIndex < 0) ? -1 : referenceIndex;
        this.sheetIndex = (sheetIndex < 0) ? -1 : sheetIndex;
        this.sheetCount = (sheetCount < 0) ? -1 : sheetCount;
        this.tokenKind = (tokenKind == null) ? TokenKind.UNKNOWN : tokenKind;
        this.tokenCount = boundedTokenMetric(tokenCount);
        this.tokenIndex = boundedTokenMetric(tokenIndex);
    }

    /**
     * Token metrics are kept only in the range 0 to 65,535. For example, both 70,000 and -2 are
     * stored as -1.
     */
    private static int boundedTokenMetric(int value)
    {
        return (value < 0 || value > 65_535) ? -1 : value;
    }

    public static XlsChartReferenceException find(Throwable throwable)
    {
        // The walk is bounded at 32 links, so a deep or cyclic chain yields null.
        for (int depth = 0; throwable != null && depth < 32; depth++)
        {
            if (throwable instanceof XlsChartReferenceException)
            {
                return (XlsChartReferenceException) throwable;
            }
            throwable = throwable.getCause();
        }
        return null;
    }

    public Reason getReason()
    {
        return reason;
    }

    public int getReferenceIndex()
    {
        return referenceIndex;
    }

    public int getSheetCount()
    {
        return sheetCount;
    }

    public int getSheetIndex()
    {
        return sheetIndex;
    }

    public int getTokenCount()
    {
        return tokenCount;
    }

    public int getTokenIndex()
    {
        return tokenIndex;
    }

    public TokenKind getTokenKind()
    {
        return tokenKind;
    }

    /**
     * True only when the exception describes a single DELETED_AREA_3D token at index 0, has no
     * reference or sheet index, has a positive sheet count, and has neither a cause nor any
     * suppressed throwable. Any other field value, or a cause or suppressed throwable attached
     * later, makes it false.
     */
    public boolean isDeletedAreaSource()
    {
        return reason == Reason.INVALID_REFERENCE
                && tokenKind == TokenKind.DELETED_AREA_3D
                && tokenCount == 1 && tokenIndex == 0
                && referenceIndex == -1 && sheetIndex == -1
                && sheetCount > 0 && getCause() == null
                && getSuppressed().length == 0;
    }
}
