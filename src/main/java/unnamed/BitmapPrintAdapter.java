/*
 * Prints one bitmap through the Android print framework. onLayout stores the attributes it is
 * given and reports a one-page photo document named after the job. onWrite then hands the bitmap,
 * the stored attributes, the mode, the output descriptor, the cancellation signal and the callback
 * to a new BitmapPrintTask and starts it. onWrite reads the attributes that onLayout stored, so it
 * relies on the framework calling layout before write.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

public final class BitmapPrintAdapter extends PrintDocumentAdapter
{
    public final Bitmap bitmap;
    public final String jobName;
    public PrintAttributes lastAttributes;
    /**
     * Narrowed from the int constructor argument, so only the low 8 bits survive: 300 becomes 44.
     */
    public final byte mode;

    public final PrintJobHolder host;
    
    public BitmapPrintAdapter(final PrintJobHolder host, final String jobName, final int mode, final Bitmap bitmap) {
        super();
        this.host = host;
        this.jobName = jobName;
        this.mode = (byte)mode;
        this.bitmap = bitmap;
    }
    
    @Override
    public final void onFinish() {
    }
    
    @Override
    public final void onLayout(final PrintAttributes lastAttributes, final PrintAttributes printAttributes, final CancellationSignal cancellationSignal, final LayoutResultCallback layoutResultCallback, final Bundle bundle) {
        // The field takes the new attributes. The parameter named lastAttributes holds the
        // previous set, and it is used only in the comparison below.
        this.lastAttributes = printAttributes;
        // Content counts as changed whenever the new attributes differ from the old ones, including
        // a first layout with no old ones.
        layoutResultCallback.onLayoutFinished(new PrintDocumentInfo.Builder(this.jobName).setContentType(PrintDocumentInfo.CONTENT_TYPE_PHOTO).setPageCount(1).build(),  !printAttributes.equals(lastAttributes));
    }
    
    @Override
    public final void onWrite(final PageRange[] array, final ParcelFileDescriptor parcelFileDescriptor, final CancellationSignal cancellationSignal, final PrintDocumentAdapter.WriteResultCallback writeResultCallback) {
        // The requested page ranges are ignored, because the document always has exactly one page.
        new BitmapPrintTask(this.host, cancellationSignal, this.lastAttributes, this.bitmap, this.lastAttributes, this.mode, parcelFileDescriptor, writeResultCallback).execute(new Void[0]);
    }
}
