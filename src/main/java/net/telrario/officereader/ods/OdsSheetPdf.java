/*
 * Exports the used range of one sheet as a multi-page A4 PDF of 595 by 842 points. create rejects
 * oversized ranges through checkSize. It then measures every row by laying out each non-empty cell
 * at the width drawPage later uses, and planPages splits those heights into vertical segments of
 * at most 718 points. Each segment is drawn once per five-column group, and the finished document
 * is written to a temporary file. Every failure reaches the caller as an ExportException whose
 * Failure names the cause, and budget checks between steps let a long export stop early.
 */
package net.telrario.officereader.ods;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import unnamed.IntPair;
import unnamed.PlatformCompat;

/** One OpenDocument sheet rendered as a paginated A4 PDF. */
public final class OdsSheetPdf {
    /** Failure cause for one sheet PDF export. */
    public enum Failure { EMPTY, LIMIT, CANCELLED, FAILED }

    /** Typed failure of a sheet PDF export. */
    public static final class ExportException extends IOException {
        /** The failure cause. */
        public final Failure failure;

        /** Creates a typed PDF export failure. */
        public ExportException(Failure failure) {
            // The message is fixed per cause, so callers should branch on the failure field rather
            // than parse the text.
            super(messageOf(failure));
            this.failure = failure;
        }

        /** Returns the fixed message for the failure. */
        private static String messageOf(Failure failure) {
            switch (failure) {
                case EMPTY: return "OpenDocument spreadsheet sheet is empty";
                case LIMIT: return "OpenDocument spreadsheet exceeds the PDF export limit";
                case CANCELLED: return "OpenDocument spreadsheet export was cancelled";
                case FAILED: return "OpenDocument spreadsheet PDF export failed";
            }
            throw new IllegalArgumentException();
        }
    }

    /** Rejects a missing range and ranges over the cell or page limits. */
    public static void checkSize(OdsDocument.UsedRange range) throws ExportException {
        if (range == null) {
            throw new ExportException(Failure.EMPTY);
        }
        // A null range means the sheet has no used cells, so it is reported as EMPTY rather than
        // LIMIT.
        int rowCount = range.rowCount();
        int columnCount = range.columnCount();
        // Page estimate: up to 39 rows and 5 columns per page.
        long pageCount = (long) ((rowCount + 38) / 39) * ((columnCount + 4) / 5);
        if ((long) rowCount * columnCount > 24000L || pageCount > 100L) {
            throw new ExportException(Failure.LIMIT);
        }
    }

    /** Renders ``sheet`` into a temporary PDF inside ``outDir``. */
    public static File create(File outDir, OdsDocument.Sheet sheet, BooleanSupplier cancelled)
            throws ExportException {
        // The budget is shared with drawPage, so time, cancellation and character counts
        // accumulate over the whole export.
        ExportBudget budget = new ExportBudget(cancelled);
        File temporary = null;
        try {
            budget.checkTimeAndCancel();
            OdsDocument.UsedRange range = sheet == null ? null : sheet.usedRange();
            checkSize(range);
            if (outDir == null || !outDir.isDirectory()) {
                throw new ExportException(Failure.FAILED);
            }
            TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(9.5f);
            paint.setColor(0xFF1B221D);

            int rows = range.rowCount();
            int[] rowHeights = new int[rows];
            for (int row = 0; row < rows; row++) {
                budget.checkTimeAndCancel();
                int sheetRow = range.firstRow + row;
                // 18 is the minimum row height that planPages accepts, so an all-empty row still
                // gets a valid height.
                int height = 18;
                for (int column = range.firstColumn; column <= range.lastColumn; column++) {
                    // Within a row, the budget is checked every sixteenth column index, which
                    // keeps wide rows responsive without a check per cell.
                    if ((column & 15) == 0) {
                        budget.checkTimeAndCancel();
                    }
                    String value = sheet.cellAt(sheetRow, column);
                    if (value.isEmpty()) {
                        continue;
                    }
                    budget.addChars(value.length());
                    // Width 91 is drawPage's column width of 99 minus 8, so the measured height
                    // matches the drawn text, and the added 8 covers its 4-point inset above and
                    // below.
                    StaticLayout layout = buildLayout(value, paint, 91);
                    height = Math.max(height, layout.getHeight() + 8);
                    // A row taller than one page body cannot be split across pages, so it fails at
                    // once.
                    if (height > 718) {
                        throw new ExportException(Failure.LIMIT);
                    }
                }
                rowHeights[row] = height;
            }

            PagePlan plan = planPages(range, rowHeights);
            PdfDocument document = new PdfDocument();
            try {
                int pageNumber = 0;
                // Pages are ordered by row segment first and then by column group, so for 2
                // segments and 12 columns the pages are numbered 1 to 6, and pages 1 to 3 hold the
                // first rows.
                for (IntPair segment : plan.pages) {
                    for (int group = 0; group < plan.columnsPerPage; group++) {
                        budget.checkTimeAndCancel();
                        int first = range.firstColumn + group * 5;
                        int last = Math.min(range.lastColumn, first + 4);
                        PdfDocument.PageInfo info = new PdfDocument.PageInfo.Builder(
                                595, 842, ++pageNumber).create();
                        PdfDocument.Page page = document.startPage(info);
                        try {
                            drawPage(page.getCanvas(), sheet, plan, segment,
                                    first, last, pageNumber, paint, budget);
                        } finally {
                            // The page is finished even if drawing throws, because the document
                            // must not be written or closed with a page still open.
                            document.finishPage(page);
                        }
                    }
                }
                budget.checkTimeAndCancel();
                // The file is created only after every page has been drawn, so an early failure
                // leaves nothing on disk.
                temporary = File.createTempFile("ods-sheet-", ".pdf", outDir);
                try (OutputStream stream = new BufferedOutputStream(new FileOutputStream(temporary))) {
                    document.writeTo(stream);
                }
            } finally {
                document.close();
            }
            budget.checkTimeAndCancel();
            // 33554432 bytes is 32 MiB, and a written PDF larger than this is reported as LIMIT.
            if (temporary.length() > 33554432L) {
                throw new ExportException(Failure.LIMIT);
            }
            if (temporary.length() <= 0L) {
                throw new ExportException(Failure.FAILED);
            }
            File result = temporary;
            // Clearing the reference stops the finally block from deleting the file being
            // returned.
            temporary = null;
            return result;
        } catch (ExportException e) {
            // ExportException is itself an IOException, so it is rethrown here first to keep it
            // from being remapped to FAILED below.
            throw e;
        } catch (IOException | RuntimeException | OutOfMemoryError e) {
            // Any other error, including running out of memory, becomes CANCELLED if the thread
            // was interrupted and FAILED otherwise.
            if (Thread.currentThread().isInterrupted()) {
                throw new ExportException(Failure.CANCELLED);
            }
            throw new ExportException(Failure.FAILED);
        } finally {
            if (temporary != null) {
                try {
                    temporary.delete();
                } catch (SecurityException ignored) {
                }
            }
        }
    }

    /** Splits rows into page-high groups and validates the page limits. */
    public static PagePlan planPages(OdsDocument.UsedRange range, int[] rowHeights)
            throws ExportException {
        // Each segment is an IntPair of the first row and the row after the last, both offsets
        // into the used range.
        checkSize(range);
        int rows = range.rowCount();
        if (rowHeights.length != rows) {
            throw new ExportException(Failure.FAILED);
        }
        ArrayList<IntPair> pages = new ArrayList<>();

        // Despite its name, this holds the number of five-column groups, which is pages per row
        // segment; for example 12 columns gives 3.
        int columnsPerPage = (range.columnCount() + 4) / 5;
        int segmentStart = 0;
        int usedHeight = 0;
        for (int row = 0; row < rows; row++) {
            int height = rowHeights[row];
            if (height < 18 || height > 718) {
                throw new ExportException(Failure.LIMIT);
            }
            // For example, heights 400, 300 and 100 fill 700 points, then the third row overflows,
            // so rows 0 to 1 close a page and row 2 starts the next one.
            if (usedHeight + height > 718) {
                pages.add(new IntPair(segmentStart, row));
                // The size plus 1 counts the segment about to start, so the 100-page limit is
                // enforced before the plan grows past it.
                if ((long) (pages.size() + 1) * columnsPerPage > 100L) {
                    throw new ExportException(Failure.LIMIT);
                }
                usedHeight = 0;
                segmentStart = row;
            }
            usedHeight += height;
        }
        // The final open segment is always added, so a range with at least one row yields at least
        // one segment.
        pages.add(new IntPair(segmentStart, rows));
        return new PagePlan(range, rowHeights, pages, columnsPerPage);
    }

    /** Draws one fixed-grid A4 page with row numbers and column labels. */
    public static void drawPage(Canvas canvas, OdsDocument.Sheet sheet, PagePlan plan,
            IntPair vertical, int firstColumn, int lastColumn, int pageNumber,
            TextPaint paint, ExportBudget budget) {
        canvas.drawColor(0xFFFFFFFF);
        final int left = 28;
        final int top = 28;
        final int headerTop = 58;
        final int headerBottom = 80;
        final int rowHeader = 44;
        final int colWidth = 99;

        // Size and colour are set again here for the 14-point bold title, and 539 is the page
        // width of 595 minus both 28-point margins.
        TextPaint small = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        small.setTextSize(9.5f);
        small.setColor(0xFF1B221D);
        small.setFakeBoldText(true);
        small.setTextSize(14f);
        // Line breaks in the sheet name are replaced by spaces so the title stays on a single
        // ellipsized line.
        CharSequence title = TextUtils.ellipsize(
                sheet.name.replace('\n', ' ').replace('\r', ' '),
                small, 539f, TextUtils.TruncateAt.END);
        StaticLayout titleLayout = buildLayout(title, small, 539);
        int saved = canvas.save();
        try {
            canvas.translate(left, top);
            titleLayout.draw(canvas);
        } finally {
            canvas.restoreToCount(saved);
        }

        int x = left + rowHeader;
        int tableWidth = (lastColumn - firstColumn + 1) * colWidth;
        Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
        line.setColor(0xFFEEF2EE);
        // The header band spans the row-number column and the table, from the header top down to
        // 80.
        canvas.drawRect(left, headerTop, left + rowHeader + tableWidth, headerBottom, line);

        small.setTextSize(9f);
        small.setFakeBoldText(false);
        small.setColor(0xFF37423C);
        int c = firstColumn;
        // The x position and the column index move together, one 99-point cell per column.
        for (int column = x; c <= lastColumn; c++, column += colWidth) {
            String label = columnName(c);
            canvas.drawText(label, column + (colWidth - small.measureText(label)) / 2f, headerBottom - 8f, small);
        }

        line.setColor(0xFFBDC6BF);
        line.setStrokeWidth(0.45f);
        canvas.drawLine(left, headerTop, left + rowHeader + tableWidth, headerTop, line);
        int y = headerBottom;
        // vertical.second is exclusive, matching the segments built by planPages.
        for (int row = vertical.first; row < vertical.second; row++) {
            budget.checkTimeAndCancel();
            int rowHeight = plan.rowHeights[row];
            int sheetRow = plan.range.firstRow + row;
            canvas.drawLine(left, y, left + rowHeader + tableWidth, y, line);
            // Row labels are one-based sheet rows, so they keep counting across pages and include
            // the range's starting offset.
            String number = Integer.toString(sheetRow + 1);
            canvas.drawText(number, left + (rowHeader - small.measureText(number)) / 2f, y + 12f, small);

            int cellLeft = x;
            for (int column = firstColumn; column <= lastColumn; column++, cellLeft += colWidth) {
                String value = sheet.cellAt(sheetRow, column);
                if (!value.isEmpty()) {
                    // Cells are laid out at the same width used for measuring, and rows advance by
                    // the planned height so text fits inside its row.
                    StaticLayout layout = buildLayout(value, paint, colWidth - 8);
                    saved = canvas.save();
                    try {
                        canvas.translate(cellLeft + 4f, y + 4f);
                        layout.draw(canvas);
                    } finally {
                        canvas.restoreToCount(saved);
                    }
                }
            }
            y += rowHeight;
        }

        canvas.drawLine(left, y, left + rowHeader + tableWidth, y, line);
        canvas.drawLine(left, headerTop, left, y, line);
        // Vertical rules start at the table's left edge and step 99 points to the right edge
        // inclusive; 5 columns give lines at 72, 171, 270, 369, 468 and 567.
        for (int column = x; column <= left + rowHeader + tableWidth; column += colWidth) {
            canvas.drawLine(column, headerTop, column, y, line);
        }

        // The total equals segments times column groups, which is the number of pages create
        // starts.
        String pageLabel = pageNumber + " / " + plan.pages.size() * plan.columnsPerPage;
        canvas.drawText(pageLabel, 595 - left - small.measureText(pageLabel), 842 - 28f, small);
    }

    /** Spreadsheet-style name (A, B, ..., AA) of a zero-based column index. */
    public static String columnName(int column) {
        StringBuilder name = new StringBuilder(3);
        // Bijective base 26 works through the decrement before each digit. 25 gives Z, and 26
        // gives value 27, which becomes A then A, so AA.
        int value = column + 1;
        while (value > 0) {
            value--;
            name.append((char) ('A' + value % 26));
            value /= 26;
        }
        return name.reverse().toString();
    }

    /** Builds a left-aligned, non-hyphenating layout of ``text`` at ``width``. */
    public static StaticLayout buildLayout(CharSequence text, TextPaint paint, int width) {
        // Padding is included in the height, which the row measurement in create relies on.
        StaticLayout.Builder builder = StaticLayout.Builder
                .obtain(text, 0, text.length(), paint, width)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NONE)
                .setIncludePad(true);
        // Line spacing from fallback fonts is configured only from API level 28 onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            PlatformCompat.setLineSpacingFromFallbacks(builder);
        }
        return builder.build();
    }
}
