/*
 * Works out selection geometry for a PDFView through its PdfFile and pdfium native calls.
 * updateHandles writes the handle rectangles and half line heights into the view's fields.
 * rectangles fills a list with the boxes for a character span, and charBounds gives one
 * character's box. Each method returns early, leaving empty output, when there is no file, no text
 * page or no native page.
 */
package com.github.barteksc.pdfviewer;

import android.graphics.RectF;

import com.shockwave.pdfium.util.Size;
import com.shockwave.pdfium.util.SizeF;

import java.util.ArrayList;

import unnamed.PdfFile;

final class TextSelectionController {
    /**
     * Clamps index into the text, then steps in direction past CR and LF, stopping at either end.
     * For "ab\n\ncd", index 2 gives 4 going forward and 1 going back. Null or empty text gives -1.
     */
    private static int visibleIndex(String text, int index, int direction) {
        if (text == null || text.isEmpty()) {
            return -1;
        }
        int result = Math.max(0, Math.min(index, text.length() - 1));
        while (text.charAt(result) == '\r' || text.charAt(result) == '\n') {
            int next = result + direction;
            if (next < 0 || next >= text.length()) {
                break;
            }
            result = next;
        }
        return result;
    }

    private final PDFView view;

    public TextSelectionController(PDFView view) {
        this.view = view;
    }

    public void updateHandles(SelectionRange range) {
        PdfFile file = view.getPdfFile();
        if (file == null) {
            return;
        }
        // The start is inclusive and the end exclusive, so the right handle uses end - 1; both
        // step inward past line breaks.
        int leftIndex = visibleIndex(file.getPageText(range.startPage),
                range.start, 1);
        int rightIndex = visibleIndex(file.getPageText(range.endPage),
                range.end - 1, -1);

        // Tight bounds are read first so that half their height becomes the line height; the loose
        // bounds then overwrite the rectangle used for the handle.
        charBounds(view.handleLeftPos, range.startPage, leftIndex, false);
        view.lineHeightLeft = view.handleLeftPos.height() / 2f;
        charBounds(view.handleLeftPos, range.startPage, leftIndex, true);
        charBounds(view.handleRightPos, range.endPage, rightIndex, false);
        view.lineHeightRight = view.handleRightPos.height() / 2f;
        charBounds(view.handleRightPos, range.endPage, rightIndex, true);
    }

    public void rectangles(ArrayList<RectF> rectangles, int page, int start, int end) {
        rectangles.clear();
        PdfFile file = view.getPdfFile();
        if (file == null) {
            return;
        }
        long textPage = file.getTextPagePtr(page);
        // A text page value of 0 or -1 means none is available.
        if (textPage == 0L || textPage == -1L) {
            return;
        }
        String text = file.getPageText(page);
        if (text == null) {
            return;
        }
        int first = Math.max(0, Math.min(start, text.length()));
        int last = text.length();
        // A negative end selects through the end of the page text.
        if (end >= 0) {
            last = Math.max(first, Math.min(end, last));
        }
        Long nativePage = file.pdfDocument.mNativePagesPtr
                .get(file.documentPage(page));
        if (nativePage == null || last <= first) {
            return;
        }
        SizeF size = file.getPageSize(page);
        int count = file.pdfiumCore.getTextRects(nativePage, 0, 0,
                new Size((int) size.getWidth(), (int) size.getHeight()), rectangles,
                textPage, first, last - first);
        // Entries past the reported count are cut off; a negative count leaves the list as it is.
        if (count >= 0 && rectangles.size() > count) {
            rectangles.subList(count, rectangles.size()).clear();
        }
    }

    public void charBounds(RectF output, int page, int index, boolean loose) {
        // The output is emptied first, so every early return leaves an empty rectangle.
        output.setEmpty();
        PdfFile file = view.getPdfFile();
        if (file == null || index < 0) {
            return;
        }
        long textPage = file.getTextPagePtr(page);
        if (textPage == 0L || textPage == -1L) {
            return;
        }
        Long nativePage = file.pdfDocument.mNativePagesPtr
                .get(file.documentPage(page));
        if (nativePage == null) {
            return;
        }
        SizeF size = file.getPageSize(page);
        if (loose) {
            file.pdfiumCore.nativeGetMixedLooseCharPos(nativePage, 0, 0,
                    (int) size.getWidth(), (int) size.getHeight(),
                    output, textPage, index, true);
            return;
        }
        file.pdfiumCore.nativeGetCharPos(nativePage, 0, 0,
                (int) size.getWidth(), (int) size.getHeight(),
                output, textPage, index, true);
    }
}
