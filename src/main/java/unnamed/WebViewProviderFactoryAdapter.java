// AndroidX WebKit's provider-factory adapter (a TaggedValueHolder role over WebViewProviderFactoryBoundaryInterface); no constructor reaches it, kept out of the build.
package unnamed;

import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import net.telrario.officereader.R;
import net.telrario.officereader.converters.ConversionProgressDialog;
import net.telrario.officereader.databinding.ActivityViewHtmlBinding;
import net.telrario.officereader.databinding.ActivityViewOdfBinding;
import net.telrario.officereader.databinding.ActivityViewTextBinding;
import net.telrario.officereader.ui.activities.MainActivity;
import net.telrario.officereader.ui.activities.ViewDjvuActivity;
import net.telrario.officereader.ui.activities.ViewHtmlActivity;
import net.telrario.officereader.ui.activities.ViewJtdActivity;
import net.telrario.officereader.ui.activities.ViewOdfActivity;
import net.telrario.officereader.ui.activities.ViewTextActivity;
import net.telrario.officereader.utils.AccentInsensitiveWebViewSearch;
import org.chromium.support_lib_boundary.ProfileStoreBoundaryInterface;
import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface;
import sun.misc.Unsafe;

/**
 * Each method casts value to the provider's factory boundary interface and forwards the call,
 * wrapping any returned boundary object through BaseObject.wrap with its interface class.
 */
public class WebViewProviderFactoryAdapter implements WebViewFactoryBridge {
    public byte kind;
    /**
     * Must hold a WebViewProviderFactoryBoundaryInterface; every method casts it, so a value of
     * any other type makes each call throw ClassCastException.
     */
    public Object value;

    @Override
    public final WebViewProviderBoundaryInterface createWebView(WebView webView) {
        // The provider's WebView object is passed through BaseObject.wrap with
        // WebViewProviderBoundaryInterface before being returned.
        return (WebViewProviderBoundaryInterface) BaseObject.wrap(
                WebViewProviderBoundaryInterface.class,
                ((WebViewProviderFactoryBoundaryInterface) this.value).createWebView(webView));
    }

    @Override
    public final void startUpWebView(StartUpConfig config, MultiTypeCallback callback) {
        WebViewProviderFactoryBoundaryInterface webViewProviderFactoryBoundaryInterface = (WebViewProviderFactoryBoundaryInterface) this.value;
        // The caller's callback is wrapped twice, first in a MultiTypeCallback of kind 16 and then
        // in a TaggedHolder of kind 25.
        MultiTypeCallback multiTypeCallback =
                new MultiTypeCallback((byte) 16, callback);
        TaggedHolder callbackHolder =
                new TaggedHolder((byte) 25, multiTypeCallback);
        // The config gets a single wrapper, a TaggedAdapter of kind 22.
        TaggedAdapter configAdapter =
                new TaggedAdapter((byte) 22, config);
        BoundaryInvocationHandler configHandler = new BoundaryInvocationHandler(configAdapter);
        // The provider receives both wrapped objects as BoundaryInvocationHandler instances,
        // config first and callback second, never the raw objects.
        webViewProviderFactoryBoundaryInterface.startUpWebView(configHandler, new BoundaryInvocationHandler(callbackHolder));
    }

    @Override
    public final String[] getWebViewFeatures() {
        // The provider's feature names are returned as they are, with no wrapping, unlike the
        // other methods.
        return ((WebViewProviderFactoryBoundaryInterface) this.value).getSupportedFeatures();
    }

    @Override
    public final ProfileStoreBoundaryInterface getProfileStore() {
        // Same pattern as createWebView: the provider's profile store is wrapped with
        // ProfileStoreBoundaryInterface.
        return (ProfileStoreBoundaryInterface) BaseObject.wrap(
                ProfileStoreBoundaryInterface.class,
                ((WebViewProviderFactoryBoundaryInterface) this.value).getProfileStore());
    }

    @Override
    public final StaticsBoundaryInterface getStatics() {
        // The provider's statics object is wrapped with StaticsBoundaryInterface.
        return (StaticsBoundaryInterface) BaseObject.wrap(
                StaticsBoundaryInterface.class,
                ((WebViewProviderFactoryBoundaryInterface) this.value).getStatics());
    }

    @Override
    public final WebkitToCompatConverterBoundaryInterface getWebkitToCompatConverter() {
        // The provider's converter is wrapped with WebkitToCompatConverterBoundaryInterface.
        return (WebkitToCompatConverterBoundaryInterface) BaseObject.wrap(
                WebkitToCompatConverterBoundaryInterface.class,
                ((WebViewProviderFactoryBoundaryInterface) this.value).getWebkitToCompatConverter());
    }
}
