/*
 * Runs one of several unrelated jobs, picked by a byte id fixed at construction. Ids 1, 5 and 12
 * drain pending bookmark, favorites or recents snapshots into Paper storage. Id 13 shows an in-app
 * toast view and reposts ToastHelper's hide task, and id 14 fades the shown view out; both rely on
 * ToastHelper's static fields. Other ids make one-off calls such as garbage collection, native
 * library loading and resetting POI locale settings, and several ids do nothing.
 */
package unnamed;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.AlarmManagerSchedulerBroadcastReceiver;

import io.paperdb.Paper;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;

import net.telrario.office.ss.util.FeatureRangeParser;
import net.telrario.office.system.ErrorUtil;
import net.telrario.officereader.R;
import net.telrario.officereader.services.BookmarkService;
import net.telrario.officereader.services.FavoritesService;
import net.telrario.officereader.services.RecentService;
import net.telrario.officereader.ui.activities.ViewUdfActivity;
import net.telrario.officereader.utils.GuardedWebViewPrintDocumentAdapter;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.util.LocaleUtil;

/**
 * Runnable that performs one of several small tasks selected by its id.
 */
public final class MaintenanceTask implements Runnable {
	public final byte taskId;
	public MaintenanceTask(final byte taskId) {
		this.taskId=taskId;
		
	}

	/**
	 * The second argument is accepted but not kept.
	 */
	public MaintenanceTask(final byte taskId, final Object ignored) {
		this.taskId=taskId;
	}

	private void noOp() {}

	@Override 
	public final void run() {
		switch (taskId) {
		case 0:
			// Reads the static field and discards the value.
			int receiverValue= AlarmManagerSchedulerBroadcastReceiver.a;
			break;
		case 1:
			// Drains snapshots until none is pending. Each one is taken and cleared under the
			// service lock and then written outside it, so a snapshot posted during the write is
			// picked up on the next pass. saveScheduled is cleared, under the same lock, only when
			// nothing remains. The loop exits only through return, so it never falls through into
			// the next case.
			for(;;) {
                final ConcurrentHashMap stored;
                synchronized (BookmarkService.lock) {
                    stored = BookmarkService.pendingSnapshot;
                    if (stored == null) {
                        BookmarkService.saveScheduled = false;
                        return;
                    }
                    BookmarkService.pendingSnapshot = null;
                }
                try {
                    // An empty map deletes the stored key rather than writing an empty value.
                    if (stored.isEmpty()) {
                        Paper.book().delete("BOOKMARK_KEY");
                    } else {
                    	Paper.book().write("BOOKMARK_KEY", stored).getClass();
                    }
                } catch (final Exception e) {
                    // A failed write is logged and the loop moves on, so that snapshot is dropped,
                    // not retried.
                    ErrorLogger.log(e);
                }
            }
		case 2:
		
				// POI keeps DateUtil's per-thread format caches private: nothing to clear here.
		break;
		
		
		case 3:
		// Request a garbage collection
            System.gc();

            break;
		case 4:
			ErrorUtil.handleError();
			break;
		case 5:
			// Same drain pattern as id 1, using the favorites lock, fields and key.
			for(;;) {
                final ConcurrentHashMap stored;
                synchronized (FavoritesService.lock) {
                    stored = FavoritesService.pendingSnapshot;
                    if (stored == null) {
                        FavoritesService.saveScheduled = false;
                        return;
                    }
                    FavoritesService.pendingSnapshot = null;
                }
                try {
                    if (stored.isEmpty()) {
                        Paper.book().delete("FAVORITES_KEY");
                    } else {
                    	Paper.book().write("FAVORITES_KEY", stored).getClass();
                    }
                } catch (final Exception e) {
                    ErrorLogger.log(e);
                }
            }
		case 6:
			break;
		case 7:
			break;
		case 8:
			// POI keeps HSSFCellStyle's per-thread format caches private: nothing to clear here.
			break;
		case 9:
			// Throws UnsatisfiedLinkError if the native library cannot be found.
			System.loadLibrary("keys");
        	break;
        case 10:
			// Resets POI's user time zone, then its user locale.
			LocaleUtil.resetUserTimeZone(); LocaleUtil.resetUserLocale();break;
        case 11:
        	break;
        case 12:
        	// Same drain pattern for recents; here the pending field is savedHistories.
        	for (;;){
                final ConcurrentHashMap stored;
                synchronized (RecentService.lock) {
                    stored = RecentService.savedHistories;
                    if (stored == null) {
                        RecentService.saveScheduled = false;
                        return;
                    }
                    RecentService.savedHistories = null;
                }
                try {
                    if (stored.isEmpty()) {
                        Paper.book().delete("RECENTS_KEY");
                    } else {
                    	Paper.book().write("RECENTS_KEY", stored).getClass();

                    }
                } catch (final Exception e) {
                    ErrorLogger.log(e);
                }
            }
        case 13:
			// The pending request is read and cleared before any check, so a skipped request is
			// not shown later.
			final Reference<Activity> actRef = ToastHelper.pendingActivity;
			final Activity activity0 = actRef != null ? actRef.get() : null;
			final String message = ToastHelper.pendingMessage;
			final long duration = ToastHelper.pendingDuration;
			ToastHelper.pendingActivity = null;
			ToastHelper.pendingMessage = null;
			ToastHelper.pendingDuration = 0L;
			// Nothing is shown for a missing, finishing or destroyed activity, or for a null
			// message.
			if ((activity0 == null || activity0.isFinishing() || activity0.isDestroyed())
					|| message == null) {
				return;
			}
			final Reference<TextView> viewRef1 = ToastHelper.shownView;
			TextView toastView = viewRef1 != null ? viewRef1.get() : null;
			Reference<Activity> hostRef = ToastHelper.shownActivity;
			Activity hostActivity = hostRef != null ? hostRef.get() : null;
			// The previous view is reused only if it belongs to the same activity and is still
			// attached. Otherwise it is removed from its parent and a new one is built.
			final boolean detachedView = toastView == null
					|| toastView.getParent() == null;
			if (hostActivity != activity0 || detachedView) {
				if (toastView != null) {
					ViewParent parent = toastView.getParent();
					ViewGroup parentGroup = (parent instanceof ViewGroup) ? (ViewGroup) parent : null;
					if (parentGroup != null) {
						parentGroup.removeView(toastView);
					}
				}
				toastView = null;
				ViewGroup root = activity0.findViewById(android.R.id.content);
				if (root != null) {
					// Sizes are given in dp and scaled by screen density. At density 2.0, the
					// padding is 36 by 20 px and the bottom margin is 192 px.
					float density = activity0.getResources().getDisplayMetrics().density;
					// Create toast view
					toastView = new TextView(activity0);
					toastView.setGravity(Gravity.CENTER);
					toastView.setTextSize(16);
					toastView.setTextColor(activity0.getResources().getColor(R.color.closeTextColor, null));
					int hp = (int) (18 * density);
					int vp = (int) (10 * density);
					toastView.setPadding(hp, vp, hp, vp);
					toastView.setElevation(6 * density);
					GradientDrawable bg = new GradientDrawable();
					bg.setColor(activity0.getResources().getColor(R.color.closeBackground, null));
					bg.setCornerRadius(24 * density);
					toastView.setBackground(bg);
					toastView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
					toastView.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);

					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT,
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
					lp.bottomMargin = (int) (96 * density);
					root.addView(toastView, lp);

					// Weak references let the activity and the view be collected once the activity
					// goes away.
					ToastHelper.shownActivity = new WeakReference<>(activity0);
					ToastHelper.shownView = new WeakReference<>(toastView);
				}
			}

			// If still no view (fallback), use raw Toast
			if (toastView == null) {
				// Fallback when the activity has no content root: a system toast on the
				// application context, always LENGTH_SHORT regardless of the requested duration.
				Toast.makeText(activity0.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
				return;
			}

			// Show message
			ToastHelper.showCount++;
			// Cancelling any running fade and restoring full alpha revives a view that was fading
			// out.
			toastView.animate().cancel();
			toastView.setAlpha(1f);
			toastView.setText(message);

			// Auto dismiss after duration
			Handler mainHandler = ToastHelper.handler;
			MaintenanceTask hideRunnable = ToastHelper.hideTask;
			// Removing the pending hide first restarts the timer, so back-to-back messages each
			// get the full duration.
			mainHandler.removeCallbacks(hideRunnable);
			mainHandler.postDelayed(hideRunnable, duration);
			
			break;
		case 14:
			// Nothing happens if the view was never shown or has been collected.
			final Reference<TextView> viewRef = ToastHelper.shownView;
			final TextView toast = viewRef != null ? viewRef.get() : null;
			if (toast == null) return;
			// The show counter is captured as the fade starts and handed, with the view, to the
			// TimeoutRunnable that runs when the fade ends.
			final int token = ToastHelper.showCount;
			toast.animate()
					.alpha(0f)
					.setDuration(120L)
					.withEndAction(new TimeoutRunnable(toast, token))
					.start();
			break;
			
			default:
			break;
		}
	}
}
