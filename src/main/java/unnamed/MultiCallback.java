/*
 * Implements six callback roles in one class. Each method casts the shared target to the type its
 * role needs, so an instance serves only the role its target was built for. The roles complete a
 * pending request with a null result, recover failed app set ID lookups, relay a billing proxy
 * activity's result to its receiver, return a held result, open a file's channel, and start a
 * stream upload that then reads from a provider.
 */
package unnamed;

import androidx.activity.result.ActivityResult;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.android.billingclient.api.ProxyBillingActivityV2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.URLConnection;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;

public final class MultiCallback implements ResultListener, TaskContinuation, ActivityResultListener, ValueSupplier, ChannelOpener, ReadStarter {
    /**
     * Public and mutable; the no-arg constructor leaves it null, so it must be assigned before
     * use.
     */
    public Object target;

    public MultiCallback(Object target) {
        this.target = target;
    }

    @Override
    public final void onResult(Object obj) {
        ResultEvent resultEvent = (ResultEvent) obj;
        ((CompletionSource) ((PendingOperation) this.target).request.completion).setResult(null);
    }

    @Override
    public final Object recoverAppSetId(Result2 result2) {
        AppSetIdClient client = (AppSetIdClient) this.target;
        // Successful and canceled results, and failures without a StatusException, pass through
        // unchanged.
        if (!result2.isSuccessful() && !result2.isCanceled()) {
            Exception exception = result2.getException();
            if (exception instanceof StatusException) {
                int statusCode = ((StatusException) exception).status.statusCode;
                // Codes 43001 to 43003 and 17 retry through the fallback client; 43000 and 15
                // become failures with a readable message. Any other code returns the original
                // result, so status 99 yields result2 itself.
                if (!(statusCode == 43001 || statusCode == 43002 || statusCode == 43003 || statusCode == 17)) {
                    if (statusCode == 43000) {
                        return TaskResults.forFailure(new Exception("Failed to get app set ID due to an internal error. Please try again later."));
                    } else if (statusCode == 15) {
                        return TaskResults.forFailure(new Exception("The operation to get app set ID timed out. Please try again later."));
                    }
                } else {
                    return ((AppSetIdClient) client.fallbackClient).getAppSetIdInfo();
                }
            }
        }
        return result2;
    }

    @Override
    public final void onActivityResult(Object obj) {
        Bundle bundle;
        ProxyBillingActivityV2 proxyBillingActivityV2 = (ProxyBillingActivityV2) this.target;
        ActivityResult activityResult = (ActivityResult) obj;
        Intent intent = activityResult.getData();
        if (intent == null) {
            bundle = null;
        } else {
            bundle = intent.getExtras();
        }
        // -1 is RESULT_OK; any other result code marks the bundle with error-reason extras, and a
        // bundle is created when the intent carried none.
        if (activityResult.getResultCode() != -1) {
            if (bundle == null) {
                bundle = new Bundle();
            }
            BillingHelper.logWarning("ProxyBillingActivityV2", "External offer flow finished with resultCode: " + activityResult.getResultCode());
            bundle.putInt("INTERNAL_LOG_ERROR_REASON", 134);
            bundle.putString("INTERNAL_LOG_ERROR_ADDITIONAL_DETAILS", "External offer flow finished with error resultCode: " + activityResult.getResultCode());
        }
        // The billing response code is read from the intent whatever the activity result code was.
        int responseCode = BillingHelper.getBillingResult(activityResult.getData(), "ProxyBillingActivityV2").responseCode;
        ResultReceiver resultReceiver = proxyBillingActivityV2.E;
        if (resultReceiver != null) {
            resultReceiver.send(responseCode, bundle);
        } else {
            BillingHelper.logWarning("ProxyBillingActivityV2", "External offer flow result receiver is null");
        }
        if (responseCode != 0) {
            BillingHelper.logWarning("ProxyBillingActivityV2", "External offer flow finished with billing responseCode: " + responseCode);
        }
        // The proxy activity finishes on every path, even when no receiver is set.
        proxyBillingActivityV2.finish();
    }

    @Override
    public final Object getCallResult() {
        return ((ResultHolder) this.target).result;
    }

    @Override
    public final FileChannel openChannel() throws FileNotFoundException {
        return new FileInputStream((File) this.target).getChannel();
    }

    @Override
    public final void startReading() {
        try {
            ProviderStreamTask task = (ProviderStreamTask) this.target;
            UploadStreamTask uploadTask = (UploadStreamTask) task;
            // The connection is opened and wrapped in a channel only while no channel exists;
            // later calls reuse it.
            if (uploadTask.channel == null) {
                TransferStatus status = uploadTask.status;
                // State moves from 10 to 12 around connect, so a failure during connect leaves it
                // at 10.
                status.state = 10;
                URLConnection connection = uploadTask.connection;
                connection.setDoOutput(true);
                connection.connect();
                status.state = 12;
                uploadTask.outputStream = connection.getOutputStream();
                uploadTask.channel = Channels.newChannel(uploadTask.outputStream);
            }
            // The counter restarts at 0 before each read task is submitted.
            task.counter.set(0);
            task.submit(new StreamTaskAction((byte) 1, task), "readFromProvider");
        } catch (Throwable thrown) {
            // Any throwable, checked or not, propagates unchanged rather than wrapped.
            throw sneakyThrow(thrown);
        }
    }

    public MultiCallback() {}

    /* Rethrows any throwable, checked ones included, without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at run time, so the original throwable is thrown; the return type
        // only lets callers write throw.
        throw (T) thrown;
    }
}
