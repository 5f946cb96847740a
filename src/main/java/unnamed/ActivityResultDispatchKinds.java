// TextSearchTask kinds 2 and 3 (AndroidX ActivityResultRegistry result delivery, its private state); no constructor reaches them, kept out of the build.
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.AssetFileDescriptor;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;
import com.ferfalk.simplesearchview.SimpleSearchView;
import com.ralderen.emlparser.EmlParsingModel;
import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import net.telrario.office.system.DocumentFailure;
import net.telrario.office.util.DocumentReadLimitException;
import net.telrario.officereader.R;
import net.telrario.officereader.global.CloudRewardedAd;
import net.telrario.officereader.global.RewardedAdPreloader;
import net.telrario.officereader.ui.AppMessageDialog;
import net.telrario.officereader.ui.activities.Fb2LoadCallback;
import net.telrario.officereader.ui.activities.IpynbSearchTask;
import net.telrario.officereader.ui.activities.ViewComicActivity;
import net.telrario.officereader.ui.activities.ViewEpubActivity;
import net.telrario.officereader.ui.activities.ViewFb2Activity;
import net.telrario.officereader.ui.activities.ViewHwpActivity;
import net.telrario.officereader.ui.activities.ViewIpynbActivity;
import net.telrario.officereader.ui.activities.ViewJtdActivity;
import net.telrario.officereader.ui.activities.ViewMobiActivity;
import net.telrario.officereader.ui.activities.ViewOdfActivity;
import net.telrario.officereader.ui.activities.ViewOdsActivity;
import net.telrario.officereader.ui.activities.ViewOfficeActivity;
import net.telrario.officereader.ui.activities.ViewUdfActivity;
import net.telrario.officereader.ui.activities.epub.EpubContentViewModel;
import net.telrario.officereader.ui.activities.epub.Fb2DocumentSource;
import net.telrario.officereader.ui.activities.epub.RenderEbookTask;
import net.telrario.officereader.ui.activities.impl.PdfPagesJumpUi;
import net.telrario.officereader.ui.edit.pdf.PdfEditorDraft;
import net.telrario.officereader.ui.selection.FileSelectionController;
import net.telrario.officereader.utils.EmailViewerHtmlUtils;
import net.telrario.officereader.utils.JtdThumbnailCache;
import net.telrario.officereader.utils.UdfDocumentReader;
import net.telrario.officereader.utils.UdfEncryptionInspector;
import net.telrario.officereader.utils.UdfSignatureVerifier;
import net.telrario.officereader.viewmodels.EmlViewModel;
import net.telrario.officereader.viewmodels.HwpEditorViewModel;
import net.telrario.officereader.viewmodels.LargeTextEditorViewModel;
import net.telrario.officereader.viewmodels.PdfEditorSession;
import org.json.JSONException;
import org.json.JSONObject;

public final class ActivityResultDispatchKinds {
  static void run(byte kind, Object target, Object payload, int requestId) {
        switch (kind) {
            case 2:
                ResultRegistry resultRegistry = (ComponentResultRegistry) target;
                Object resultValue = ((SynchronousResult) payload).value;
                // An unknown request code means nothing was registered for it, so the result is
                // dropped.
                String resultKey = (String) resultRegistry.requestCodeToKey.get(requestId);
                if (resultKey != null) {
                    CallbackAndContract callbackAndContract = (CallbackAndContract) resultRegistry.keyToCallback.get(resultKey);
                    // With no live callback the result is parked under its key for later delivery,
                    // replacing any entry in the pending-results map.
                    if (callbackAndContract == null || callbackAndContract.callback == null) {
                        resultRegistry.pendingResults.remove(resultKey);
                        resultRegistry.parsedPendingResults.put(resultKey, resultValue);
                    } else {
                        ResultCallback callback = callbackAndContract.callback;
                        // Delivers only if the key was marked launched; removing it first means a
                        // second result for the same launch is not delivered.
                        if (resultRegistry.launchedKeys.remove(resultKey)) {
                            callback.onActivityResult(resultValue);
                        }
                    }
                }
                return;
            case 3:
                ResultRegistry senderRegistry = (ComponentResultRegistry) target;
                IntentSender.SendIntentException sendIntentException = (IntentSender.SendIntentException) payload;
                // Reports the send failure as result code 0, which Android treats as
                // RESULT_CANCELED, with the exception attached to the result Intent so the
                // contract can surface it.
                senderRegistry.dispatchResult(requestId, 0, new Intent().setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST").putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", sendIntentException));
                return;
        }
  }
}
