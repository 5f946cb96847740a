package unnamed;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

import net.telrario.officereader.ui.activities.ViewComicActivity;
import net.telrario.officereader.ui.views.ReadingScrollHandle;

/**
 * Listener whose behavior depends on kind: 0 forwards every event to a callback list, 1 refreshes
 * a PageStateObserver, 2 marks one indicator child selected, and 3 and unknown kinds work on a
 * ViewComicActivity. target must match kind or the casts throw.
 */
public final class PageChangeRelay extends PageChangeListener {
   public final byte kind;
   public final Object target;

   /**
    * Kind 0 with an empty callback list; 3 is only the initial capacity.
    */
   public PageChangeRelay() {
      this.kind = 0;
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
               // Size is read once, so callbacks appended during dispatch are not called until the
               // next event.
               final int size = callbacks.size();

               for(int index = 0; index < size; ++index) {
                  ((PageChangeListener)callbacks.get(index)).onPageScrollStateChanged(state);
               }
            } catch (ConcurrentModificationException e) {
               ErrorLog.w("Adding and removing callbacks during dispatch to callbacks is not supported", e);
            }
            break;
         case 1:
            ((PageStateObserver)this.target).refresh(false);
            break;
         case 2:
         default:
            break;
         case 3:
            final ViewComicActivity activity = (ViewComicActivity)this.target;
            // State 1 is dragging: a user drag drops any pending jump, bumps geometryRevision and
            // calls removePagerPreDraw.
            if (state == 1 && activity.pendingJumpPage != null) {
               activity.pendingJumpPage = null;
               activity.geometryRevision++;
               activity.removePagerPreDraw();
            }

            // State 0 is idle; queued geometry pages are handled in a posted runnable, after this
            // callback returns.
            if (state == 0 && !activity.pendingGeometryPages.isEmpty()) {
               activity.binding.viewPager.post(new RunnableDispatcher2((byte)3, this));
            }
      }

   }

   @Override
   public final void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
      switch (this.kind) {
         case 0:
            try {
               final ArrayList callbacks = (ArrayList)this.target;
               final int size = callbacks.size();

               for(int index = 0; index < size; ++index) {
                  ((PageChangeListener)callbacks.get(index)).onPageScrolled(position, positionOffset, positionOffsetPixels);
               }
            } catch (ConcurrentModificationException e) {
               ErrorLog.w("Adding and removing callbacks during dispatch to callbacks is not supported", e);
            }
            break;
         case 1:
         case 2:
         default:
            break;
         case 3:
            // Example: position 2 with offset 0.25 gives 2.25.
            final double fraction = (double)position + positionOffset;
            final ViewComicActivity activity = (ViewComicActivity)this.target;
            // moved stays false on the first call while pageFraction is not finite, and when the
            // fraction did not change.
            final boolean moved = Double.isFinite(activity.pageFraction) && activity.pageFraction != fraction;
            activity.pageFraction = fraction;
            if (moved && activity.canUseComicPages() && activity.readingMode == 0 && activity.pendingJumpPage == null) {
               final ReadingScrollHandle handle = activity.scrollHandle2;
               // The handle only follows the pager while it is not idle.
               if (handle != null && handle.isEnabled() && activity.binding.viewPager.getScrollState() != 0) {
                  final RecyclerView.Adapter adapter = activity.binding.viewPager.getAdapter();
                  int itemCount = 0;
                  if (adapter != null) {
                     itemCount = adapter.getItemCount();
                  }

                  // Needs two or more items, since itemCount - 1 is the divisor.
                  if (itemCount > 1) {
                     // Map the pager position onto the scroll handle, mirrored for right-to-left layouts.
                     final float progress = (float)(fraction / (itemCount - 1.0));
                     final float directed = activity.binding.viewPager.getLayoutDirection() == 1 ? 1.0F - progress : progress;
                     // Example: 5 items at fraction 2.25 give progress 0.5625; with layout
                     // direction 1 (right-to-left) that becomes 0.4375, sent as 437500 of 1000000.
                     activity.scrollHandle2.updateScroll(Math.round(directed * 1000000.0F), 1000000);
                  }
               }
            }
      }

   }

   @Override
   public final void onPageSelected(final int position) {
      switch (this.kind) {
         case 0:
            try {
               final ArrayList callbacks = (ArrayList)this.target;
               final int size = callbacks.size();

               for(int index = 0; index < size; ++index) {
                  ((PageChangeListener)callbacks.get(index)).onPageSelected(position);
               }
            } catch (ConcurrentModificationException e) {
               ErrorLog.w("Adding and removing callbacks during dispatch to callbacks is not supported", e);
            }
            break;
         case 1:
            ((PageStateObserver)this.target).refresh(false);
            break;
         case 2:
            final ViewGroup indicators = (LinearLayout)this.target;

            // Exactly one child is selected; a position past the last child selects none.
            for(int index = 0; index < indicators.getChildCount(); ++index) {
               indicators.getChildAt(index).setSelected(index == position);
            }
            break;
         default:
            // Kind 3 and any unrecognized kind end here.
            ViewComicActivity activity = (ViewComicActivity)this.target;
            // Page tracking runs only in reading mode 0, once ready, not destroyed, with a comic
            // source and no pending jump.
            if (activity.readyForInteraction && !activity.destroyed && ((ViewComicActivity)this.target).comicSource != null && ((ViewComicActivity)this.target).readingMode == 0 && ((ViewComicActivity)this.target).pendingJumpPage == null) {
               activity = (ViewComicActivity)this.target;
               final int currentItem = activity.binding.viewPager.getCurrentItem();
               int page;
               if (activity.spreadAdapter == null) {
                  page = currentItem;
               } else if (((ViewComicActivity)this.target).spreadAdapter.positionOfPage(((ViewComicActivity)this.target).currentPage) == currentItem) {
                  page = ((ViewComicActivity)this.target).currentPage;
               } else {
                  page = ((ViewComicActivity)this.target).spreadAdapter.firstPageAt(currentItem);
                  if (page < 0) {
                     page = ((ViewComicActivity)this.target).currentPage;
                  }
               }

               activity.currentPage = page;
               ((ViewComicActivity)this.target).updatePageNumberMenu();
               ((ViewComicActivity)this.target).saveReadingState();
            }
      }

   }
}
