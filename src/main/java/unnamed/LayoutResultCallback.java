/*
 * Receives the reply of a page layout probe ({token, nativeFrame} or null) and hands a
 * ReadingPageRequest to every callback waiting in its slot, unless the view has since been
 * destroyed or given a new document.
 */
package unnamed;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.function.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

public final class LayoutResultCallback implements ValueCallback {
    public final TaggedHolder holder;
    public final WebView webView;
    public final LayoutRequestState state;
    public final int slotIndex;
    public final CallbackList slot;
    public final long instanceId;

    public LayoutResultCallback(TaggedHolder holder, WebView webView, LayoutRequestState state, int slotIndex, CallbackList slot, long instanceId) {
        this.holder = holder;
        this.webView = webView;
        this.state = state;
        this.slotIndex = slotIndex;
        this.slot = slot;
        this.instanceId = instanceId;
    }

    @Override
    public final void onReceiveValue(Object value) {
        // The slot is freed first, so a callback that asks again starts a new probe.
        if (state.pending[slotIndex] == slot) {
            state.pending[slotIndex] = null;
        }
        if (!WebViewHelper.isAlive(webView) || WebViewHelper.getInstanceId(webView) != instanceId) return;
        String json = value == null ? null : value.toString();
        if (json == null || json.isEmpty() || "null".equals(json)) return;
        String token;
        boolean nativeFrame;
        try {
            JSONObject reply = new JSONObject(json);
            token = reply.optString("token", null);
            nativeFrame = reply.optBoolean("nativeFrame", false);
        } catch (JSONException e) {
            return;
        }
        if (token == null) return;
        ReadingPageRequest request = new ReadingPageRequest(instanceId, token, nativeFrame);
        ArrayList callbacks = new ArrayList(slot.callbacks);
        for (Object callback : callbacks) {
            ((Consumer) callback).accept(request);
        }
    }
}
