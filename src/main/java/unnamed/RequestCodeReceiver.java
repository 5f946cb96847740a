/*
 * A broadcast receiver base with a class-wide callback table keyed by request code; request codes
 * are numbered from 1.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.util.SparseArray;

public abstract class RequestCodeReceiver extends BroadcastReceiver {
    public static final SparseArray callbacks = new SparseArray<>();
    public static int nextRequestCode = 1;

}
