/*
 * Keeps saved state for handles the owner creates lazily: it restores from the registry once, then
 * on save writes each handle's state back.
 */
package unnamed;

import android.os.Bundle;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;

public final class SavedStateHolder implements SavedStateProvider {
   public boolean restored;
   public Bundle restoredState;
   public final SavedStateRegistry registry;
   public final LazyValue handles;

   public SavedStateHolder(SavedStateRegistry registry, StoreOwner owner) {
      this.registry = registry;
      ProviderFactory factory = new ProviderFactory((byte)9, owner);
      this.handles = new LazyValue(factory);
   }

   public final void restoreState() {
      if (!this.restored) {
         // The restored flag lets this consume run at most once until saveState clears it.
         Bundle consumed = this.registry.consumeState("androidx.lifecycle.internal.SavedStateHandlesProvider");
         Bundle state = BundleUtils.bundleOf(Arrays.copyOf(new KeyValue[0], 0));
         Bundle previous = this.restoredState;
         if (previous != null) {
            state.putAll(previous);
         }

         if (consumed != null) {
            // Consumed entries go in last, so on a shared key they replace the earlier restored
            // ones.
            state.putAll(consumed);
         }

         this.restoredState = state;
         this.restored = true;
         // Reading the lazy value makes the handles exist once state has been restored.
         SavedStateHandles value = (SavedStateHandles)this.handles.getValue();
      }
   }

   @Override
   public final Bundle saveState() {
      Bundle state = BundleUtils.bundleOf(Arrays.copyOf(new KeyValue[0], 0));
      Bundle previous = this.restoredState;
      if (previous != null) {
         state.putAll(previous);
      }

      for (Map.Entry entry : (Set<Map.Entry>)((SavedStateHandles)this.handles.getValue()).handles.entrySet()) {
         String key = (String)entry.getKey();
         Bundle saved = ((BundleSaver)((SavedStateEntry)entry.getValue()).handle.provider).saveState();
         // Empty bundles are skipped, so a handle with nothing to save adds no key and any earlier
         // restored entry under that key stays.
         if (!saved.isEmpty()) {
            state.putBundle(key, saved);
         }
      }

      this.restored = false;
      return state;
   }
}
