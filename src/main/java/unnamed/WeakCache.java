/*
 * Process-wide map from string keys to weak references to CallbackRegistry objects, guarded by its
 * own lock object; remove takes out a registry's entry unless it refers to another live registry.
 */
package unnamed;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public final class WeakCache {

   public static final WeakCache INSTANCE = new WeakCache();
   public final HashMap entries = new HashMap();
   public final Object lock = new Object();


   public final void remove(CallbackRegistry registry) {
      synchronized(this.lock) {
         // The key is the registry's key field as text; the cast means only KeyedRegistry
         // instances are accepted.
         String key = ((KeyedRegistry)registry).key.toString();
         Reference reference = (WeakReference)this.entries.get(key);
         CallbackRegistry current;
         if(reference != null) {
            current = (CallbackRegistry)reference.get();
         } else {
            current = null;
         }

         // only drop the entry if it is stale or belongs to this registry
         if(current == null || current == registry) {
            this.entries.remove(key);
         }
      }
   }
}
