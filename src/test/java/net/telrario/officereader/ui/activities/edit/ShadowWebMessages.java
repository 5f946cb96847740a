package net.telrario.officereader.ui.activities.edit;

import android.net.Uri;
import android.webkit.WebView;

import androidx.webkit.WebMessageCompat;
import androidx.webkit.WebViewCompat;
import androidx.webkit.WebViewFeature;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The host's part of web messages: a device's WebView package delivers a page's postMessage to the
 * listener the app registers; Robolectric has none, so a test posts the page's messages here.
 */
@Implements(className = "androidx.webkit.WebViewCompat")
public class ShadowWebMessages {
    static final Map<WebView, WebViewCompat.WebMessageListener> LISTENERS = new HashMap<>();
    static final Map<WebView, String> ORIGINS = new HashMap<>();

    @Implementation
    protected static void addWebMessageListener(WebView view, String name, Set<String> origins,
                                                WebViewCompat.WebMessageListener listener) {
        LISTENERS.put(view, listener);
        ORIGINS.put(view, origins.iterator().next());
    }

    @Implementation
    protected static void removeWebMessageListener(WebView view, String name) {
        LISTENERS.remove(view);
    }

    /** Posts a message from the page's main frame, as its script would. */
    static void post(WebView view, String json) {
        LISTENERS.get(view).onPostMessage(view, new WebMessageCompat(json), Uri.parse(ORIGINS.get(view)), true, null);
    }

    /** The WebView package of a device supports web message listeners. */
    @Implements(className = "androidx.webkit.WebViewFeature")
    public static class Feature {
        @Implementation
        protected static boolean isFeatureSupported(String feature) {
            return WebViewFeature.WEB_MESSAGE_LISTENER.equals(feature)
                    || (boolean) Shadow.directlyOn(WebViewFeature.class, "isFeatureSupported",
                    ClassParameter.from(String.class, feature));
        }
    }
}
