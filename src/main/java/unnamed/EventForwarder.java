/*
 * Adapts an EventLogger2 to the AnalyticsListener interface by passing each event unchanged to its
 * logEvent.
 */
package unnamed;

import android.os.Bundle;

public final class EventForwarder extends AnalyticsListener {
   public final EventLogger2 listener;

   public EventForwarder(EventLogger2 listener) {
      this.listener = listener;
   }

   @Override
   public final int listenerId() {
      // The id is the logger's identity hash, so two forwarders around the same logger report the
      // same id.
      return System.identityHashCode(this.listener);
   }

   @Override
   public final void onEvent(String origin, String name, Bundle params, long timestamp) {
      this.listener.logEvent(origin, name, params, timestamp);
   }
}
