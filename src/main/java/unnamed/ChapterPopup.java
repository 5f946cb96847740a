/* Popup list of a book's chapters; picking one hands its index to the listener once and closes the popup. */
package unnamed;

import android.view.View;
import android.widget.PopupWindow;

import java.lang.ref.WeakReference;
import java.util.function.IntConsumer;

public class ChapterPopup extends PopupWindow {
    public final WeakReference hostRef;
    public final IntConsumer listener;
    public boolean handled;
    public boolean dismissed;

    public ChapterPopup(HostActivity host, View content, IntConsumer listener) {
        super(content, -2, -2, true);
        this.hostRef = new WeakReference(host);
        this.listener = listener;
    }

    @Override
    public void dismiss() {
        dismissed = true;
        super.dismiss();
    }
}
