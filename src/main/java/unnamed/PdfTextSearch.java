/*
 * Searches one PDF page for a query and returns a record with the match ranges in the page's
 * original text. Page text is normalized character by character while each normalized character's
 * source span is recorded. Matches found in the normalized text are then mapped back through those
 * spans. Pdfium's own search runs only when this finds nothing, and its results are kept only when
 * they agree with the normalized query. A cancellation check runs between stages and inside the
 * loops, and any positive check gives null.
 */
package unnamed;

import com.github.barteksc.pdfviewer.model.SearchRecord;
import com.github.barteksc.pdfviewer.util.SearchTextNormalizer;
import com.shockwave.pdfium.PdfiumCore;

import net.telrario.office.util.StringFindUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;

public abstract class PdfTextSearch {
    /**
     * Returns the matches of query on page pageIndex. Returns null for null or empty input, unloadable page
     * text, cancellation, or no match. Normalized page text is searched first; pdfium's own search
     * runs only when that finds nothing.
     */
    public static SearchRecord findTextRects(PdfFile pdfFile, String query, int pageIndex, BooleanSupplier cancelSignal) {
        List list;
        if (pdfFile == null || query == null) {
            return null;
        }
        if (query.isEmpty()) {
            return null;
        }
        CancelCheck cancelCheck = new CancelCheck(cancelSignal, (byte) 1);
        PdfiumCore pdfiumCore = pdfFile.pdfiumCore;
        // The text is copied out inside the page callback, so later stages do not need the page to
        // stay open.
        PageText pageText = pdfFile.withTextPage(pageIndex, cancelCheck, (pagePtr, textPtr) -> new PageText(pdfiumCore.getText(textPtr)));
        if (pageText != null && !cancelCheck.getAsBoolean()) {
            String text = pageText.text;
            Pattern pattern = SearchTextNormalizer.PATTERN;
            if (text != null) {
                StringBuilder sb = new StringBuilder(text.length());
                // Entry k of charStarts and charEnds holds the source offsets that produced
                // normalized character k.
                ArrayList charStarts = new ArrayList(text.length());
                ArrayList charEnds = new ArrayList(text.length());
                int offset = 0;
                while (offset < text.length()) {
                    int codePointAt = text.codePointAt(offset);
                    int nextOffset = offset + Character.charCount(codePointAt);
                    int lengthBefore = sb.length();
                    SearchTextNormalizer.appendNormalized(sb, codePointAt);
                    int added = sb.length() - lengthBefore;
                    // A code point that normalizes to nothing has no normalized position of its
                    // own, so its source span joins the preceding character's span.
                    if (added == 0) {
                        if (!charEnds.isEmpty()) {
                            charEnds.set(charEnds.size() - 1, Integer.valueOf(nextOffset));
                        }
                    } else {
                        // A code point that expands to several characters gives each of them the
                        // same source span. If offset 3 expands to two characters, both get start
                        // 3 and end 4.
                        for (int k = 0; k < added; k++) {
                            charStarts.add(Integer.valueOf(offset));
                            charEnds.add(Integer.valueOf(nextOffset));
                        }
                    }
                    offset = nextOffset;
                }
                String normalizedText = sb.toString();
                String normalizedQuery = SearchTextNormalizer.normalize(query);
                if (!normalizedText.isEmpty() && !normalizedQuery.isEmpty()) {
                    ArrayList ranges = new ArrayList();
                    list = ranges;
                    int matchIndex;
                    // Each search resumes after the previous match, so overlapping occurrences are
                    // skipped. The max with 1 keeps the loop moving even for an empty query.
                    for (int from = 0; from <= normalizedText.length() - normalizedQuery.length(); from = matchIndex + Math.max(normalizedQuery.length(), 1)) {
                        matchIndex = normalizedText.indexOf(normalizedQuery, from);
                        if (matchIndex < 0) {
                            break;
                        }
                        int lastIndex = (normalizedQuery.length() + matchIndex) - 1;
                        int start = ((Number) charStarts.get(matchIndex)).intValue();
                        // The end comes from the last matched normalized character, so any dropped
                        // code points after it are included in the range.
                        int end = ((Number) charEnds.get(lastIndex)).intValue();
                        // A range is recorded as a source start and a length, and empty spans are
                        // discarded.
                        if (end > start) {
                            ranges.add(new StringFindUtils.Range(start, end - start));
                        }
                    }
                } else {
                    list = Collections.EMPTY_LIST;
                }
            } else {
                list = Collections.EMPTY_LIST;
            }
            if (!cancelCheck.getAsBoolean()) {
                if (!list.isEmpty()) {
                    // The record's anchor offset is the start of the first match in text order.
                    int firstStart = ((StringFindUtils.Range) list.get(0)).start;
                    SearchRecord pageSearchResult = new SearchRecord(pageIndex, firstStart);
                    ArrayList matches = new ArrayList(list.size());
                    Iterator it = list.iterator();
                    while (it.hasNext()) {
                        if (cancelCheck.getAsBoolean()) {
                            return null;
                        }
                        StringFindUtils.Range matchRange = (StringFindUtils.Range) it.next();
                        matches.add(new SearchMatch(matchRange.start, matchRange.length));
                    }
                    pageSearchResult.data = matches;
                    return pageSearchResult;
                }
                // This fallback runs only when normalized matching found nothing.
                Object pdfiumResult = pdfFile.withTextPage(pageIndex, cancelCheck, (pagePtr, textPtr) -> pdfiumCore.findTextMatches(textPtr, query, 0));
                if (cancelCheck.getAsBoolean()) {
                    return null;
                }
                int[] pairs = (int[]) pdfiumResult;
                // Pdfium returns flat start and length pairs. A trailing unpaired value is ignored
                // by the loop bound.
                if (pairs != null && pairs.length >= 2) {
                    ArrayList pdfiumMatches = new ArrayList(pairs.length / 2);
                    boolean hasText = (text == null || text.isEmpty()) ? false : true;
                    int index = 0;
                    while (index + 1 < pairs.length) {
                        if (cancelCheck.getAsBoolean()) {
                            return null;
                        }
                        int matchStart = pairs[index];
                        int matchLength = pairs[index + 1];
                        if (matchStart >= 0 && matchLength > 0) {
                            // When page text is available, keep only ranges whose text matches the query
                            if (!hasText || ((long) matchStart + matchLength <= text.length() && SearchTextNormalizer.normalize(text.substring(matchStart, matchLength + matchStart)).equals(SearchTextNormalizer.normalize(query)))) {
                                pdfiumMatches.add(new SearchMatch(matchStart, matchLength));
                            }
                        }
                        index += 2;
                    }
                    if (!pdfiumMatches.isEmpty()) {
                        int firstOffset = ((SearchMatch) pdfiumMatches.get(0)).offset;
                        SearchRecord pageSearchResult2 = new SearchRecord(pageIndex, firstOffset);
                        pageSearchResult2.data = pdfiumMatches;
                        return pageSearchResult2;
                    }
                    return null;
                }
            }
        }
        return null;
    }
}
