/* Once the cached config is read, hands it to a rollouts subscriber on the handler's executor. */
package unnamed;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public final class SubscriberAttachListener implements OnSuccessListener<Object> {
    public final RolloutsSubscriptionHandler handler;
    public final Task task;
    public final RolloutsSubscriber subscriber;

    public SubscriberAttachListener(RolloutsSubscriptionHandler handler, Task task, RolloutsSubscriber subscriber) {
        this.handler = handler;
        this.task = task;
        this.subscriber = subscriber;
    }

    @Override
    public void onSuccess(Object config) {
        // No cached config yet: the subscriber hears of the rollouts when a config is activated.
        if (config != null) {
            handler.executor.execute(() -> subscriber.onRolloutsStateChanged(config));
        }
    }
}
