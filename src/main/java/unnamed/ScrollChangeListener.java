/*
 * Routes scroll events from viewer web views to the viewer that owns them. A listener is built
 * either with an activity, where the byte id picks the viewer type, or with a host object, where
 * the id follows the kinds listed at the host field. onScrollChange sends host-built listeners to
 * onHostScroll and otherwise switches on the id itself. Each branch casts to one concrete type, so
 * the id must match the object passed in. Most branches record a clamped scroll position and move
 * the reading chrome by the vertical delta.
 */
package unnamed;

import android.view.View;

import net.telrario.common.views.NestedScrollWebView;
import net.telrario.officereader.ui.activities.BaseViewerActivity;
import net.telrario.officereader.ui.activities.StableReadingChrome;
import net.telrario.officereader.ui.activities.ViewCodeActivity;
import net.telrario.officereader.ui.activities.ViewDjvuActivity;
import net.telrario.officereader.ui.activities.ViewEmailEmlActivity;
import net.telrario.officereader.ui.activities.ViewEmailMsgActivity;
import net.telrario.officereader.ui.activities.ViewFb2Activity;
import net.telrario.officereader.ui.activities.ViewHwpActivity;
import net.telrario.officereader.ui.activities.ViewIpynbActivity;
import net.telrario.officereader.ui.activities.ViewMarkDownActivity;
import net.telrario.officereader.ui.activities.ViewMhtmlActivity;
import net.telrario.officereader.ui.activities.ViewOdfActivity;
import net.telrario.officereader.ui.activities.ViewPgnActivity;
import net.telrario.officereader.ui.activities.ViewRtfActivity;
import net.telrario.officereader.ui.activities.ViewTextActivity;
import net.telrario.officereader.ui.activities.ViewUdfActivity;
import net.telrario.officereader.ui.tablet.TabletMarkdownPreviewRenderer;
import net.telrario.officereader.ui.views.ReadingScrollHandle;

public final class ScrollChangeListener implements View.OnScrollChangeListener {
   public final byte id;
   public final BaseViewerActivity activity;

   /**
    * In the activity form the ids are 0 DjVu, 1 FB2, 2 ipynb, 3 ODF, 4 PGN, 5 RTF, and any other
    * value means plain text.
    */
   public ScrollChangeListener(BaseViewerActivity activity, byte id) {
      this.id = id;
      this.activity = activity;
      this.host = null;
   }

   // Kind first: 0 tablet Markdown preview, 1 code, 2 EML, 3 MSG, 4 HWP, 6 Markdown, 7 MHTML, 8 UDF viewer.
   public final Object host;

   public ScrollChangeListener(byte id, Object host) {
      this.id = id;
      this.activity = null;
      this.host = host;
   }

   // The reading chrome follows vertical scrolling; positions are kept once the content is ready.
   public final void onHostScroll(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
      StableReadingChrome chrome = null;
      // For the chrome-only kinds, the branch just picks the chrome, and the shared call at the
      // end applies the delta.
      switch (this.id) {
         case 0: {
            TabletMarkdownPreviewRenderer renderer = (TabletMarkdownPreviewRenderer) this.host;
            // Saving is skipped until the content is loaded and while a restore runs, so a restore
            // does not overwrite its target position; negative overscroll values clamp to 0.
            if (renderer.loaded && !renderer.restoring) renderer.savedScrollY = Math.max(0, scrollY);
            return;
         }
         case 1:
            chrome = ((ViewCodeActivity) this.host).readingChrome;
            break;
         case 2:
            chrome = ((ViewEmailEmlActivity) this.host).readingChrome;
            break;
         case 3:
            chrome = ((ViewEmailMsgActivity) this.host).readingChrome;
            break;
         case 4: {
            ViewHwpActivity hwp = (ViewHwpActivity) this.host;
            if (hwp.documentReady) {
               hwp.readingScrollY = Math.max(0, scrollY);
               // The scroll handle moves only when the vertical position actually changed.
               if (scrollY != oldScrollY && hwp.readingScrollHandle != null) hwp.readingScrollHandle.updateWebViewScroll();
            }
            return;
         }
         case 6:
            chrome = ((ViewMarkDownActivity) this.host).readingChrome;
            break;
         case 7: {
            ViewMhtmlActivity mhtml = (ViewMhtmlActivity) this.host;
            // While scrolling is suppressed the chrome stays null, so the chrome is not updated.
            if (!mhtml.scrollSuppressed) chrome = mhtml.readingChrome;
            break;
         }
         default: {
            // Any other id lands here as the UDF viewer; both axes are saved, but only once the
            // content is ready.
            ViewUdfActivity udf = (ViewUdfActivity) this.host;
            if (udf.contentReady) {
               udf.savedScrollX = Math.max(0, scrollX);
               udf.savedScrollY = Math.max(0, scrollY);
            }
            chrome = udf.readingChrome;
         }
      }
      // Example: scrollY 300 after 280 passes +20, and scrolling up gives a negative delta.
      if (chrome != null) chrome.onScroll(scrollY - oldScrollY);
   }

   @Override
   public final void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
      // A non-null host means the second constructor was used, and its ids have their own meaning.
      if (this.host != null) {
         onHostScroll(scrollX, scrollY, oldScrollX, oldScrollY);
         return;
      }
      switch (this.id) {
         case 0: {
            ViewDjvuActivity djvuActivity = (ViewDjvuActivity) this.activity;
            if (djvuActivity.viewerReady) {
               // Stored as it comes, unlike the branches that clamp at 0.
               djvuActivity.lastScrollY = scrollY;
               if (scrollY != oldScrollY) {
                  djvuActivity.djvuScrollHandle.updateWebViewScroll();
               }
            }
            return;
         }
         case 1: {
            ViewFb2Activity fb2Activity = (ViewFb2Activity) this.activity;
            // The position is recorded even before the content is ready, but the handle only
            // follows once loading is done.
            fb2Activity.lastScrollY = scrollY;
            if (scrollY != oldScrollY && fb2Activity.contentReady && !fb2Activity.loadInProgress) {
               fb2Activity.scrollHandle.updateWebViewScroll();
            }
            if (fb2Activity.stableChrome != null) {
               // Example: dy 30 with dx 10 moves the chrome, while dy 5 with dx 20 does not.
               int deltaY = scrollY - oldScrollY;
               // Only mostly vertical scrolling moves the reading chrome.
               if (Math.abs(deltaY) > Math.abs(scrollX - oldScrollX)) {
                  fb2Activity.stableChrome.onScroll(deltaY);
               }
            }
            return;
         }
         case 2: {
            ViewIpynbActivity ipynbActivity = (ViewIpynbActivity) this.activity;
            if (ipynbActivity.footerEnabled) {
               ipynbActivity.currentScrollY = Math.max(0, scrollY);
            }
            return;
         }
         case 3: {
            ViewOdfActivity odfActivity = (ViewOdfActivity) this.activity;
            // Nothing is recorded while the content is unloaded or the activity is paused.
            if (odfActivity.contentLoaded && !odfActivity.paused) {
               odfActivity.lastScrollX = Math.max(0, scrollX);
               odfActivity.lastScrollY = Math.max(0, scrollY);
               StableReadingChrome chrome = odfActivity.readingChrome;
               // Zooming, restoring, searching and page jumps scroll without moving the chrome,
               // but onContentScrolled still runs for them.
               if (chrome != null && !odfActivity.zooming && !odfActivity.restoringPosition && !odfActivity.searchActive && !odfActivity.pageJumping) {
                  chrome.onScroll(scrollY - oldScrollY);
               }
               odfActivity.onContentScrolled();
            }
            return;
         }
         case 4: {
            ViewPgnActivity pgnActivity = (ViewPgnActivity) this.activity;
            if (pgnActivity.readingOptionsReady) {
               pgnActivity.scrollY = Math.max(0, scrollY);
               ReadingScrollHandle handle = pgnActivity.pgnScrollHandle;
               // A disabled handle, or one that is being dragged, is not updated from here.
               if (handle != null && handle.isEnabled() && !pgnActivity.pgnScrollHandle.isDragging()) {
                  NestedScrollWebView webView = pgnActivity.binding.webView;
                  int deltaX = Math.abs(scrollX - oldScrollX);
                  int deltaY = Math.abs(scrollY - oldScrollY);
                  // An axis counts only if it moved and the page can scroll along it, meaning its
                  // maximum scroll is above 0.
                  boolean vertical = deltaY > 0 && ReadingScrollHandle.webViewMaxScroll(webView, true) > 0;
                  boolean horizontal = deltaX > 0 && ReadingScrollHandle.webViewMaxScroll(webView, false) > 0;
                  // Example: dx 5 and dy 12 with both axes scrollable passes vertical, since 12 >=
                  // 5; dx 12 and dy 5 passes horizontal.
                  if (vertical || horizontal) {
                     if (pgnActivity.handleShown) {
                        pgnActivity.pgnScrollHandle.hide();
                     }
                     pgnActivity.handleShown = false;
                     // Follow the dominant scroll axis when both can scroll.
                     pgnActivity.pgnScrollHandle.updateWebViewScroll(webView, vertical && (!horizontal || deltaY >= deltaX));
                  }
               }
            }
            return;
         }
         case 5: {
            ViewRtfActivity rtfActivity = (ViewRtfActivity) this.activity;
            // The position is saved only once the viewer is ready, but the chrome follows
            // scrolling at any time.
            if (rtfActivity.ready) {
               rtfActivity.currentScrollY = Math.max(0, scrollY);
            }
            StableReadingChrome chrome = rtfActivity.readingChrome;
            if (chrome != null) {
               chrome.onScroll(scrollY - oldScrollY);
            }
            return;
         }
         default: {
            ViewTextActivity textActivity = (ViewTextActivity) this.activity;
            // As with RTF, the saved position waits for the reading options, while the chrome
            // always follows.
            if (textActivity.readingOptionsReady) {
               textActivity.lastScrollY = Math.max(0, scrollY);
            }
            StableReadingChrome chrome = textActivity.readingChrome;
            if (chrome != null) {
               chrome.onScroll(scrollY - oldScrollY);
            }
            return;
         }
      }
   }
}
