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
     * Returns the matches of str on page i. Returns null for null or empty input, unloadable page
     * text, cancellation, or no match. Normalized page text is searched first; pdfium's own search
     * runs only when that finds nothing.
     */
    public static SearchRecord findTextRects(PdfFile pdfFile, String str, int i, BooleanSupplier booleanSupplier) {
        List list;
        if (pdfFile == null || str == null) {
            return null;
        }
        if (str.isEmpty()) {
            return null;
        }
        CancelCheck cancelCheck = new CancelCheck(booleanSupplier, (byte) 1);
        PdfiumCore pdfiumCore = pdfFile.pdfiumCore;
        PageText pageText = pdfFile.withTextPage(i, cancelCheck, (pagePtr, textPtr) -> new PageText(pdfiumCore.getText(textPtr)));
        if (pageText != null && !cancelCheck.getAsBoolean()) {
            String str2 = pageText.text;
            Pattern pattern = SearchTextNormalizer.PATTERN;
            if (str2 != null) {
                StringBuilder sb = new StringBuilder(str2.length());
                // Parallel to the normalized string: for each normalized char, the start and the
                // exclusive end of its source code point in the raw text. A code point that
                // normalizes to two chars records the same pair twice.
                ArrayList arrayList = new ArrayList(str2.length());
                ArrayList arrayList2 = new ArrayList(str2.length());
                int i2 = 0;
                while (i2 < str2.length()) {
                    int codePointAt = str2.codePointAt(i2);
                    int charCount = i2 + Character.charCount(codePointAt);
                    int length = sb.length();
                    SearchTextNormalizer.appendNormalized(sb, codePointAt);
                    int length2 = sb.length() - length;
                    // A code point that normalizes to nothing extends the previous char's end, so
                    // a match ending just before it spans it too.
                    if (length2 == 0) {
                        if (!arrayList2.isEmpty()) {
                            arrayList2.set(arrayList2.size() - 1, Integer.valueOf(charCount));
                        }
                    } else {
                        for (int i3 = 0; i3 < length2; i3++) {
                            arrayList.add(Integer.valueOf(i2));
                            arrayList2.add(Integer.valueOf(charCount));
                        }
                    }
                    i2 = charCount;
                }
                String sb2 = sb.toString();
                String normalize = SearchTextNormalizer.normalize(str);
                if (!sb2.isEmpty() && !normalize.isEmpty()) {
                    ArrayList arrayList3 = new ArrayList();
                    list = arrayList3;
                    int indexOf;
                    // Resumes after the end of each match, so matches never overlap.
                    for (int i4 = 0; i4 <= sb2.length() - normalize.length(); i4 = indexOf + Math.max(normalize.length(), 1)) {
                        indexOf = sb2.indexOf(normalize, i4);
                        if (indexOf < 0) {
                            break;
                        }
                        int length3 = (normalize.length() + indexOf) - 1;
                        int intValue = ((Number) arrayList.get(indexOf)).intValue();
                        int intValue2 = ((Number) arrayList2.get(length3)).intValue();
                        // Empty source ranges are dropped.
                        if (intValue2 > intValue) {
                            arrayList3.add(new StringFindUtils.Range(intValue, intValue2 - intValue));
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
                    int i5 = ((StringFindUtils.Range) list.get(0)).start;
                    SearchRecord pageSearchResult = new SearchRecord(i, i5);
                    ArrayList arrayList4 = new ArrayList(list.size());
                    Iterator it = list.iterator();
                    while (it.hasNext()) {
                        if (cancelCheck.getAsBoolean()) {
                            return null;
                        }
                        StringFindUtils.Range matchRange = (StringFindUtils.Range) it.next();
                        arrayList4.add(new SearchMatch(matchRange.start, matchRange.length));
                    }
                    pageSearchResult.data = arrayList4;
                    return pageSearchResult;
                }
                // Fallback that asks pdfium to search, expecting a flat array of start/length
                // pairs.
                Object withTextPage = pdfFile.withTextPage(i, cancelCheck, (pagePtr, textPtr) -> pdfiumCore.findTextMatches(textPtr, str, 0));
                if (cancelCheck.getAsBoolean()) {
                    return null;
                }
                int[] iArr = (int[]) withTextPage;
                if (iArr != null && iArr.length >= 2) {
                    ArrayList arrayList5 = new ArrayList(iArr.length / 2);
                    boolean z = (str2 == null || str2.isEmpty()) ? false : true;
                    int i6 = 0;
                    // An odd trailing value is ignored.
                    while (i6 + 1 < iArr.length) {
                        if (cancelCheck.getAsBoolean()) {
                            return null;
                        }
                        int i7 = iArr[i6];
                        int i8 = iArr[i6 + 1];
                        // Only non-negative starts with positive lengths are kept. The bound check
                        // below adds in long, so start plus length cannot wrap.
                        if (i7 >= 0 && i8 > 0) {
                            // When page text is available, keep only ranges whose text matches the query
                            if (!z || ((long) i7 + i8 <= str2.length() && SearchTextNormalizer.normalize(str2.substring(i7, i8 + i7)).equals(SearchTextNormalizer.normalize(str)))) {
                                arrayList5.add(new SearchMatch(i7, i8));
                            }
                        }
                        i6 += 2;
                    }
                    if (!arrayList5.isEmpty()) {
                        int i9 = ((SearchMatch) arrayList5.get(0)).offset;
                        SearchRecord pageSearchResult2 = new SearchRecord(i, i9);
                        pageSearchResult2.data = arrayList5;
                        return pageSearchResult2;
                    }
                    return null;
                }
            }
        }
        return null;
    }
}
