/* Runs a print adapter straight into a PDF file (layout, then write of all pages) instead of through the system print dialog. */
package unnamed;

import android.app.Activity;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.File;
import java.io.IOException;

/**
 * Drives a PrintDocumentAdapter by hand. print calls onStart and onLayout, and a finished layout
 * continues into write, which opens the target file and calls onWrite for all pages. Each outcome
 * after that calls adapter.onFinish and then exactly one callback method: success with the path,
 * failure, or cancellation. Layout and write share one CancellationSignal.
 */
public final class PdfPrinter {
    public final Activity activity;
    public final PrintAttributes attributes;
    public final CancellationSignal cancellation = new CancellationSignal();

    public PdfPrinter(Activity activity, PrintAttributes attributes) {
        this.activity = activity;
        this.attributes = attributes;
    }

    public final void print(PrintDocumentAdapter adapter, String targetPath, PrintResultCallback callback) {
        adapter.onStart();
        // Old attributes are passed as null, so the adapter sees a first layout. The extras bundle
        // is null as well.
        adapter.onLayout(null, attributes, cancellation, new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                // The layout info and the changed flag are not checked, so any finished layout
                // goes on to writing.
                write(adapter, targetPath, callback);
            }

            @Override
            public void onLayoutFailed(CharSequence error) {
                adapter.onFinish();
                callback.onFailure(error);
            }

            @Override
            public void onLayoutCancelled() {
                adapter.onFinish();
                callback.onCancelled();
            }
        }, null);
    }

    public final void write(PrintDocumentAdapter adapter, String targetPath, PrintResultCallback callback) {
        File target = new File(targetPath);
        ParcelFileDescriptor descriptor;
        try {
            File parent = target.getParentFile();
            // Creates missing parent folders. A folder that can't be made takes the same failure
            // path as a failed open.
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) throw new IOException("No folder for " + targetPath);
            // MODE_TRUNCATE empties any older file at this path before the adapter writes into it.
            descriptor = ParcelFileDescriptor.open(target, ParcelFileDescriptor.MODE_CREATE
                    | ParcelFileDescriptor.MODE_TRUNCATE | ParcelFileDescriptor.MODE_READ_WRITE);
        } catch (IOException | RuntimeException e) {
            adapter.onFinish();
            // The failure reason is null because the caught exception is not passed on.
            callback.onFailure(null);
            return;
        }
        adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, descriptor, cancellation, new PrintDocumentAdapter.WriteResultCallback() {
            @Override
            public void onWriteFinished(PageRange[] pages) {
                // Success needs both a clean close and a non-empty file. An empty or unclosed
                // result is deleted and reported as a failure.
                boolean closed = close(descriptor);
                adapter.onFinish();
                if (closed && target.length() > 0) callback.onSuccess(targetPath);
                else {
                    target.delete();
                    callback.onFailure(null);
                }
            }

            @Override
            public void onWriteFailed(CharSequence error) {
                // The descriptor is closed before the partial file is deleted, and onFinish comes
                // before the callback.
                close(descriptor);
                target.delete();
                adapter.onFinish();
                callback.onFailure(error);
            }

            @Override
            public void onWriteCancelled() {
                close(descriptor);
                target.delete();
                adapter.onFinish();
                callback.onCancelled();
            }
        });
    }

    /**
     * Gives false when close throws, which write treats as failed output.
     */
    public static boolean close(ParcelFileDescriptor descriptor) {
        try {
            descriptor.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
