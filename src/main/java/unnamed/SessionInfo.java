/*
 * Serializable session record holding keyed values, a list of keys, metadata and pending entries.
 * Each new instance gets a random UUID as its first metadata entry.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public final class SessionInfo implements Serializable {
   private static final long serialVersionUID = -2437262888962149444L;
   public HashMap valuesByKey = new HashMap();
   public ArrayList keys = new ArrayList();
   public ArrayList metadata = new ArrayList();
   public ArrayList pending = new ArrayList();

   public SessionInfo() {
      super();
      this.metadata.add(new MetadataEntry("UUID", UUID.randomUUID().toString()));
   }
}
