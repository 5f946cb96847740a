/*
 * A mutable record of one request: time, label, size, status and payload.
 */
package unnamed;

public final class RequestRecord {
   public long timestamp;
   public String label;
   public int size;
   public int status;
   public RecordBody payload;
}
