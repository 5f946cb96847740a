/*
 * A text selection across pages, with its endpoints ordered so the start comes first. text() joins
 * slices of each page's text taken from a TextSource; the end offset is exclusive.
 */
package com.github.barteksc.pdfviewer;

final class SelectionRange {
    public interface TextSource {
        String read(int page);
    }

    final int startPage;
    final int start;
    final int endPage;
    final int end;

    private SelectionRange(int startPage, int start, int endPage, int end) {
        this.startPage = startPage;
        this.start = start;
        this.endPage = endPage;
        this.end = end;
    }

    public static SelectionRange ordered(int startPage, int startChar, int endPage,
                                  int endChar) {
        // Reversed endpoints are swapped: (3, 5, 1, 2) becomes page 1 char 2 to page 3 char 5. On
        // one page, the character offsets decide the order.
        if (startPage > endPage || startPage == endPage && startChar > endChar) {
            return new SelectionRange(endPage, endChar, startPage, startChar);
        }
        return new SelectionRange(startPage, startChar, endPage, endChar);
    }

    public String text(int pageCount, TextSource source) {
        // A range outside 0..pageCount-1 yields an empty string.
        if (startPage < 0 || endPage >= pageCount) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        for (int page = startPage; page <= endPage; page++) {
            String pageText = source.read(page);
            // A page with no text adds nothing.
            if (pageText == null) {
                continue;
            }
            int first = 0;
            if (page == startPage) {
                // Offsets are clamped to the page text, and last is never below first, so append
                // cannot throw; pages in between are copied whole.
                first = Math.max(0, Math.min(start, pageText.length()));
            }
            int last = pageText.length();
            if (page == endPage) {
                last = Math.max(first, Math.min(end, pageText.length()));
            }
            text.append(pageText, first, last);
        }
        return text.toString();
    }
}
