// PageChangeRelay's kinds 1 and 3 (a page state observer, old ViewComicActivity pager members), one method per callback; no constructor reaches them, kept out of the build
package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import net.telrario.officereader.ui.activities.ViewComicActivity;
import net.telrario.officereader.ui.views.ReadingScrollHandle;

final class PageChangeRelayDeadKinds {
   public byte kind;
   public Object target;

   public final void onPageScrollStateChanged(final int state) {
      switch (this.kind) {
         case 1:
            ((PageStateObserver)this.target).refresh(false);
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

   public final void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
      switch (this.kind) {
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
                     final float directed = activity.binding.viewPager.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? 1.0F - progress : progress;
                     // Example: 5 items at fraction 2.25 give progress 0.5625; with layout
                     // direction 1 (right-to-left) that becomes 0.4375, sent as 437500 of 1000000.
                     activity.scrollHandle2.updateScroll(Math.round(directed * 1000000.0F), 1000000);
                  }
               }
            }
      }
   }

   public final void onPageSelected(final int position) {
      switch (this.kind) {
         case 1:
            ((PageStateObserver)this.target).refresh(false);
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
