/*
 * Runs one of three background jobs, picked by the mode byte that each constructor sets:
 * decrypting a password-protected ODF file into a cache file, rendering a text file into a PDF for
 * the print framework, or making a private copy of a legacy Word file before a repair step. The
 * generic Object fields are reused for each job and cast back to their real types in run. Results
 * leave through an executor, a main-looper Handler or the activity's UI thread. A shared
 * AtomicBoolean lets a cancelled job release its output instead of delivering it.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PushbackReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

import net.telrario.office.fc.fs.filesystem.LegacyWordSectorShiftRecovery;
import net.telrario.officereader.tasks.OdfPasswordTask;
import net.telrario.officereader.ui.activities.LegacyWordRepairRunnable;
import net.telrario.officereader.ui.activities.ViewOfficeActivity;
import net.telrario.officereader.ui.text.pdf.TextPrintAdapter;
import net.telrario.officereader.utils.OdfPasswordDecoder;

public final class OfficeTaskRunnable implements Runnable {
    /**
     * Set to 0, 1 or 2 by the three constructors, and run's default branch handles 2.
     */
    public final byte mode;
    /**
     * The field names fit mode 0 only: mode 1 keeps PrintAttributes in context and the
     * ParcelFileDescriptor in executor, and mode 2 keeps the Dialog in data and the Uri in
     * executor.
     */
    public final Object target;
    public final Object context;
    public final Object file;
    public final Object data;
    public final Object executor;
    public final AtomicBoolean cancelled;
    public final Object callback;

    /**
     * Mode 0, ODF decryption; run zeroes the password chars in array once it finishes with them.
     */
    public OfficeTaskRunnable(final WorkerThreadHolder target, final AtomicBoolean cancelled, final Context context, final DocumentLimits documentLimits, final File file, final char[] array, final ExecutorSink executor, final WeakReference callback) {
        this.mode = 0;
        this.target = target;
        this.cancelled = cancelled;
        this.context = context;
        this.file = file;
        this.data = array;
        this.executor = executor;
        this.callback = callback;
    }

    /**
     * Mode 1, text-to-PDF printing; the CancellationSignal sits in file and the requested
     * PageRange array in data.
     */
    public OfficeTaskRunnable(final TextPrintAdapter target, final PrintAttributes context, final CancellationSignal file, final PageRange[] array, final ParcelFileDescriptor executor, final AtomicBoolean cancelled, final PrintDocumentAdapter.WriteResultCallback callback) {
        this.mode = 1;
        this.target = target;
        this.context = context;
        this.file = file;
        this.data = array;
        this.executor = executor;
        this.cancelled = cancelled;
        this.callback = callback;
    }

    /**
     * Mode 2, legacy Word recovery; the source file sits in file and the second File in context.
     */
    public OfficeTaskRunnable(final android.app.Dialog data, final Uri executor, final File file, final File context, final Runnable callback, final AtomicBoolean cancelled, final ViewOfficeActivity target) {
        this.mode = 2;
        this.target = target;
        this.file = file;
        this.context = context;
        this.cancelled = cancelled;
        this.data = data;
        this.executor = executor;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                final WorkerThreadHolder target = (WorkerThreadHolder)this.target;
                final AtomicBoolean cancelled = this.cancelled;
                final Context context = (Context)this.context;
                final File file = (File)this.file;
                final char[] array = (char[])this.data;
                final ExecutorSink executor = (ExecutorSink)this.executor;
                final WeakReference weakReference = (WeakReference)this.callback;
                final Handler mainHandler = OdfPasswordTask.mainHandler;
                final boolean interrupted;
                // Stores the current thread in target.value under target's lock and notes whether
                // it was already interrupted, which decides the argument later passed to
                // target.reset.
                synchronized (target) {
                    final Thread currentThread = Thread.currentThread();
                    target.value = currentThread;
                    interrupted = currentThread.isInterrupted();
                }
                // Starts as FAILED, so an unexpected runtime exception still reaches the finally
                // block with a non-success status and the partial output file gets released.
                OdfPasswordTask.Status status = OdfPasswordTask.Status.FAILED;
                File file2 = null;
                try {
                    // Returning here still runs the finally block, so the password is wiped and
                    // target reset even when nothing was decrypted.
                    if (cancelled.get()) {
                        return;
                    }
                    file2 = OdfPasswordTask.createCacheFile(context);
                    OdfPasswordDecoder.decrypt(file, array, file2);
                    status = OdfPasswordTask.Status.SUCCESS;
                }
                catch (OdfPasswordDecoder.WrongPasswordException ex) {
                    status = OdfPasswordTask.Status.WRONG_PASSWORD;
                }
                catch (OdfPasswordDecoder.UnsupportedEncryptionException ex2) {
                    status = OdfPasswordTask.Status.UNSUPPORTED;
                }
                catch (IOException ex3) {
                    status = OdfPasswordTask.Status.FAILED;
                }
                finally {
                    // The password is always wiped and an unfinished output file released
                    Arrays.fill(array, '\0');
                    if (status != OdfPasswordTask.Status.SUCCESS) {
                        OdfPasswordTask.release(context, file2);
                    }
                    // Passes true only when the job was cancelled and the thread was not already
                    // interrupted at the start.
                    target.reset(cancelled.get() && !interrupted);
                }
                // A failed output was already released in the finally block, so it is nulled and
                // not handed on again.
                if (status != OdfPasswordTask.Status.SUCCESS) {
                    file2 = null;
                }
                // A cancel that arrives after decryption releases the finished file instead of
                // delivering it.
                if (cancelled.get()) {
                    OdfPasswordTask.release(context, file2);
                }
                else {
                    try {
                        // If the executor rejects the delivery task, the file is released so it is
                        // not left in the cache.
                        executor.execute(new ResultDeliveryRunnable(weakReference, cancelled, context, status, file2, (byte)9));
                    }
                    catch (RejectedExecutionException ex4) {
                        OdfPasswordTask.release(context, file2);
                    }
                }
                return;
            }
            case 1: {
                final TextPrintAdapter target2 = (TextPrintAdapter)this.target;
                final PrintAttributes printAttributes = (PrintAttributes)this.context;
                final CancellationSignal cancellationSignal = (CancellationSignal)this.file;
                final PageRange[] array2 = (PageRange[])this.data;
                final ParcelFileDescriptor parcelFileDescriptor = (ParcelFileDescriptor)this.executor;
                final AtomicBoolean atomicBoolean = this.cancelled;
                final PrintDocumentAdapter.WriteResultCallback writeResultCallback = (PrintDocumentAdapter.WriteResultCallback)this.callback;
                // Both the success and the failure callbacks are posted through this main-looper
                // handler, so the print callback runs on the main thread.
                final Handler handler = new Handler(android.os.Looper.getMainLooper());
                final PdfDocument pdfDocument = new PdfDocument();
                try {
                    // A pushback capacity of 2 is enough to return a whole surrogate pair when a
                    // line wraps.
                    try (final PushbackReader pushbackReader = new PushbackReader(new java.io.InputStreamReader(new java.io.FileInputStream(target2.sourceFile), target2.charsetName), 2)) {
                        // Sizes are given in mils and converted to PDF points
                        final PrintAttributes.MediaSize mediaSize = (printAttributes == null) ? null : printAttributes.getMediaSize();
                        // With no media size the page defaults to 595 by 842 points; otherwise,
                        // for example, 8500 mils times 72 divided by 1000 gives 612 points.
                        int pageWidth;
                        if (mediaSize == null) {
                            pageWidth = 595;
                        }
                        else {
                            pageWidth = Math.round(mediaSize.getWidthMils() * 72.0f / 1000.0f);
                        }
                        int pageHeight;
                        if (mediaSize == null) {
                            pageHeight = 842;
                        }
                        else {
                            pageHeight = Math.round(mediaSize.getHeightMils() * 72.0f / 1000.0f);
                        }
                        final PrintAttributes.Margins minMargins = (printAttributes == null) ? null : printAttributes.getMinMargins();
                        int leftMargin;
                        if (minMargins == null) {
                            leftMargin = 36;
                        }
                        else {
                            // Each margin is at least 18 points: 0 mils gives 18, and 500 mils
                            // gives 36.
                            leftMargin = Math.max(18, Math.round(minMargins.getLeftMils() * 72.0f / 1000.0f));
                        }
                        int rightMargin;
                        if (minMargins == null) {
                            rightMargin = 36;
                        }
                        else {
                            rightMargin = Math.max(18, Math.round(minMargins.getRightMils() * 72.0f / 1000.0f));
                        }
                        int topMargin;
                        if (minMargins == null) {
                            topMargin = 36;
                        }
                        else {
                            topMargin = Math.max(18, Math.round(minMargins.getTopMils() * 72.0f / 1000.0f));
                        }
                        int bottomMargin;
                        if (minMargins == null) {
                            bottomMargin = 36;
                        }
                        else {
                            bottomMargin = Math.max(18, Math.round(minMargins.getBottomMils() * 72.0f / 1000.0f));
                        }
                        final int textWidth = pageWidth - leftMargin - rightMargin;
                        // For example, a 612-point width with 36-point margins on both sides
                        // leaves 540 points, and any side under 30 points fails the print.
                        if (textWidth < 30 || pageHeight - topMargin - bottomMargin < 30) {
                            throw new IOException("Printable area is too small");
                        }
                        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        paint.setColor(Color.BLACK);
                        paint.setTypeface(Typeface.MONOSPACE);
                        paint.setTextSize(10.0f);
                        // Lines are spaced at 1.2 times the font spacing, and linesPerPage never
                        // drops below 1, so each page takes at least one line.
                        final float lineHeight = paint.getFontSpacing() * 1.2f;
                        final int linesPerPage = Math.max(1, (int)((pageHeight - topMargin - bottomMargin) / lineHeight));
                        // Cached one-character strings for ASCII code points save a new String for
                        // most characters read.
                        final String[] asciiStrings = new String[128];
                        for (int i = 0; i < 128; ++i) {
                            asciiStrings[i] = String.valueOf((char)i);
                        }
                        final ArrayList<PageRange> list = new ArrayList<>();
                        boolean finished = false;
                        int pageIndex = 0;
                        while (!finished) {
                            // throwIfCanceled throws OperationCanceledException, which the catch
                            // below turns into a posted failure.
                            if (cancellationSignal != null) cancellationSignal.throwIfCanceled();
                            boolean selected = false;
                            // pageIndex is zero-based like PageRange, and both ends of a range are
                            // inclusive.
                            for (final PageRange pageRange : array2) {
                                if (pageIndex >= pageRange.getStart() && pageIndex <= pageRange.getEnd()) {
                                    selected = true;
                                    break;
                                }
                            }
                            // Pages outside the requested ranges are laid out but not drawn
                            final PdfDocument.Page startPage;
                            if (selected) {
                                // PDF page numbers are one-based, so page index 0 becomes page 1.
                                startPage = pdfDocument.startPage(new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, pageIndex + 1).create());
                            }
                            else {
                                startPage = null;
                            }
                            try {
                                for (int line = 0; line < linesPerPage; ++line) {
                                    if (cancellationSignal != null) cancellationSignal.throwIfCanceled();
                                    final StringBuilder sb = new StringBuilder();
                                    float lineWidth = 0.0f;
                                    // Reads one visual line, stopping at a line break, end of
                                    // file, a width wrap or the 4096-char cap.
                                    while (true) {
                                        final int read = pushbackReader.read();
                                        if (read == -1) {
                                            finished = true;
                                            break;
                                        }
                                        // CR and CRLF each end a single line; a character after a
                                        // lone CR goes back to start the next line.
                                        if (read == 13) {
                                            final int next = pushbackReader.read();
                                            if (next != -1 && next != 10) {
                                                pushbackReader.unread(next);
                                            }
                                            break;
                                        }
                                        if (read == 10) {
                                            break;
                                        }
                                        final char c = (char)read;
                                        String string;
                                        // A high surrogate is drawn with the following low
                                        // surrogate; a lone one is drawn by itself and the
                                        // unmatched char is pushed back.
                                        if (Character.isHighSurrogate(c)) {
                                            final int next = pushbackReader.read();
                                            if (next != -1) {
                                                final char c2 = (char)next;
                                                if (Character.isLowSurrogate(c2)) {
                                                    string = new String(new char[] { c, c2 });
                                                }
                                                else {
                                                    pushbackReader.unread(next);
                                                    string = String.valueOf(c);
                                                }
                                            }
                                            else {
                                                string = String.valueOf(c);
                                            }
                                        }
                                        else if (read == 9) {
                                            // A tab is measured and drawn as four spaces.
                                            string = "    ";
                                        }
                                        else if (read < 128) {
                                            string = asciiStrings[read];
                                        }
                                        else {
                                            string = String.valueOf(c);
                                        }
                                        lineWidth += paint.measureText(string);
                                        // Wrapping needs at least one character already on the
                                        // line, so a glyph wider than textWidth still takes a line
                                        // of its own and the loop keeps moving forward.
                                        if (lineWidth > textWidth && sb.length() > 0) {
                                            // Wrap: the character goes back for the next line
                                            if (string.length() == 2 && Character.isSurrogatePair(string.charAt(0), string.charAt(1))) {
                                                // Both chars of the pair are pushed back, which uses
                                                // the reader's full capacity of 2.
                                                pushbackReader.unread(string.toCharArray());
                                            }
                                            else {
                                                // The raw char read goes back, so a wrapped tab is
                                                // expanded again on the next line.
                                                pushbackReader.unread(read);
                                            }
                                            break;
                                        }
                                        sb.append(string);
                                        // Caps a single line at 4096 chars no matter how much
                                        // width remains.
                                        if (sb.length() >= 4096) {
                                            break;
                                        }
                                    }
                                    if (startPage != null) {
                                        // ascent is negative, so topMargin minus ascent puts the
                                        // first baseline far enough down that the text's top sits
                                        // on the top margin.
                                        startPage.getCanvas().drawText(sb.toString(), leftMargin, line * lineHeight + (topMargin - paint.ascent()), paint);
                                    }
                                    if (finished) {
                                        break;
                                    }
                                }
                            }
                            finally {
                                // The page is finished even if a cancellation throws mid-page, so
                                // it is never left open when the document closes.
                                if (startPage != null) {
                                    pdfDocument.finishPage(startPage);
                                }
                            }
                            if (selected) {
                                // Adjacent drawn pages merge into one range, so pages 2, 3 and 4
                                // give [2,4] and a gap starts a new range; the result lists only
                                // pages actually drawn, which can be fewer than requested when the
                                // text runs out.
                                if (!list.isEmpty() && list.get(list.size() - 1).getEnd() + 1 == pageIndex) {
                                    final PageRange pageRange = list.remove(list.size() - 1);
                                    list.add(new PageRange(pageRange.getStart(), pageIndex));
                                }
                                else {
                                    list.add(new PageRange(pageIndex, pageIndex));
                                }
                            }
                            ++pageIndex;
                            // Peeks one char to detect end of file, so no empty trailing page is
                            // started.
                            final int read = pushbackReader.read();
                            if (read == -1) {
                                finished = true;
                            }
                            else {
                                pushbackReader.unread(read);
                            }
                        }
                        if (cancellationSignal != null) cancellationSignal.throwIfCanceled();
                        try (final OutputStream fileOutputStream = new FileOutputStream(parcelFileDescriptor.getFileDescriptor())) {
                            pdfDocument.writeTo(fileOutputStream);
                        }
                        final PageRange[] array4 = list.toArray(new PageRange[0]);
                        // The reported ranges are the ones built above, not the requested ones.
                        handler.post(new SerialTaskRunner(atomicBoolean, cancellationSignal, writeResultCallback, array4, (byte)16));
                    }
                    catch (Exception ex5) {
                        // Any failure, cancellation included, is reported through the same handler
                        // along with the exception.
                        handler.post(new SerialTaskRunner(atomicBoolean, cancellationSignal, ex5, writeResultCallback, (byte)17));
                    }
                }
                finally {
                    // Closes the PdfDocument on every path, including failures.
                    pdfDocument.close();
                }
                return;
            }
            default: {
                final ViewOfficeActivity viewOfficeActivity = (ViewOfficeActivity)this.target;
                final File file4 = (File)this.file;
                final File file5 = (File)this.context;
                final AtomicBoolean cancelled2 = this.cancelled;
                final android.app.Dialog dialog2 = (android.app.Dialog)this.data;
                final Uri uri = (Uri)this.executor;
                final Runnable runnable = (Runnable)this.callback;
                File privateCopy = null;
                try {
                    // The copy can be cancelled through the shared flag, and any IOException,
                    // RuntimeException or OutOfMemoryError leaves privateCopy null instead of
                    // ending the task.
                    privateCopy = LegacyWordSectorShiftRecovery.createPrivateCopy(file4, file5, new Cancellation(cancelled2, (byte)1));
                }
                catch (IOException | RuntimeException | OutOfMemoryError ignored) {}
                // The repair step continues on the activity's UI thread and receives privateCopy,
                // which may be null.
                viewOfficeActivity.runOnUiThread(new TaskRunnable(viewOfficeActivity, cancelled2, new LegacyWordRepairRunnable(dialog2, uri, file4, privateCopy, runnable, cancelled2, viewOfficeActivity), (byte)19));
                return;
            }
        }
    }
}
