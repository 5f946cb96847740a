/* A small holder: a print job's context and scale mode, or a pair (a byte-order mark's length and charset name). */
package unnamed;

import android.content.Context;

public final class PrintJobHolder {
    public Context context;
    public int mode;
    public int first;
    public Object second;

    public PrintJobHolder(Context context) {
        this.context = context;
        this.mode = 2;
    }

    public PrintJobHolder(int first, Object second) {
        this.first = first;
        this.second = second;
    }
}
