/*
 * On success, reads the event's result as the active config, maps it to rollouts, and posts a
 * notify task for the subscriber on the bundle's executor.
 */
package unnamed;

import android.util.Log;

import java.util.concurrent.Executor;

public final class RolloutsStatePublisherCallback implements SuccessCallback {
   public final SheetBundle bundle;
   public final CompletionEvent event;
   public final StateSubscriber subscriber;

   public RolloutsStatePublisherCallback(SheetBundle bundle, CompletionEvent event, StateSubscriber subscriber) {
      this.bundle = bundle;
      this.event = event;
      this.subscriber = subscriber;
   }

   @Override
   public final void onSuccess(Object result) {
      SheetBundle bundle = this.bundle;
      CompletionEvent event = this.event;
      StateSubscriber subscriber = this.subscriber;
      // The published rollouts come from the event's result, not from this argument, although the
      // argument must still cast to FetchedConfig.
      FetchedConfig config = (FetchedConfig)result;

      try {
         FetchedConfig activeConfig = (FetchedConfig)event.getResult();
         // A null active config posts nothing. A LoadException is logged, and the callback then
         // returns normally.
         if (activeConfig != null) {
            PublishedRollouts rollouts = ((RolloutsStateMapper)bundle.mapper).toRollouts(activeConfig);
            ((Executor)bundle.executor).execute(new SubscriberNotifyTask(subscriber, rollouts, (byte)0));
            return;
         }
      } catch (LoadException e) {
         Log.w("FirebaseRemoteConfig", "Exception publishing RolloutsState to subscriber. Continuing to listen for changes.", e);
      }

   }
}
