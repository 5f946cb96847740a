/*
 * Reads page setup and page break positions from a Word binary document through Apache POI HWPF
 * and returns them as JSON. getPageLayout and collectSectionBreaks first check that the sections
 * tile the text from offset 0 to its end without gaps. Both return null for documents outside the
 * shapes they accept. getPageLayout converts each section's page size and margins from twips,
 * while collectSectionBreaks gathers sorted character offsets where a new page begins.
 * hasParagraphBoundary is the shared test that an offset falls exactly between two paragraphs.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.TreeSet;

import net.telrario.office.util.DocumentMemoryGuardException;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.model.SEPX;
import org.apache.poi.hwpf.model.SubdocumentType;
import org.apache.poi.hwpf.model.types.CHPAbstractType;
import org.apache.poi.hwpf.model.types.DOPAbstractType;
import org.apache.poi.hwpf.model.types.PAPAbstractType;
import org.apache.poi.hwpf.model.types.SEPAbstractType;
import org.apache.poi.hwpf.usermodel.CharacterRun;
import org.apache.poi.hwpf.usermodel.Paragraph;
import org.apache.poi.hwpf.usermodel.Range;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class WordDocumentLayouts
{
    private static final int MAXIMUM_SECTION_COUNT = 128;
    /**
     * Divisor from twips to output units. At 1440 twips per inch the result is in 1/96 inch, so
     * 12240 twips becomes 816.0.
     */
    private static final int TWIPS_PER_ZONET = 15;
    /**
     * Smallest text width accepted, measured as page width minus the left and right margins.
     */
    private static final int MINIMUM_PAPER_TWIPS = 1_200;
    private static final int MAXIMUM_PAPER_TWIPS = 150_000;
    private static final int MAXIMUM_BREAK_COUNT = 256;
    /**
     * Start of the character range 19 to 21. A paragraph containing any of these has its form
     * feeds ignored.
     */
    private static final int CHARACTER_COMPLEX_FIELD_CHAR = 19;

    /**
     * Returns null unless every section passes the checks below. Otherwise it returns the widest
     * paperWidth, the per-section list, and paperHeight only when all sections share one height.
     */
    public static JSONObject getPageLayout(HWPFDocument document)
    {
        Range range;
        JSONArray sections;
        boolean sameHeight;
        int paperHeight = 0;
        int paperWidth = 0;
        int expectedStart = 0;

        try
        {
            range = document.getRange();
            int documentEnd = range.getEndOffset();
            ArrayList<SEPX> sepxList = (ArrayList<SEPX>) document.getSectionTable().getSections();
            // Gives up on a range not starting at 0, an empty document, no sections or more than
            // 128, or mirrored margins.
            if (range.getStartOffset() != 0 || documentEnd <= 0 || sepxList.isEmpty() || sepxList.size() > MAXIMUM_SECTION_COUNT
                || document.getDocProperties().isFMirrorMargins())
            {
                return null;
            }
            sections = new JSONArray();
            sameHeight = true;
            for (int sectionIndex = 0; sectionIndex < sepxList.size(); ++sectionIndex)
            {
                final SEPX sepx = sepxList.get(sectionIndex);
                final int sectionStart = sepx.getStart();
                final int sectionEnd = sepx.getEnd();
                // Each section must start where the previous one ended, beginning at 0, and must
                // be non-empty. Every section but the last must end before documentEnd, and the
                // last must reach it. Later sections must start on a paragraph boundary. Example:
                // with documentEnd 100, [0,40) and [40,100) pass, but [0,40) and [45,100) fail
                // because 45 is not 40.
                if (sectionStart != expectedStart || sectionStart >= documentEnd
                    || sectionEnd <= sectionStart
                    || (sectionIndex == sepxList.size() - 1 ? sectionEnd < documentEnd : sectionEnd >= documentEnd)
                    || (sectionIndex != 0 && !WordDocumentLayouts.hasParagraphBoundary(range, sectionStart)))
                {
                    return null;
                }
                final SEPAbstractType properties = sepx.getSectionProperties();
                final int width = properties.getXaPage();
                final int height = properties.getYaPage();
                final int marginLeft = properties.getDxaLeft();
                final int marginRight = properties.getDxaRight();
                final int marginTop = properties.getDyaTop();
                final int marginBottom = properties.getDyaBottom();
                // The long casts keep the margin subtractions from overflowing int. getCcolM1()
                // and getDzaGutter() must both be 0.
                if (width > WordDocumentLayouts.MAXIMUM_PAPER_TWIPS || height > WordDocumentLayouts.MAXIMUM_PAPER_TWIPS
                    || marginLeft < 0 || marginRight < 0 || marginTop < 0 || marginBottom < 0
                    || width - (long) marginLeft - marginRight < WordDocumentLayouts.MINIMUM_PAPER_TWIPS
                    || height - (long) marginTop - marginBottom <= 0 || properties.getCcolM1() != 0 || properties.getDzaGutter() != 0)
                {
                    return null;
                }
                // paperWidth ends as the widest section. paperHeight keeps the first section's
                // height, and any later difference clears sameHeight.
                paperWidth = Math.max(paperWidth, width);
                if (sectionIndex == 0)
                {
                    paperHeight = height;
                }
                else if (paperHeight != height)
                {
                    sameHeight = false;
                }
                // start stays a raw character offset while the lengths are divided by 15, so a
                // marginLeft of 1440 twips becomes 96.0.
                sections.put(new JSONObject()
                    .put("start", sectionStart)
                    .put("paperWidth", (double) width / WordDocumentLayouts.TWIPS_PER_ZONET)
                    .put("paperHeight", (double) height / WordDocumentLayouts.TWIPS_PER_ZONET)
                    .put("marginLeft", (double) marginLeft / WordDocumentLayouts.TWIPS_PER_ZONET)
                    .put("marginRight", (double) marginRight / WordDocumentLayouts.TWIPS_PER_ZONET)
                    .put("marginTop", (double) marginTop / WordDocumentLayouts.TWIPS_PER_ZONET)
                    .put("marginBottom", (double) marginBottom / WordDocumentLayouts.TWIPS_PER_ZONET));
                expectedStart = sectionEnd;
            }
            final JSONObject result = new JSONObject()
                .put("paperWidth", (double) paperWidth / WordDocumentLayouts.TWIPS_PER_ZONET)
                .put("sections", sections);
            // With differing heights the key is left out, so readers must handle its absence.
            if (sameHeight)
            {
                result.put("paperHeight", (double) paperHeight / WordDocumentLayouts.TWIPS_PER_ZONET);
            }
            return result;
        }
        catch (final Exception exception)
        {
            // rethrow always throws the original exception itself, so this throw is never reached
            // and checked exceptions leave unwrapped.
            throw WordDocumentLayouts.<RuntimeException>rethrow(exception);
        }
    }

    /**
     * Returns one {"order": offset} object per distinct offset where a new page starts, in
     * ascending order. It returns null when the document is out of shape, no break is found, the
     * cap is exceeded, or a RuntimeException other than DocumentMemoryGuardException occurs.
     */
    public static JSONArray collectSectionBreaks(HWPFDocument document)
    {
        Range range;
        TreeSet<Integer> breakOffsets;
        HashSet<Integer> sectionStarts;
        int expectedStart = 0;

        try
        {
            range = document.getRange();
            final var text = document.getText();
            final int documentEnd = range.getEndOffset();
            final ArrayList<SEPX> sepxList = (ArrayList<SEPX>) document.getSectionTable().getSections();
            // documentEnd may not exceed the text length, since the scans below index text up to
            // it. Up to 257 sections are accepted here.
            if (range.getStartOffset() != 0 || documentEnd <= 0 || documentEnd > text.length() || sepxList.isEmpty()
                || sepxList.size() > 257)
            {
                return null;
            }
            sectionStarts = new HashSet<>();
            breakOffsets = new TreeSet<>();
            for (int sectionIndex = 0; sectionIndex < sepxList.size(); ++sectionIndex)
            {
                final SEPX sepx = sepxList.get(sectionIndex);
                final int sectionStart = sepx.getStart();
                final int sectionEnd = sepx.getEnd();
                // Same tiling rules as getPageLayout. A start off a paragraph boundary is allowed
                // here and only keeps that start from becoming a break.
                if (sectionStart != expectedStart || sectionStart >= documentEnd
                    || sectionEnd <= sectionStart
                    || (sectionIndex == sepxList.size() - 1 ? sectionEnd < documentEnd : sectionEnd >= documentEnd))
                {
                    return null;
                }
                if (sectionIndex != 0)
                {
                    // Every later section start is remembered, whatever its kind, so a form feed
                    // just before it is not counted again. Only starts with getBkc() equal to 2
                    // that lie on a paragraph boundary become breaks.
                    sectionStarts.add(sectionStart);
                    if (sepx.getSectionProperties().getBkc() == 2
                        && WordDocumentLayouts.hasParagraphBoundary(range, sectionStart))
                    {
                        breakOffsets.add(sectionStart);
                    }
                }
                expectedStart = sectionEnd;
            }
            for (int paragraphIndex = 0; paragraphIndex < range.numParagraphs(); ++paragraphIndex)
            {
                final Paragraph paragraph = range.getParagraph(paragraphIndex);
                final Paragraph properties = paragraph;
                final int start = paragraph.getStartOffset();
                final int end = paragraph.getEndOffset();
                if (start < 0 || end <= start || end > documentEnd)
                {
                    return null;
                }
                if (properties.isInTable() || paragraph.isTableRowEnd())
                {
                    continue;
                }
                // A break before the first paragraph would fall at offset 0, which is never
                // recorded.
                if (start > 0 && properties.pageBreakBefore())
                {
                    breakOffsets.add(start);
                }
                if (breakOffsets.size() > WordDocumentLayouts.MAXIMUM_BREAK_COUNT)
                {
                    return null;
                }
                boolean hasBreakCharacter = false;
                boolean hasComplexFieldCharacter = false;
                // Quick scan: the runs are examined only if the paragraph has a form feed whose
                // next offset is inside the document and is not a section start, and has no
                // character from 19 to 21.
                for (int charIndex = start; charIndex < end; ++charIndex)
                {
                    final char character = text.charAt(charIndex);
                    if (character == '\f' && charIndex + 1 < documentEnd
                        && !sectionStarts.contains(charIndex + 1))
                    {
                        hasBreakCharacter = true;
                    }
                    if (character >= WordDocumentLayouts.CHARACTER_COMPLEX_FIELD_CHAR
                        && character <= 21)
                    {
                        hasComplexFieldCharacter = true;
                    }
                }
                if (!hasBreakCharacter || hasComplexFieldCharacter)
                {
                    continue;
                }
                // In runs that are not hidden, deleted, field-hidden, special, object or data,
                // each qualifying form feed records the offset just after it, where the new page
                // starts. A form feed at 57 gives 58. Run bounds are clipped to the paragraph.
                for (int runIndex = 0; runIndex < paragraph.numCharacterRuns(); ++runIndex)
                {
                    final CharacterRun run = paragraph.getCharacterRun(runIndex);
                    final CharacterRun characterProperties = run;
                    if (characterProperties.isVanished()
                        || characterProperties.isMarkedDeleted()
                        || characterProperties.isFldVanished()
                        || characterProperties.isSpecialCharacter()
                        || characterProperties.isObj()
                        || characterProperties.isData())
                    {
                        continue;
                    }
                    int runStart = Math.max(start, run.getStartOffset());
                    final int runEnd = Math.min(end, run.getEndOffset());
                    while (runStart < runEnd)
                    {
                        if (text.charAt(runStart) == '\f' && runStart + 1 < documentEnd
                            && !sectionStarts.contains(runStart + 1))
                        {
                            breakOffsets.add(runStart + 1);
                            if (breakOffsets.size() > WordDocumentLayouts.MAXIMUM_BREAK_COUNT)
                            {
                                return null;
                            }
                        }
                        ++runStart;
                    }
                }
            }
            // Finding no breaks yields null rather than an empty array.
            if (breakOffsets.isEmpty())
            {
                return null;
            }
            final JSONArray result = new JSONArray();
            for (final int offset : breakOffsets)
            {
                result.put(new JSONObject().put("order", offset));
            }
            return result;
        }
        catch (final DocumentMemoryGuardException exception)
        {
            // DocumentMemoryGuardException propagates, while any other RuntimeException turns the
            // result into null.
            throw exception;
        }
        catch (final RuntimeException exception)
        {
            return null;
        }
        catch (final Exception exception)
        {
            throw WordDocumentLayouts.<RuntimeException>rethrow(exception);
        }
    }

    /**
     * Binary search over paragraphs by start offset. It is true only when a paragraph other than
     * the first starts exactly at offset, the one before it ends there, and the two are not both
     * in a table. With paragraphs [0,10) and [10,25), offset 10 gives true, and offsets 0 and 12
     * give false.
     */
    public static boolean hasParagraphBoundary(Range range, int offset)
    {
        int low = 0;
        int high = range.numParagraphs() - 1;
        while (low <= high)
        {
            final int middle = (low + high) >>> 1;
            final Paragraph paragraph = range.getParagraph(middle);
            if (paragraph.getStartOffset() < offset)
            {
                low = middle + 1;
            }
            else if (paragraph.getStartOffset() > offset)
            {
                high = middle - 1;
            }
            else
            {
                if (middle != 0)
                {
                    final Paragraph previous = range.getParagraph(middle - 1);
                    return previous.getEndOffset() == offset
                        && (!previous.isInTable() || !paragraph.isInTable());
                }
                return false;
            }
        }
        return false;
    }

    // Passes checked exceptions from the JSON calls on without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The cast to T is unchecked, so the exception passed in is thrown as it is, whatever its
        // type.
        throw (T) thrown;
    }
}
