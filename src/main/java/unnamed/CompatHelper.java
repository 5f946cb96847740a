/*
 * Static wrappers that each forward one call to a platform or AndroidX API and return its result
 * unchanged. They keep no state, so they can be called in any order.
 */
package unnamed;

import net.telrario.officereader.R;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.Window;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import java.util.concurrent.ExecutorService;

import net.telrario.officereader.ui.edit.pdf.PdfEditorCanvasView;

public abstract class CompatHelper {

	public static void disableNavBarContrast(final Window window) {
		window.setNavigationBarContrastEnforced(false);
	}

	/**
	 * Passes the fixed value as the default style attribute and 0 as the default style resource,
	 * the reverse of saveStyleableDataDefault.
	 */
	public static void saveStyleableDataWithFlags(final CoordinatorLayout coordinatorLayout, final Context context,
												  final int[] attrs, final AttributeSet attributeSet,
												  final TypedArray a) {
		coordinatorLayout.saveAttributeDataForStyleable(context, attrs, attributeSet, a, R.attr.coordinatorLayoutStyle, 0);
	}

	public static void measureTextRunAdvances(final Paint paint, final char[] text, final int start,
											  final int count, final int contextStart,
											  final int contextCount, final boolean isRtl,
											  final float[] advances) {
		// The final 1 is the output offset, so the advances for count characters go into
		// advances[1] through advances[count]; the array needs at least count + 1 slots, e.g. 6
		// for five characters.
		paint.getTextRunAdvances(text, start, count, contextStart, contextCount, isRtl, advances, 1);
	}

	public static void disableStatusBarContrast(final Window window) {
		window.setStatusBarContrastEnforced(false);
	}

	public static void saveStyleableDataDefault(final CoordinatorLayout coordinatorLayout, final Context context,
											  	final int[] attrs, final AttributeSet attributeSet,
											   	final TypedArray a) {
		coordinatorLayout
				.saveAttributeDataForStyleable(context, attrs, attributeSet, a, 0, R.style.Widget_Support_CoordinatorLayout);
	}

	public static Uri getDownloadsContentUri() {
		// Only the Downloads collection on the primary external volume is addressed, not other
		// volumes.
		return MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
	}

	public static void disableNavBarContrastEnforced(final Window window) {
		window.setNavigationBarContrastEnforced(false);
	}

	public static void disableForceDarkForView(final PdfEditorCanvasView pdfEditorCanvasView) {
		// Stops the system from darkening this canvas view automatically when force dark applies.
		pdfEditorCanvasView.setForceDarkAllowed(false);
	}

	public static boolean bindServiceWithExecutor(final Context context, final Intent intent,
												  final ExecutorService executorService,
												  final ServiceConnection serviceConnection) {
		// BIND_AUTO_CREATE starts the service if it is not running, and the connection callbacks
		// run on the given executor.
		return context.bindService(intent, Context.BIND_AUTO_CREATE, executorService, serviceConnection);
	}

}
