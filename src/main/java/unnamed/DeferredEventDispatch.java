/*
 * Runnable that captures an event with its time and flag and, when run, hands them to an
 * AnalyticsLogger, so the logging can be queued and carried out later.
 */
package unnamed;

public final class DeferredEventDispatch implements Runnable {
    public final byte kind;
    public final EventRecord event;
    public final long time;
    public final boolean flag;
    public final AnalyticsLogger service;

    public DeferredEventDispatch(AnalyticsLogger service, EventRecord event, long time, boolean flag, byte type) {
        this.kind = type;
        this.event = event;
        this.time = time;
        this.flag = flag;
        this.service = service;
    }

    @Override
    public final void run() {
        long time = this.time;
        boolean flag = this.flag;
        EventRecord eventRecord = this.event;
        AnalyticsLogger target = this.service;
        // Kind 0 and every other kind take the same path: the event is prepared first, then
        // dispatched with the stored time and flag.
        switch (kind) {
            case 0:
                target.prepare(eventRecord);
                target.dispatch(eventRecord, time, flag);
                return;
            default:
                target.prepare(eventRecord);
                target.dispatch(eventRecord, time, flag);
                return;
        }
    }
}
