/*
 * Looks up views first in the wrapped source and, when that source has no view, in the fragment's
 * dialog; lookups return null when neither is available.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

public final class FragmentViewFinder extends FinderBase {
   public final DialogHostFragment fragment;
   public final FinderSource source;

   public FragmentViewFinder(DialogHostFragment fragment, FinderSource source) {
      this.fragment = fragment;
      this.source = source;
   }

   @Override
   public final View findViewById(int id) {
      FinderSource source = this.source;
      View view;
      if (source.hasView()) {
         view = source.findViewById(id);
      } else {
         // Fall back to the fragment's dialog
         Dialog dialog = this.fragment.dialog;
         if (dialog != null) {
            view = dialog.findViewById(id);
         } else {
            view = null;
         }
      }

      return view;
   }

   @Override
   public final boolean hasView() {
      // Becomes true as soon as the fragment's dialogCreated flag is set, even while the source
      // still has no view.
      return this.source.hasView() || this.fragment.dialogCreated;
   }
}
