/*
 * ViewPager2 page-change callback whose behaviour depends on a kind byte set at construction. Kind
 * 0, which the no-arg constructor makes, holds a list of other callbacks and forwards each
 * scroll-state, scroll and selection event to them in list order. If the list changes during
 * dispatch, the exception is logged as a warning instead of propagating. Kind 2 holds a
 * LinearLayout of indicators and, on page selection, marks only the child at the selected position
 * as selected. Other kinds ignore all events.
 */
package unnamed;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

import net.telrario.officereader.ui.activities.ViewComicActivity;
import net.telrario.officereader.ui.views.ReadingScrollHandle;

public final class PageChangeRelay extends OnPageChangeCallback {
   public final byte kind;
   /**
    * Holds the callback list for kind 0 and the indicator layout for kind 2; only the casts at
    * dispatch check which one it is.
    */
   public final Object target;

   public PageChangeRelay() {
      this.kind = 0;
      // Starts empty with an initial capacity of three.
      this.target = new ArrayList<>(3);
   }

   public PageChangeRelay(final byte kind, final Object target) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final void onPageScrollStateChanged(final int state) {
      switch (this.kind) {
         case 0:
            try {
               final ArrayList callbacks = (ArrayList)this.target;
               // The size is read once. If a callback is removed during the loop, get runs past
               // the end and throws IndexOutOfBoundsException, caught below. Callbacks added
               // during the loop sit past the saved size and miss this event.
               final int size = callbacks.size();

               for(int index = 0; index < size; ++index) {
                  ((OnPageChangeCallback)callbacks.get(index)).onPageScrollStateChanged(state);
               }
            } catch (ConcurrentModificationException | IndexOutOfBoundsException e) {
               // Once caught, the loop has stopped, so the remaining callbacks miss this event,
               // but the exception does not reach the pager.
               ErrorLog.warn("Adding and removing callbacks during dispatch to callbacks is not supported", e);
            }
            break;
         case 2:
         default:
            break;
      }

   }

   @Override
   public final void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
      switch (this.kind) {
         case 0:
            try {
               final ArrayList callbacks = (ArrayList)this.target;
               final int size = callbacks.size();

               // Same dispatch rules as for scroll-state events.
               for(int index = 0; index < size; ++index) {
                  ((OnPageChangeCallback)callbacks.get(index)).onPageScrolled(position, positionOffset, positionOffsetPixels);
               }
            } catch (ConcurrentModificationException | IndexOutOfBoundsException e) {
               ErrorLog.warn("Adding and removing callbacks during dispatch to callbacks is not supported", e);
            }
            break;
         case 1:
         case 2:
         default:
            break;
      }

   }

   @Override
   public final void onPageSelected(final int position) {
      switch (this.kind) {
         case 0:
            try {
               final ArrayList callbacks = (ArrayList)this.target;
               final int size = callbacks.size();

               // Same dispatch rules as for scroll-state events.
               for(int index = 0; index < size; ++index) {
                  ((OnPageChangeCallback)callbacks.get(index)).onPageSelected(position);
               }
            } catch (ConcurrentModificationException | IndexOutOfBoundsException e) {
               ErrorLog.warn("Adding and removing callbacks during dispatch to callbacks is not supported", e);
            }
            break;
         case 2:
            final ViewGroup indicators = (LinearLayout)this.target;

            // Worked: with four dots and position 2, children 0, 1 and 3 are deselected and child
            // 2 is selected; a position past the last child deselects them all.
            for(int index = 0; index < indicators.getChildCount(); ++index) {
               indicators.getChildAt(index).setSelected(index == position);
            }
            break;
      }

   }
}
