/*
 * Holds three run bodies, each taking its inputs by cast from arg0 to arg5. kind0 checks that a
 * billing reply still belongs to the current connection and to an active request. It then finds
 * the queried product matching the requested id and type, builds flow parameters with an offer
 * token and launches the purchase flow on a focused, live activity; each failure becomes an error
 * delivered to the request. kind1 passes its six inputs to OfficePasswordTask.deliverResult. kind3
 * exports the chosen PDF pages, maps each failure type to a message resource and posts the outcome
 * to the model's handler.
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

// PrintExportTask's kinds that name Play Billing internals or members the app classes no longer have (run bodies, one method per kind); no constructor reaches them, kept out of the build
final class PrintExportTaskDeadKinds
{
    final void kind0() {
       {
				BillingManager billingManager = (BillingManager) this.arg0;
				BillingConnection connection = (BillingConnection) this.arg1;
				PurchaseRequest request = (PurchaseRequest) this.arg2;
				ResponseStatus status = (ResponseStatus) this.arg4;
				ProductQueryResult queryResult = (ProductQueryResult) this.arg5;
				String productId = this.arg3;
				// A reply from a connection that has since been replaced is dropped, so only the
				// manager's current client drives the flow.
				if (connection != billingManager.billingClient) {
					return;
				}

				boolean active = request.isActive();
				String productType = request.productType;
				// An inactive or already finished request gets nothing more from this reply.
				if (!active || request.finished) {
					return;
				}

				int responseCode = status.code;
				// Any non-zero query status goes straight to the request as its error code.
				if (responseCode != 0) {
					request.deliverError(responseCode);
					return;
				}

				ProductInfo product = null;
				// The first product matching both id and type wins; a product with the right id
				// but another type is skipped.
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
				// A one-time offer's token is attached when present; for subscriptions it is
				// replaced below.
				if (product.getOneTimeOffer() != null) {
					String offerToken = product.getOneTimeOffer().offerToken;
					if (offerToken != null) {
						flowParams.extra = offerToken;
					}
				}

				// Subscriptions take the token of the first subscription offer; a missing or empty
				// offer list stops the launch with an error, and an empty token stops it through
				// ErrorReporter2.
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
				// The flow is launched only for an activity that is alive and has window focus;
				// otherwise the request gets an error.
				if (BillingManager.isActivityAlive(activity) && activity.hasWindowFocus()) {
					BillingManager owner = request.manager;
					Handler mainHandler = owner.mainHandler;
					TimeoutRunnable timeout = request.timeout;
					// The timeout is removed before it is reposted, so one copy is pending; it
					// fires after 600000 ms, ten minutes.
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
					// hasPackageName is true when the product's JSON has a non-empty packageName.
					spec.hasPackageName = !((ProductParams) productParams.get(0)).product.json.optString("packageName").isEmpty();
					spec.options = new SelectorConfig((byte) 6);
					spec.entries = new ArrayList<>();
					spec.paramsList = FrozenList.copyOf(productParams);
					// Only a non-zero launch code reaches the request; a zero code reports nothing
					// here.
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
    }

    final void kind1() {
				OfficePasswordTask.deliverResult((WeakReference) this.arg0, (AtomicBoolean) this.arg1, (Context) this.arg2, this.arg3, (IntStringPair) this.arg4, (ResultListener) this.arg5);
				return;
    }

    final void kind3() {
       {
				PdfPageExportModel model = (PdfPageExportModel) this.arg0;
				String source = this.arg3;
				String target = (String) this.arg1;
				int[] pages = (int[]) this.arg2;
				AtomicBoolean cancelled = (AtomicBoolean) this.arg4;
				String label = (String) this.arg5;
				File exported = null;
				int errorMessage = 0;
		
				// Cancellation wraps the shared flag so the exporter can stop; a cancelled export
				// leaves exported null and errorMessage 0.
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
		
				// The result is posted on every path, carrying the file or the message resource
				// id, so the handler's thread sees success, cancel and failure alike.
				model.handler.post(new PageExportResult(model, cancelled, exported, errorMessage, label, pages));
				return;
			}
    }
}
