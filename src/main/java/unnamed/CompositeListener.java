/*
 * Sends each Event to every listener in a list. The constructor seeds that list with a single
 * ContextEventListener built from the given context and options.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;

public final class CompositeListener implements EventListener2 {

    public final ArrayList listeners;

    public CompositeListener(Context context, EventOptions events) {
        ArrayList list = new ArrayList();
        this.listeners = list;
        list.add(new ContextEventListener(context, events));
    }

    @Override
    public final void onResult(Event event) {
        ArrayList listeners = this.listeners;
        int size = listeners.size();
        int i = 0;
        // The size is read once before the loop, so a listener added during dispatch is not called
        // for the current event.
        while (i < size) {
            Object value = listeners.get(i);
            i++;
            ((EventListener2) value).onResult(event);
        }
    }
}
