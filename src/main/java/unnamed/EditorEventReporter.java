// Holds what an editor screen has reported so far: the last event, the once-only ready events, and where breadcrumbs go.
package unnamed;

import java.util.EnumSet;

public final class EditorEventReporter {
    public Object lastEvent;
    public final Object readyEvents = EnumSet.noneOf(EditorEvent.class);
    public final Object consumer;

    public EditorEventReporter(Object consumer) {
        this.consumer = consumer;
    }
}
