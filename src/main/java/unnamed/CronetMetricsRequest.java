/*
 * Builds a finished-request record with a fresh MetricsRecorder and posts it to every listener
 * registered on the engine, plus an optional per-request listener. Each listener's callback runs
 * on that listener's own executor. getMetrics returns the stored metrics but logs the first time
 * it is called that metrics are unsupported with this provider.
 */
package unnamed;

import android.util.Log;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import org.chromium.net.CronetException;
import org.chromium.net.RequestFinishedInfo;

public final class CronetMetricsRequest extends CronetRequestBase {
    /**
     * Static, so it is shared by all instances: once any instance has logged the notice, later
     * getMetrics calls on any instance stay quiet.
     */
    public static boolean unsupportedMetricsWarned;
    public static final String TAG = CronetRequestBase.class.getSimpleName();

    public CronetMetricsRequest(String str, ArrayList arrayList, MetricsRecorder metricsRecorder, int i, ResponseState responseState, CronetException cronetException) {
        super(str, arrayList, metricsRecorder, i, responseState, cronetException);
    }

    public static void dispatchFinished(RequestEngine requestEngine, String str, ArrayList arrayList, RequestListener requestListener, int i, ResponseState responseState, CronetException cronetException) {
        CronetMetricsRequest cronetMetricsRequest = new CronetMetricsRequest(str, arrayList, new MetricsRecorder(), i, responseState, cronetException);
        ArrayList arrayList2 = new ArrayList();
        Map listeners = requestEngine.finishedListeners;
        // Copies the listeners while holding the map's lock, so the posting loop below iterates a
        // snapshot outside the lock.
        synchronized (listeners) {
            arrayList2.addAll(listeners.values());
        }
        if (requestListener != null) {
            // The per-request listener goes last, so its task is posted after the engine-wide
            // ones.
            arrayList2.add(requestListener);
        }
        int size = arrayList2.size();
        for (int i2 = 0; i2 < size; i2++) {
            RequestListener requestListener2 = (RequestListener) arrayList2.get(i2);
            try {
                requestListener2.listener.getExecutor().execute(new CompletionCallback(requestListener2, cronetMetricsRequest, (byte) 12));
            } catch (RejectedExecutionException e) {
                Log.e("cn_HttpEngineWrapper", "Exception posting task to executor", e);
            }
        }
    }

    @Override
    public final RequestFinishedInfo.Metrics getMetrics() {
        if (!unsupportedMetricsWarned) {
            // Concatenating TAG onto the empty string yields TAG itself.
            Log.i("".concat(TAG), "RequestFinishedInfo.getMetrics() is unsupported when HttpEngineNativeProvider is used. The Metrics object will return null values.");
            unsupportedMetricsWarned = true;
        }
        return this.metrics;
    }
}
