// AndroidX WebKit's provider-factory adapter (a MultiKindHolder role over WebViewProviderFactoryBoundaryInterface); no constructor reaches it, kept out of the build.
package unnamed;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import java.lang.reflect.Field;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.text.NumberFormat;
import java.util.ArrayList;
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
import net.telrario.officereader.ui.activities.MainActivity;
import net.telrario.officereader.ui.activities.ViewDjvuActivity;
import net.telrario.officereader.ui.activities.ViewHtmlActivity;
import net.telrario.officereader.ui.activities.ViewJtdActivity;
import net.telrario.officereader.ui.activities.ViewOdfActivity;
import net.telrario.officereader.ui.activities.ViewTextActivity;
import net.telrario.officereader.ui.text.LargeTextReader;
import net.telrario.officereader.utils.AccentInsensitiveWebViewSearch;
import org.chromium.support_lib_boundary.ProfileStoreBoundaryInterface;
import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface;
import sun.misc.Unsafe;

/**
 * Delegates each WebViewFactory call to the boundary object held in payload, and where that call
 * returns another boundary object, hands back a ProxyUtil.wrap proxy for the matching interface
 * instead of the raw object.
 */
public class WebViewProviderFactoryAdapter2 implements WebViewFactory {
    public byte kind;
    /**
     * Must hold a WebViewProviderFactoryBoundaryInterface before any method runs: every method
     * casts it first, so another type throws ClassCastException and null throws
     * NullPointerException at the delegated call.
     */
    public Object payload;

    /**
     * Calls through to the payload factory and wraps the returned boundary object in a proxy for
     * the interface via ProxyUtil.wrap. getProfileStore, getStatics and getWebkitToCompatConverter
     * follow the same pattern.
     */
    @Override
    public final WebViewProviderBoundaryInterface createWebView(WebView webView) {
        return (WebViewProviderBoundaryInterface) ProxyUtil.wrap(WebViewProviderBoundaryInterface.class, ((WebViewProviderFactoryBoundaryInterface) this.payload).createWebView(webView));
    }

    /**
     * The feature names come straight from the payload with no ProxyUtil.wrap step, since a String
     * array is not a boundary interface.
     */
    @Override
    public final String[] getFeatures() {
        return ((WebViewProviderFactoryBoundaryInterface) this.payload).getSupportedFeatures();
    }

    /**
     * Each callback is wrapped in a tagged holder (kinds 21, 22 and 20) and then an Invoker, so
     * startUpWebView receives Invoker objects rather than the callers' own types.
     */
    @Override
    public final void startUp(StartUpCallback startUpCallback, CallbackAdapter callbackAdapter) {
        WebViewProviderFactoryBoundaryInterface boundaryInterface = (WebViewProviderFactoryBoundaryInterface) this.payload;
        // The start-up callback gets one wrapping layer before its Invoker, while the
        // CallbackAdapter below gets two, an inner CallbackAdapter and an outer TaggedBridge.
        TypedHolder holder = new TypedHolder((byte) 21, startUpCallback);
        Invoker startUpHandler = new Invoker(holder);
        TaggedBridge callbackBridge = new TaggedBridge((byte) 22, new CallbackAdapter((byte) 20, callbackAdapter));
        // Argument order matters: the start-up handler goes first and the callback bridge second,
        // and both Invokers are built before the boundary call is made.
        boundaryInterface.startUpWebView(startUpHandler, new Invoker(callbackBridge));
    }

    /**
     * The cast of the wrapped result relies on ProxyUtil.wrap returning an object that implements
     * the class passed as its first argument; otherwise it throws ClassCastException.
     */
    @Override
    public final ProfileStoreBoundaryInterface getProfileStore() {
        return (ProfileStoreBoundaryInterface) ProxyUtil.wrap(ProfileStoreBoundaryInterface.class, ((WebViewProviderFactoryBoundaryInterface) this.payload).getProfileStore());
    }

    /**
     * ProxyUtil.wrap is called again on every call; nothing here caches its result.
     */
    @Override
    public final StaticsBoundaryInterface getStatics() {
        return (StaticsBoundaryInterface) ProxyUtil.wrap(StaticsBoundaryInterface.class, ((WebViewProviderFactoryBoundaryInterface) this.payload).getStatics());
    }

    @Override
    public final WebkitToCompatConverterBoundaryInterface getWebkitToCompatConverter() {
        return (WebkitToCompatConverterBoundaryInterface) ProxyUtil.wrap(WebkitToCompatConverterBoundaryInterface.class, ((WebViewProviderFactoryBoundaryInterface) this.payload).getWebkitToCompatConverter());
    }
}
