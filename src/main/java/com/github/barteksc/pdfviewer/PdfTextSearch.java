/*
 * Searches one page's text for a query and returns a SearchRecord of match offsets, or null when
 * nothing matched. Normalized matching over the extracted page text through SearchTextNormalizer
 * runs first. Only if that finds nothing does PDFium's own matcher run, and its hits are kept only
 * when they also pass the normalizer's equality test.
 */
package com.github.barteksc.pdfviewer;

import com.github.barteksc.pdfviewer.model.SearchRecord;
import com.github.barteksc.pdfviewer.model.SearchRecordItem;
import com.github.barteksc.pdfviewer.util.SearchTextNormalizer;
import com.shockwave.pdfium.PdfiumCore;

import java.util.ArrayList;
import java.util.List;

final class PdfTextSearch {

    public PdfTextSearch() {
    }

    public static SearchRecord find(
            PdfFile pdfFile,
            String query,
            int page
    ) {
        if (pdfFile == null || query == null || query.isEmpty()) {
            return null;
        }

        PdfiumCore pdfiumCore = pdfFile.pdfiumCore;
        long textPage = pdfFile.getTextPage(page);

        // Both 0 and -1 are treated as no text page being available for this page.
        if (textPage == 0 || textPage == -1) {
            return null;
        }

        String pageText = pdfiumCore.getText(textPage);
        List<SearchTextNormalizer.Range> normalizedRanges =
                SearchTextNormalizer.findAll(pageText, query);

        if (!normalizedRanges.isEmpty()) {
            SearchRecord record = new SearchRecord(page, normalizedRanges.get(0).start);
            ArrayList<SearchRecordItem> items = new ArrayList<>(normalizedRanges.size());

            for (SearchTextNormalizer.Range range : normalizedRanges) {
                items.add(new SearchRecordItem(range.start, range.length, null));
            }

            record.data = items;

            return record;
        }

        // The result is read as flat pairs of start then length: [4, 3, 10, 3] gives two matches,
        // and an odd trailing entry is ignored.
        int[] matches = pdfiumCore.findTextMatches(textPage, query, 0);

        if (matches == null || matches.length < 2) {
            return null;
        }

        ArrayList<SearchRecordItem> items = new ArrayList<>(matches.length / 2);
        boolean hasPageText = pageText != null && !pageText.isEmpty();

        for (int i = 0; i + 1 < matches.length; i += 2) {
            int start = matches[i];
            int length = matches[i + 1];

            if (start < 0 || length <= 0) {
                continue;
            }

            // Without extracted page text, the PDFium hits are kept without this verification.
            if (hasPageText) {
                // Summed as long so a large start plus length cannot wrap around before the bounds
                // check.
                long end = (long) start + length;

                if (end > pageText.length()) {
                    continue;
                }

                String matchedText = pageText.substring(start, (int) end);

                if (!SearchTextNormalizer.equalsForSearch(matchedText, query)) {
                    continue;
                }
            }

            items.add(new SearchRecordItem(start, length, null));
        }

        if (items.isEmpty()) {
            return null;
        }

        SearchRecord record = new SearchRecord(page, items.get(0).start);
        record.data = items;

        return record;
    }
}
