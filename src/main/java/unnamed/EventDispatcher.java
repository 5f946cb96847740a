/*
 * Serves two roles, depending on which constructor built it. Built for a host and session, it acts
 * as a listener, and each callback becomes a task posted to the host's dispatcher, tagged with the
 * session and id. Built from a context, it forwards payloads: kind 0 relays each payload to its
 * child dispatchers in order, and kind 1 encodes the payload to bytes and schedules it on a sink
 * held in target.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Posts each listener callback to the host's dispatcher as a task
 * carrying the session and {@link #id}.
 * Built from a context instead: kind 0 fans each payload out to child dispatchers. Any other kind
 * sends it to a single sink.
 */
public final class EventDispatcher implements UpdateListener
{
    public final PendingPurchase host;
    public final UpdateSession session;
    public final int id;
    /**
     * The listener constructor always sets this to 0; the context constructor stores the kind it
     * is given.
     */
    public final byte kind;
    public final Object target;

    public EventDispatcher(PendingPurchase host, UpdateSession session, int id)
    {
        this.host = host;
        this.session = session;
        this.id = id;
        this.kind = 0;
        this.target = null;
    }

    public EventDispatcher(Context context, SdkOptions options, byte kind) {
        this.host = null;
        this.session = null;
        this.id = 0;
        this.kind = kind;
        // Any kind other than 1, including 0, builds the fan-out list holding one kind-1 child.
        switch (kind) {
            case (byte) 1:
                CloudDestination destination = CloudDestination.DEFAULT;
                TransportRegistry.init(context);
                TransportSource source = TransportRegistry.get().factoryFor(destination);
                if (CloudDestination.ENCODINGS.contains(new EncodingName("json"))) {
                    new LazyValue(new ModelTypeProvider(source, (byte) 0));
                }
                this.target = new LazyValue(new ModelTypeProvider(source, (byte) 1));
                return;
            default:
                ArrayList dispatchers = new ArrayList();
                this.target = dispatchers;
                dispatchers.add(new EventDispatcher(context, options, (byte) 1));
                return;
        }
    }

    public void notifyStarted(UpdateEvent event)
    {
        // The trailing byte, 0 here and 1 in notifyStopped, is what tells the posted tasks apart.
        host.dispatcher.dispatch(new StateChangeTask(host, session, id, event, (byte) 0));
    }

    public void notifyStopped(UpdateEvent event)
    {
        host.dispatcher.dispatch(new StateChangeTask(host, session, id, event, (byte) 1));
    }

    @Override
    public void notifyListUpdated(UpdateEvent event, List purchases)
    {
        host.dispatcher.dispatch(new OrientationRestorer(host, session, id, event, purchases));
    }

    public final void dispatch(EventPayload payload) {
        EventRecord record;
        switch (this.kind) {
            case (byte) 0:
                ArrayList dispatchers = (ArrayList) this.target;
                // Size is read once, so the loop visits the children present when it starts; an
                // empty list does nothing.
                int size = dispatchers.size();
                int i = 0;
                while (i < size) {
                    Object dispatcher = dispatchers.get(i);
                    i++;
                    ((EventDispatcher) dispatcher).dispatch(payload);
                }
                return;
            default:
                LazyValue lazyValue = (LazyValue) this.target;
                EventSink sink = (EventSink) lazyValue.get();
                // Urgent payloads are scheduled at default priority and all others at very low
                // priority; in both cases the record holds the payload's bytes.
                if (payload.urgent) {
                    record = new EventRecord(payload.toBytes(), EventPriority.DEFAULT);
                } else {
                    record = new EventRecord(payload.toBytes(), EventPriority.VERY_LOW);
                }
                sink.schedule(record, new TypeSwitch((byte) 25));
                return;
        }
    }
}
