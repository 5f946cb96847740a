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
  
	public PrintExportTask(Object first, Object second, Object third, Object fourth, Object fifth, String text, byte type) {
		this.type = type;
		this.arg0 = first;
		this.arg1 = second;
		this.arg2 = third;
		this.arg4 = fourth;
		this.arg5 = fifth;
		this.arg3 = text;
	}

	public PrintExportTask(PdfPageExportModel model, String source, String target, int[] pages, AtomicBoolean cancelled, String label) {
		this.type = 3;
		this.arg0 = model;
		this.arg3 = source;
		this.arg1 = target;
		this.arg2 = pages;
		this.arg4 = cancelled;
		this.arg5 = label;
	}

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
			case 0: {
				BillingManager billingManager = (BillingManager) this.arg0;
				BillingConnection connection = (BillingConnection) this.arg1;
				PurchaseRequest request = (PurchaseRequest) this.arg2;
				ResponseStatus status = (ResponseStatus) this.arg4;
				ProductQueryResult queryResult = (ProductQueryResult) this.arg5;
				String productId = this.arg3;
				if (connection != billingManager.billingClient) {
					return;
				}

				boolean active = request.isActive();
				String productType = request.productType;
				if (!active || request.finished) {
					return;
				}

				int responseCode = status.code;
				if (responseCode != 0) {
					request.deliverError(responseCode);
					return;
				}

				ProductInfo product = null;
				for (ProductInfo candidate : (List<ProductInfo>) queryResult.products) {
					if (productId.equals(candidate.productId) && productType.equals(candidate.productType)) {
						product = candidate;
						break;
					}
				}

				if (product == null) {
					request.deliverError(4);
					return;
				}

				PageHolder flowParams = new PageHolder((byte) 13, false);
				flowParams.value = product;
				if (product.getOneTimeOffer() != null) {
					String offerToken = product.getOneTimeOffer().offerToken;
					if (offerToken != null) {
						flowParams.extra = offerToken;
					}
				}

				if ("subs".equals(productType)) {
					ArrayList offers = product.offers;
					if (offers == null || offers.isEmpty()) {
						request.deliverError(4);
						return;
					}

					String offerToken = ((SubscriptionOffer) offers.get(0)).offerToken;
					if (TextUtils.isEmpty(offerToken)) {
						ErrorReporter2.fail("offerToken can not be empty");
						return;
					}

					flowParams.extra = offerToken;
				}

				Activity activity = (Activity) request.activityRef.get();
				if (BillingManager.isActivityAlive(activity) && activity.hasWindowFocus()) {
					BillingManager owner = request.manager;
					Handler mainHandler = owner.mainHandler;
					TimeoutRunnable timeout = request.timeout;
					mainHandler.removeCallbacks(timeout);
					owner.mainHandler.postDelayed(timeout, 600000L);

					List paramsList = Collections.singletonList(new ProductParams(flowParams));
					ArrayList productParams = new ArrayList<>(paramsList);
					if (productParams.isEmpty()) {
						ErrorReporter2.fail("Details of the products must be provided.");
						return;
					}

					for (Object params : productParams) {
						if (params == null) {
							ErrorReporter2.fail("ProductDetailsParams cannot be null.");
							return;
						}
					}

					RuleFormatSpec spec = new RuleFormatSpec();
					spec.hasPackageName = !((ProductParams) productParams.get(0)).product.json.optString("packageName").isEmpty();
					spec.options = new SelectorConfig((byte) 6);
					spec.entries = new ArrayList<>();
					spec.paramsList = FrozenList.copyOf(productParams);
					int launchCode = connection.launchFlow(activity, spec).code;
					if (launchCode != 0) {
						request.deliverError(launchCode);
					}
					return;
				} else {
					request.deliverError(1);
					return;
				}
			}
			case 1:
				OfficePasswordTask.deliverResult((WeakReference) this.arg0, (AtomicBoolean) this.arg1, (Context) this.arg2, this.arg3, (IntStringPair) this.arg4, (ResultListener) this.arg5);
				return;

			case 2: {
				TextView textView = (TextView) this.arg0;
				boolean[] expanded = (boolean[]) this.arg1;
				String showAllText = this.arg3;
				String showLessText = (String) this.arg2;
				View chevron = (ImageView) this.arg4;
				View container = (View) this.arg5;
				textView.setText(expanded[0] ? showAllText : showLessText);
				textView.setTextIsSelectable(expanded[0]);
				chevron.setRotation(expanded[0] ? 180.0F : 0.0F);
				AccessibilityUtils.removeActionById(container, expanded[0] ? ViewAction.EXPAND.getId() : ViewAction.COLLAPSE.getId());
				AccessibilityUtils.notifyStateChanged(container, 0);
				AccessibilityUtils.replaceAction(container, expanded[0] ? ViewAction.COLLAPSE : ViewAction.EXPAND, new DocumentLimits((byte) 27));
				return;
			}

			case 3: {
				PdfPageExportModel model = (PdfPageExportModel) this.arg0;
				String source = this.arg3;
				String target = (String) this.arg1;
				int[] pages = (int[]) this.arg2;
				AtomicBoolean cancelled = (AtomicBoolean) this.arg4;
				String label = (String) this.arg5;
				File exported = null;
				int errorMessage = 0;
		
				try {
					exported = PdfPageExporter.prepare(model.getApplication(), source, target, pages, new Cancellation(cancelled, (byte) 1));
				} catch (CancellationException e) {
					cancelled.set(true);
				} catch (SecurityException e) {
					errorMessage = R.string.pdf_pages_restricted;
				} catch (UnsupportedOperationException e) {
					errorMessage = R.string.pdf_pages_forms_unsupported;
				} catch (Exception | OutOfMemoryError e) {
					ErrorLogger.log(e);
					errorMessage = R.string.pdf_pages_failed;
				}
		
				model.handler.post(new PageExportResult(model, cancelled, exported, errorMessage, label, pages));
				return;
			}

			case 4: {
				Activity activity = (Activity) this.arg0;
				WebView webView = (WebView) this.arg1;
				Runnable fallback = (Runnable) this.arg2;
				String jobName = this.arg3;
				PrintUtils.WebViewPrintSession session = (PrintUtils.WebViewPrintSession) this.arg4;
				TaskRunnable onFailure = (TaskRunnable) this.arg5;
				if (!activity.isFinishing() && !activity.isDestroyed() && WebViewHelper.isAlive(webView)) {
					try {
						GuardedWebViewPrintDocumentAdapter adapter = new GuardedWebViewPrintDocumentAdapter(webView.createPrintDocumentAdapter(jobName), session, fallback);
						PrintManager printManager = (PrintManager) activity.getSystemService("print");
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
					tempFile.delete();
				}
		
				if (!model.cancelled) {
					BooleanState state = model.state;
					SaveStatus result;
					if (saved) {
						result = SaveStatus.SAVED;
					} else {
						result = SaveStatus.FAILED;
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
						String documentName = activity.getString(R.string.app_name) + " document";
						PrintAttributes attributes = new PrintAttributes.Builder()
								.setMediaSize(PrintAttributes.MediaSize.ISO_A4)
								.setResolution(new PrintAttributes.Resolution("pdf", "pdf", 600, 600))
								.setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();
						PdfPrinter printer = new PdfPrinter(activity, attributes);
						PrintDocumentAdapter adapter = webView.createPrintDocumentAdapter(documentName);
						printer.print(new GuardedWebViewPrintDocumentAdapter(adapter, session, fallback), target, new PrintResultCallback(fallback, callback, activity));
					} catch (Exception | OutOfMemoryError e) {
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
