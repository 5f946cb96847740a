package unnamed;

import java.util.List;

/**
 * Posts each listener callback to the host's dispatcher as a task
 * carrying the session and {@link #id}.
 */
public final class EventDispatcher implements UpdateListener
{
    public final PendingPurchase host;
    public final UpdateSession session;
    public final int id;

    public EventDispatcher(PendingPurchase host, UpdateSession session, int id)
    {
        this.host = host;
        this.session = session;
        this.id = id;
    }

    public void notifyStarted(UpdateEvent event)
    {
        // The trailing byte selects the callback the task replays: 0 for started, 1 for stopped.
        host.dispatcher.dispatch(new StateChangeTask(host, session, id, event, (byte) 0));
    }

    public void notifyStopped(UpdateEvent event)
    {
        host.dispatcher.dispatch(new StateChangeTask(host, session, id, event, (byte) 1));
    }

    @Override
    public void notifyListUpdated(UpdateEvent event, List purchases)
    {
        // Every callback hands its work to the host's dispatcher as a task instead of handling it
        // here.
        host.dispatcher.dispatch(new OrientationRestorer(host, session, id, event, purchases));
    }
}
