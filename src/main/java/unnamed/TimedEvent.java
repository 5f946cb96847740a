/*
 * Concrete TimedEventBase; the constructor passes start, end, label and source on unchanged.
 */
package unnamed;

public final class TimedEvent extends TimedEventBase {

   public TimedEvent(long start, long end, String label, EventSource source) {
      super(start, end, label, source);
   }
}
