/*
 * Prints a text document as plain monospaced lines into a PDF, paginating while it streams the
 * source rather than knowing the page count up front. onLayout only records the print attributes.
 * onWrite hands the whole job to one background thread, which measures each character, wraps long
 * lines, draws only pages in the requested ranges and writes the PDF to the destination. Results
 * return to the main thread through a Handler, and a per-write AtomicBoolean lets at most one of
 * finished, failed or cancelled reach the callback. onFinish cancels any running write, closes the
 * source and stops the thread.
 */
package com.talmelia.highlightjs;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import com.talmelia.highlightjs.utils.CodeDocument;
import com.talmelia.highlightjs.utils.SourceDecoder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.PushbackReader;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.CancellationChecks;
import unnamed.SourceDocumentCloser;

/** 將程式文件逐行直接排版輸出成 PDF。 */
final class SourcePrintAdapter extends PrintDocumentAdapter {
    private final String name;
    private final CodeDocument source;

    /**
     * A single thread runs write jobs one after another, followed by the close task queued by
     * onFinish, so the source is closed only after any write ahead of it has ended.
     */
    private final ExecutorService worker =
            Executors.newSingleThreadExecutor();
    /**
     * Callbacks are posted here so they reach the print framework on the main thread rather than
     * the worker.
     */
    private final Handler main =
            new Handler(Looper.getMainLooper());

    /**
     * Set by onLayout and read by onWrite, which copies it before submitting so the job keeps the
     * attributes it started with.
     */
    private PrintAttributes attributes;
    /**
     * Latest submitted write job; onFinish interrupts it.
     */
    private Future<?> pending;
    /**
     * Makes onFinish run its cleanup once and turns later onWrite calls into immediate
     * cancellations.
     */
    private boolean finished;

    /**
     * The document returned by retain() is the one onFinish later hands to SourceDocumentCloser.
     */
    public SourcePrintAdapter(String name, CodeDocument source) {
        this.name = name;
        this.source = source.retain();
    }

    /**
     * Called before each page, before each line and before the final write; it runs
     * SourceDecoder's own check first, then hands a cancelled signal to
     * CancellationChecks.throwCancelled.
     */
    private static void check(CancellationSignal signal)
            throws IOException {
        SourceDecoder.checkCancelled();
        if (!signal.isCanceled()) {
            return;
        }
        CancellationChecks.throwCancelled("Print cancelled");
    }

    /**
     * Page numbers are zero-based and both range ends inclusive, so PageRange.ALL_PAGES (0 to
     * Integer.MAX_VALUE) matches every page and an empty array matches none.
     */
    private static boolean includes(
            PageRange[] ranges,
            int page
    ) {
        for (var range : ranges) {
            if (page >= range.getStart()
                && page <= range.getEnd()) {
                return true;
            }
        }

        return false;
    }

    /**
     * pending.cancel(true) interrupts a running job; the close task queues behind it on the same
     * thread, and shutdown still lets that queued task run.
     */
    @Override
    public void onFinish() {
        if (!finished) {
            finished = true;
            if (pending != null) {
                pending.cancel(true);
            }
            worker.execute(new SourceDocumentCloser(source));
            worker.shutdown();
            super.onFinish();
        }
    }

    @Override
    public void onLayout(
            PrintAttributes oldAttributes,
            PrintAttributes newAttributes,
            CancellationSignal signal,
            LayoutResultCallback callback,
            Bundle extras
    ) {
        // Stored even when the layout is cancelled, so a later write uses the newest attributes.
        attributes = newAttributes;

        if (signal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }

        // The page count stays unknown because pages exist only once onWrite has streamed the
        // text; the changed flag is true whenever the attributes differ, including a null
        // oldAttributes, which equals never matches.
        callback.onLayoutFinished(
                new PrintDocumentInfo.Builder(name)
                        .setContentType(
                                PrintDocumentInfo.CONTENT_TYPE_DOCUMENT
                        )
                        .setPageCount(
                                PrintDocumentInfo.PAGE_COUNT_UNKNOWN
                        )
                        .build(),
                !newAttributes.equals(oldAttributes)
        );
    }

    @Override
    public void onWrite(
            PageRange[] ranges,
            ParcelFileDescriptor destination,
            CancellationSignal signal,
            WriteResultCallback callback
    ) {
        // After onFinish the worker is shut down, so no job is submitted and the framework is told
        // the write was cancelled.
        if (finished) {
            callback.onWriteCancelled();
            return;
        }

        // Captured into a local so the job doesn't read the field while onLayout may replace it on
        // the main thread.
        var mediaAttributes = attributes;
        // Shared by the job's two result posts and by the cancel listener; whichever main-thread
        // post flips it first is the only one that calls the callback.
        var delivered = new AtomicBoolean();
        var future = pending =
                worker.submit(() -> {
                    var document =
                            new PdfDocument();

                    try {
                        // The pushback buffer holds two chars because a whole surrogate pair may
                        // have to be pushed back when it doesn't fit on the line.
                        try (
                                var reader =
                                        new PushbackReader(
                                                source.openReader(),
                                                2
                                        )
                        ) {
                            var media =
                                    mediaAttributes == null
                                    ? null
                                    : mediaAttributes.getMediaSize();
                            // Media sizes are in mils (thousandths of an inch) and PDF units are
                            // points (1/72 inch), so a width of 8500 mils gives Math.round(8500 ×
                            // 72 / 1000) = 612 points; 595 by 842 is used when no media size is
                            // set.
                            var pageWidth =
                                    media == null
                                    ? 595
                                    : Math.round(
                                            media.getWidthMils()
                                            * 72f
                                            / 1000f
                                    );
                            var pageHeight =
                                    media == null
                                    ? 842
                                    : Math.round(
                                            media.getHeightMils()
                                            * 72f
                                            / 1000f
                                    );
                            var margins =
                                    mediaAttributes == null
                                    ? null
                                    : mediaAttributes
                                            .getMinMargins();
                            // Each margin falls back to 36 points when no minimum margins are
                            // given and is otherwise never below 18: 0 mils rounds to 0 and is
                            // raised to 18, while 500 mils gives 36.
                            var left =
                                    margins == null
                                    ? 36
                                    : Math.max(
                                            18,
                                            Math.round(
                                                    margins.getLeftMils()
                                                    * 72f
                                                    / 1000f
                                            )
                                    );
                            var right =
                                    margins == null
                                    ? 36
                                    : Math.max(
                                            18,
                                            Math.round(
                                                    margins.getRightMils()
                                                    * 72f
                                                    / 1000f
                                            )
                                    );
                            var top =
                                    margins == null
                                    ? 36
                                    : Math.max(
                                            18,
                                            Math.round(
                                                    margins.getTopMils()
                                                    * 72f
                                                    / 1000f
                                            )
                                    );
                            var bottom =
                                    margins == null
                                    ? 36
                                    : Math.max(
                                            18,
                                            Math.round(
                                                    margins.getBottomMils()
                                                    * 72f
                                                    / 1000f
                                            )
                                    );
                            // Example: a 612 by 792 page with 36-point margins leaves 540 by 720
                            // points for text.
                            var contentWidth =
                                    pageWidth
                                    - left
                                    - right;
                            var contentHeight =
                                    pageHeight
                                    - top
                                    - bottom;

                            // This is not an InterruptedIOException, so it reaches the callback as
                            // onWriteFailed with this message.
                            if (contentWidth < 30 || contentHeight < 30) {
                                throw new IOException(
                                        "Printable area is too small"
                                );
                            }

                            var textPaint =
                                    new Paint(
                                            Paint.ANTI_ALIAS_FLAG
                                    );
                            textPaint.setColor(Color.BLACK);
                            textPaint.setTypeface(Typeface.MONOSPACE);
                            textPaint.setTextSize(10f);
                            // One line step is the font's recommended spacing plus 20 percent; if
                            // that spacing were 12 points, a 720-point area would hold (int) (720
                            // / 14.4) = 50 lines, and at least one line is used even when the area
                            // is shorter than a step.
                            var lineHeight =
                                    textPaint.getFontSpacing()
                                    * 1.2f;
                            var linesPerPage =
                                    Math.max(
                                            1,
                                            (int) (contentHeight / lineHeight)
                                    );

                            // Shared strings for the 128 ASCII codes, so the per-character loop
                            // doesn't allocate a new String for plain ASCII text.
                            var characters =
                                    new String[128];
                            for (var index = 0; index < 128; index++) {
                                characters[index] =
                                        String.valueOf((char) index);
                            }

                            // Collects the pages actually drawn, merged into consecutive runs;
                            // this is what onWriteFinished reports.
                            var printedRanges =
                                    new ArrayList<PageRange>();
                            var pageIndex = 0;
                            var eof = false;

                            while (!eof) {
                                check(signal);

                                var output =
                                        includes(ranges, pageIndex);
                                // Every page is laid out, requested or not: pages outside the
                                // ranges get no PDF page, but their lines are still read and
                                // measured so later page numbers match the text. The PDF page
                                // number is the zero-based index plus one.
                                var page =
                                        output
                                        ? document.startPage(
                                                new PdfDocument.PageInfo.Builder(
                                                        pageWidth,
                                                        pageHeight,
                                                        pageIndex + 1
                                                ).create()
                                        )
                                        : null;

                                try {
                                    for (
                                            var line = 0;
                                            line < linesPerPage && !eof;
                                            line++
                                    ) {
                                        check(signal);

                                        var text =
                                                new StringBuilder();
                                        var width = 0f;

                                        // Reads one visual line, which ends at end of input, at a
                                        // line break, when the next character would overflow the
                                        // width, or at 4096 chars.
                                        while (true) {
                                            var value =
                                                    reader.read();

                                            if (value == -1) {
                                                eof = true;
                                                break;
                                            }

                                            // CR, LF and CRLF each end one line: after a CR the
                                            // next char is read and pushed back unless it is the
                                            // LF of the same break.
                                            if (value == '\r') {
                                                var next =
                                                        reader.read();

                                                if (next != -1
                                                    && next != '\n') {
                                                    reader.unread(next);
                                                }
                                                break;
                                            }

                                            if (value == '\n') {
                                                break;
                                            }

                                            String character;

                                            // A high surrogate followed by a low one is measured
                                            // and drawn as one code point; an unpaired high
                                            // surrogate stands alone, and the char after it is
                                            // pushed back for the next iteration.
                                            if (Character.isHighSurrogate((char) value)) {
                                                var next =
                                                        reader.read();

                                                if (
                                                        next != -1
                                                        && Character.isLowSurrogate((char) next)
                                                ) {
                                                    character =
                                                            new String(
                                                                    new char[] {
                                                                            (char) value,
                                                                            (char) next
                                                                    }
                                                            );
                                                } else {
                                                    character =
                                                            String.valueOf((char) value);

                                                    if (next != -1) {
                                                        reader.unread(next);
                                                    }
                                                }
                                            } else if (value == '\t') {
                                                // Tabs become four spaces at any column and are not
                                                // aligned to tab stops.
                                                character = "    ";
                                            } else if (value < 128) {
                                                character =
                                                        characters[value];
                                            } else {
                                                character =
                                                        String.valueOf((char) value);
                                            }

                                            var advance =
                                                    textPaint.measureText(
                                                            character
                                                    );

                                            // A character that would overflow is pushed back to
                                            // start the next line, but only when the line already
                                            // holds something; otherwise a glyph wider than the
                                            // whole line is placed anyway so the loop can't stall
                                            // on it.
                                            if (
                                                    width + advance > contentWidth
                                                    && text.length() > 0
                                            ) {
                                                if (
                                                        character.length() == 2
                                                        && Character.isSurrogatePair(
                                                                character.charAt(0),
                                                                character.charAt(1)
                                                        )
                                                ) {
                                                    reader.unread(
                                                            character.toCharArray()
                                                    );
                                                } else {
                                                    // For a tab this pushes back the single tab char,
                                                    // not its four spaces.
                                                    reader.unread(value);
                                                }
                                                break;
                                            }

                                            text.append(character);
                                            width += advance;

                                            // Caps the line length in chars even if the width test
                                            // never triggers.
                                            if (text.length() >= 4096) {
                                                break;
                                            }
                                        }

                                        if (page != null) {
                                            // ascent() is negative, so top - ascent places the
                                            // first baseline one ascent below the top margin; each
                                            // later line sits another lineHeight lower.
                                            page.getCanvas()
                                                    .drawText(
                                                            text.toString(),
                                                            left,
                                                            top
                                                            - textPaint.ascent()
                                                            + line * lineHeight,
                                                            textPaint
                                                    );
                                        }
                                    }
                                } finally {
                                    // The page is finished even when a check throws, so it isn't
                                    // left open when the document is closed.
                                    if (page != null) {
                                        document.finishPage(page);
                                    }
                                }

                                if (output) {
                                    // Example: with ranges 0–1 and 3–3, page 0 adds [0,0], page 1
                                    // extends it to [0,1] and page 3 starts [3,3]; requested pages
                                    // past the end of the text never appear.
                                    if (
                                            !printedRanges.isEmpty()
                                            && printedRanges.get(
                                                    printedRanges.size() - 1
                                            ).getEnd() + 1 == pageIndex
                                    ) {
                                        var range =
                                                printedRanges.remove(
                                                        printedRanges.size() - 1
                                                );
                                        printedRanges.add(
                                                new PageRange(
                                                        range.getStart(),
                                                        pageIndex
                                                )
                                        );
                                    } else {
                                        printedRanges.add(
                                                new PageRange(
                                                        pageIndex,
                                                        pageIndex
                                                )
                                        );
                                    }
                                }

                                pageIndex++;
                                // Peeks one char after a full page so text ending exactly on a
                                // page boundary doesn't produce an extra empty page; an empty
                                // source still yields one page holding a single blank line.
                                var lookAhead = reader.read();
                                if (lookAhead == -1) {
                                    eof = true;
                                } else {
                                    reader.unread(lookAhead);
                                }
                            }

                            // A last check so a cancellation during layout of the final page stops
                            // before anything is written.
                            check(signal);

                            try (
                                    var output =
                                            new FileOutputStream(
                                                    destination.getFileDescriptor()
                                            )
                            ) {
                                document.writeTo(output);
                            }

                            var result =
                                    printedRanges.toArray(
                                            new PageRange[0]
                                    );

                            // Even on success, a signal cancelled in the meantime is reported as
                            // cancelled.
                            main.post(() -> {
                                if (
                                        !delivered.compareAndSet(
                                                false,
                                                true
                                        )
                                ) {
                                    return;
                                }

                                if (signal.isCanceled()) {
                                    callback.onWriteCancelled();
                                } else {
                                    callback.onWriteFinished(result);
                                }
                            });
                        }

                    } catch (
                            Exception error
                    ) {
                        // Posted from the worker like the success result, so the callback still
                        // runs on the main thread.
                        main.post(() -> {
                            if (
                                    !delivered.compareAndSet(
                                            false,
                                            true
                                    )
                            ) {
                                return;
                            }

                            // An InterruptedIOException counts as cancelled, like a cancelled
                            // signal; any other exception, such as the too-small area, fails with
                            // its message.
                            if (
                                    signal.isCanceled()
                                    || error instanceof InterruptedIOException
                            ) {
                                callback.onWriteCancelled();
                            } else {
                                callback.onWriteFailed(
                                        error.getMessage()
                                );
                            }
                        });
                    } finally {
                        // Closed on every path, after the page-level finally has finished any open
                        // page.
                        document.close();
                    }
                });

        // Registered after submit so the listener can reach this job's future; cancel(true)
        // interrupts the worker if the job is running, and the posted cancellation wins only if no
        // result was delivered first.
        signal.setOnCancelListener(() -> {
            future.cancel(true);
            main.post(() -> {
                if (
                        delivered.compareAndSet(
                                false,
                                true
                        )
                ) {
                    callback.onWriteCancelled();
                }
            });
        });
    }
}
