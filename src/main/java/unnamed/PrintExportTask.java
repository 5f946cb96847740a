/*
 * One Runnable that runs one of five jobs, chosen by the type byte: expand or collapse a text
 * block (2), export PDF pages (3), send a WebView to the system print service (4), save a
 * recovered workbook (5), or, for any other type, print a WebView to a PDF target. The six arg
 * fields carry each job's inputs, and run casts them back per branch. The print branches first
 * check that the activity and the WebView are still usable, and otherwise they only run the
 * fallback.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat.AccessibilityActionCompat;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicBoolean;

import net.telrario.officereader.R;
import net.telrario.officereader.tasks.OfficePasswordTask;
import net.telrario.officereader.ui.activities.RecoveredWorkbookSaveModel;
import net.telrario.officereader.ui.activities.pdf.PdfPageExportModel;
import net.telrario.officereader.ui.activities.pdf.PdfPageExporter;
import net.telrario.officereader.utils.GuardedWebViewPrintDocumentAdapter;
import net.telrario.officereader.utils.PrintUtils;

public final class PrintExportTask implements Runnable {
	/**
	 * arg0 to arg5 have no fixed meaning. For type 5, for example, arg1 is the temporary file, and
	 * arg4 and arg5 are the source and target Uris.
	 */
	public final Object arg0;
	public final Object arg1;
	public final Object arg2;
	public final String arg3;
	public final Object arg4;
	public final Object arg5;
	public final byte type;

	public PrintExportTask(Object first, Object second, Object third, String text, Object fourth, Object fifth, byte type) {
      this.type = type;
      this.arg0 = first;
      this.arg1 = second;
      this.arg2 = third;
      this.arg3 = text;
      this.arg4 = fourth;
      this.arg5 = fifth;
   }
  
	/**
	 * Fills the same fields as the constructor above; only the String's parameter position
	 * differs.
	 */
	public PrintExportTask(Object first, Object second, Object third, Object fourth, Object fifth, String text, byte type) {
		this.type = type;
		this.arg0 = first;
		this.arg1 = second;
		this.arg2 = third;
		this.arg4 = fourth;
		this.arg5 = fifth;
		this.arg3 = text;
	}

	/**
	 * Type 3 layout: arg3 is the source, arg1 the target, arg2 the pages, arg4 the cancel flag and
	 * arg5 the label, in the order PrepareTask takes them.
	 */
	public PrintExportTask(PdfPageExportModel model, String source, String target, int[] pages, AtomicBoolean cancelled, String label) {
		this.type = 3;
		this.arg0 = model;
		this.arg3 = source;
		this.arg1 = target;
		this.arg2 = pages;
		this.arg4 = cancelled;
		this.arg5 = label;
	}

	/**
	 * Type 2 layout: the full text goes in arg3 and the short text in arg2, which is where case 2
	 * reads them.
	 */
	public PrintExportTask(TextView textView, boolean[] expandedState, String showAllText, String showLessText,  ImageView chevron, View container) {
      this.type = 2;
      this.arg0 = textView;
      this.arg1 = expandedState;
      this.arg3 = showAllText;
      this.arg2 = showLessText;
      this.arg4 = chevron;
      this.arg5 = container;
   }


	@Override
	public final void run() {
		switch (this.type) {

			case 2: {
				// Shows the full or the short text as expanded[0] says, and offers the other action
				// to accessibility services; the action clicks the container, as a touch does.
				TextView textView = (TextView) this.arg0;
				boolean[] expanded = (boolean[]) this.arg1;
				String showAllText = this.arg3;
				String showLessText = (String) this.arg2;
				View chevron = (ImageView) this.arg4;
				View container = (View) this.arg5;
				textView.setText(expanded[0] ? showAllText : showLessText);
				// Text is selectable only while expanded; the chevron turns 180 degrees when
				// expanded and returns to 0 when collapsed.
				textView.setTextIsSelectable(expanded[0]);
				chevron.setRotation(expanded[0] ? 180.0F : 0.0F);
				AccessibilityUtils.removeActionById(container, expanded[0] ? AccessibilityActionCompat.ACTION_EXPAND.getId() : AccessibilityActionCompat.ACTION_COLLAPSE.getId());
				AccessibilityUtils.notifyStateChanged(container, 0);
				ViewCompat.replaceAccessibilityAction(container, expanded[0] ? AccessibilityActionCompat.ACTION_COLLAPSE : AccessibilityActionCompat.ACTION_EXPAND, null, (view, arguments) -> view.performClick());
				return;
			}

			case 3: {
				// The page export that PdfPageExportModel.prepare starts, on the same arguments.
				new PrepareTask((PdfPageExportModel) this.arg0, this.arg3, (String) this.arg1, (int[]) this.arg2, (AtomicBoolean) this.arg4, (String) this.arg5).run();
				return;
			}

			case 4: {
				Activity activity = (Activity) this.arg0;
				WebView webView = (WebView) this.arg1;
				Runnable fallback = (Runnable) this.arg2;
				String jobName = this.arg3;
				PrintUtils.WebViewPrintSession session = (PrintUtils.WebViewPrintSession) this.arg4;
				TaskRunnable onFailure = (TaskRunnable) this.arg5;
				// A finishing or destroyed activity, or a dead WebView, skips printing and runs
				// only the fallback.
				if (!activity.isFinishing() && !activity.isDestroyed() && WebViewHelper.isAlive(webView)) {
					try {
						GuardedWebViewPrintDocumentAdapter adapter = new GuardedWebViewPrintDocumentAdapter(webView.createPrintDocumentAdapter(jobName), session, fallback);
						PrintManager printManager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
						// A missing PrintManager and a null print job are both treated as failure
						// and run onFailure.
						if ((printManager != null ? printManager.print(jobName, adapter, new PrintAttributes.Builder().build()) : null) == null) {
							onFailure.run();
						}
					} catch (Exception | OutOfMemoryError e) {
						onFailure.run();
					}
				} else {
					fallback.run();
				}
		
				return;
			}

			case 5: {
				RecoveredWorkbookSaveModel model = (RecoveredWorkbookSaveModel) this.arg0;
				File tempFile = (File) this.arg1;
				File workbook = (File) this.arg2;
				Uri sourceUri = (Uri) this.arg4;
				Uri targetUri = (Uri) this.arg5;
				String fileName = this.arg3;
				// Starts true and is cleared only by an IOException or RuntimeException caught
				// from the copy.
				boolean saved = true;
				try {
					if (false) {
						// the save call may throw IOException without declaring it
						throw (IOException) null;
					}
					RecoveredWorkbookSaveModel.copyRecoveredWorkbook(model.getApplication(), tempFile, workbook, sourceUri, targetUri, fileName);
				} catch (IOException | RuntimeException e) {
					saved = false;
				} finally {
					// The temporary file is deleted whether the copy succeeded or failed.
					tempFile.delete();
				}
		
				// A cancelled model gets no state update. Otherwise the state becomes SAVED or
				// FAILED; for example, a copy that threw IOException yields FAILED.
				if (!model.cancelled) {
					MutableState state = model.state;
					SaveState result;
					if (saved) {
						result = SaveState.SAVED;
					} else {
						result = SaveState.FAILED;
					}
		
					state.setValue(result);
				}
		
				return;
			}

			default: {
				Activity activity = (Activity) this.arg0;
				WebView webView = (WebView) this.arg1;
				Runnable fallback = (Runnable) this.arg2;
				String target = this.arg3;
				FailureCallback callback = (FailureCallback) this.arg4;
				PrintUtils.WebViewPrintSession session = (PrintUtils.WebViewPrintSession) this.arg5;
				if (!activity.isFinishing() && !activity.isDestroyed() && WebViewHelper.isAlive(webView)) {
					try {
						// The document is named after the app name plus " document" and uses A4
						// pages, a 600 by 600 dpi resolution with id and label pdf, and no minimum
						// margins.
						String documentName = activity.getString(R.string.app_name) + " document";
						PrintAttributes attributes = new PrintAttributes.Builder()
								.setMediaSize(PrintAttributes.MediaSize.ISO_A4)
								.setResolution(new PrintAttributes.Resolution("pdf", "pdf", 600, 600))
								.setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();
						PdfPrinter printer = new PdfPrinter(activity, attributes);
						PrintDocumentAdapter adapter = webView.createPrintDocumentAdapter(documentName);
						// The WebView adapter is wrapped with the session and the fallback before
						// PdfPrinter writes to target, and PrintResultCallback receives the
						// fallback, the callback and the activity.
						printer.print(new GuardedWebViewPrintDocumentAdapter(adapter, session, fallback), target, new PrintResultCallback(fallback, callback, activity));
					} catch (Exception | OutOfMemoryError e) {
						// Unlike case 4, a failure here runs the fallback first and then passes
						// the err_print_file message to the callback.
						fallback.run();
						callback.failure(activity.getString(R.string.err_print_file));
					}
				} else {
					fallback.run();
				}
		
				return;
			}
		}
	}
}
