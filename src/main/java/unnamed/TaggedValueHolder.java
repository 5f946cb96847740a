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
 * The kind byte decides what value holds and which methods apply. Each method casts value to the
 * type it needs, so a call meant for another kind throws ClassCastException.
 */
public class TaggedValueHolder
    implements MenuCallback, Validatable, Adapter, Provider2, Instantiator, CacheKeyUpdater, SearchQueryListener,
        SearchViewListener, WebViewFactoryBridge, ConnectionFailureListener,
        SearchNavigationListener {
    public static Unsafe unsafe;
    public final byte kind;
    public Object value;

    public TaggedValueHolder(byte kind) {
        this.kind = kind;
        switch (kind) {
            // The kind 13 map backs getOrCreateEntry, removeEntry and removeMatching, and the kind
            // 18 4-byte buffer backs updateDiskCacheKey. Other kinds start with a null value.
            case 13:
                this.value = new LinkedHashMap();
                break;
            case 15:
                this.value = new AccessOrderedMap(8, 0.75f, true, (byte) 0);
                break;
            case 18:
                this.value = ByteBuffer.allocate(4);
                break;
            default:
                break;
        }
    }

    public TaggedValueHolder(byte kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    /**
     * Kind 5 holds k polynomials built from the same params; the polynomial methods below expect
     * this layout.
     */
    public TaggedValueHolder(EngineParameters params, int k) {
        this.kind = (byte) 5;
        this.value = new SerializedParameters[k];
        for (int i = 0; i < k; i++) {
            ((SerializedParameters[]) this.value)[i] = new SerializedParameters(params);
        }
    }

    public TaggedValueHolder(Class cls, byte b) {
        this.kind = b;
        switch (b) {
            case 17:
                // Unsafe is fetched once into a static field shared by all holders. The check is
                // unsynchronized, so concurrent first calls may each fetch and store it.
                if (unsafe == null) {
                    Field declaredField;
                    try {
                        declaredField = Unsafe.class.getDeclaredField("theUnsafe");
                    } catch (NoSuchFieldException e) {
                        ErrorReporter.rethrow(e);
                        // rethrow is expected to throw. throw null keeps declaredField definitely
                        // assigned after the catch and would raise NullPointerException only if
                        // rethrow returned.
                        throw null;
                    }
                    declaredField.setAccessible(true);
                    try {
                        unsafe = (Unsafe) declaredField.get(null);
                    } catch (IllegalAccessException e) {
                        ErrorReporter.rethrow(e);
                        throw null;
                    }
                }
                // Kind 17 stores the class itself, and newInstance then allocates it through
                // unsafe without running any constructor.
                this.value = cls;
                break;
            default: {
                Object[] args;
                try {
                    // Any other kind builds a serialization constructor for cls that runs Object's
                    // no-arg constructor instead of cls's own. cls therefore needs no accessible
                    // no-arg constructor, and its field initializers do not run.
                    args = new Object[] {cls, Object.class.getConstructor(new Class[0])};
                } catch (NoSuchMethodException e) {
                    ErrorReporter.rethrow(e);
                    throw null;
                }
                Class factoryClass;
                try {
                    factoryClass = Class.forName("sun.reflect.ReflectionFactory");
                } catch (ClassNotFoundException e) {
                    ErrorReporter.rethrow(e);
                    throw null;
                }
                Object factory;
                try {
                    factory = factoryClass.getDeclaredMethod("getReflectionFactory", new Class[0])
                            .invoke(null, new Object[0]);
                } catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException
                        | InvocationTargetException e) {
                    ErrorReporter.rethrow(e);
                    throw null;
                }
                Method declaredMethod;
                try {
                    declaredMethod = factoryClass.getDeclaredMethod(
                            "newConstructorForSerialization", Class.class, Constructor.class);
                } catch (NoSuchMethodException e) {
                    ErrorReporter.rethrow(e);
                    throw null;
                }
                AccessibleObject accessibleObject;
                try {
                    accessibleObject = (Constructor) declaredMethod.invoke(factory, args);
                } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
                    ErrorReporter.rethrow(e);
                    throw null;
                }
                this.value = accessibleObject;
                // The constructor is made accessible here, and newInstance relies on that for kind
                // 14.
                accessibleObject.setAccessible(true);
                break;
            }
        }
    }

    public TaggedValueHolder(NumberFormat numberFormat) {
        this.kind = (byte) 7;
        this.value = numberFormat;
        // With grouping off, 1234567 formats as "1234567", not "1,234,567".
        numberFormat.setGroupingUsed(false);
    }

    public TaggedValueHolder(
            HashMap hashMap,
            HashMap hashMap2,
            HashMap hashMap3,
            FeatureService service) {
        this.kind = (byte) 6;
        // The three maps are only checked for non-null; only service is kept.
        ClassBinder.requireNonNull(hashMap);
        ClassBinder.requireNonNull(hashMap2);
        ClassBinder.requireNonNull(hashMap3);
        this.value = service;
    }

    private final void ignoreMenu(MenuModel menu) {
    }

    // Adds the other polynomial vector to this one, coefficient by coefficient.
    public final void addPolynomials(TaggedValueHolder taggedClass9OrCycloPart) {
        int i = 0;
        while (true) {
            Object obj = this.value;
            if (((SerializedParameters[]) obj).length > i) {
                SerializedParameters poly = ((SerializedParameters[]) obj)[i];
                SerializedParameters otherPoly = ((SerializedParameters[]) taggedClass9OrCycloPart.value)[i];
                int[] iArr = (int[]) poly.coefficients;
                int[] iArr2 = (int[]) otherPoly.coefficients;
                // Each polynomial has 256 coefficients. Sums are not reduced and wrap on int
                // overflow, and the other holder must have at least as many polynomials as this
                // one.
                for (int i2 = 0; i2 < 256; i2++) {
                    iArr[i2] = iArr[i2] + iArr2[i2];
                }
                i++;
            } else {
                return;
            }
        }
    }

    @Override
    public final boolean isValid() {
        return ((Matcher) this.value).find();
    }

    @Override
    public final void updateDiskCacheKey(byte[] bArr, Object obj, MessageDigest messageDigest) {
        Integer num = (Integer) obj;
        // A null key leaves the digest untouched; not even bArr is added.
        if (num == null) {
            return;
        }
        messageDigest.update(bArr);
        // The 4-byte buffer is shared by every call on this holder, so rewind and putInt run under
        // its lock to keep concurrent calls from mixing bytes.
        synchronized (((ByteBuffer) this.value)) {
            ((Buffer) this.value).position(0);
            // putInt fills all 4 bytes big-endian, the ByteBuffer default, so 258 is hashed as 00
            // 00 01 02.
            messageDigest.update(((ByteBuffer) this.value).putInt(num.intValue()).array());
        }
    }

    @Override
    public final WebViewProviderBoundaryInterface createWebView(WebView webView) {
        return (WebViewProviderBoundaryInterface) BaseObject.wrap(
                WebViewProviderBoundaryInterface.class,
                ((WebViewProviderFactoryBoundaryInterface) this.value).createWebView(webView));
    }

    @Override
    public final void finish() {
        ((ConversionProgressDialog) this.value).finish();
    }

    // Adds the modulus q = 8380417 to negative coefficients.
    public final void addModulusIfNegative() {
        for (int i = 0; i < ((SerializedParameters[]) this.value).length; i++) {
            int[] iArr = (int[]) ((SerializedParameters[]) this.value)[i].coefficients;
            for (int i2 = 0; i2 < 256; i2++) {
                int i3 = iArr[i2];
                // (i3 >> 31) is all ones for negatives and 0 otherwise, so -5 becomes 8380412 and
                // 7 stays 7 without a branch.
                iArr[i2] = i3 + ((i3 >> 31) & 8380417);
            }
        }
    }

    @Override
    public final void startUpWebView(StartUpConfig config, MultiTypeCallback callback) {
        WebViewProviderFactoryBoundaryInterface webViewProviderFactoryBoundaryInterface = (WebViewProviderFactoryBoundaryInterface) this.value;
        MultiTypeCallback multiTypeCallback =
                new MultiTypeCallback((byte) 16, callback);
        TaggedHolder callbackHolder =
                new TaggedHolder((byte) 25, multiTypeCallback);
        TaggedAdapter configAdapter =
                new TaggedAdapter((byte) 22, config);
        BoundaryInvocationHandler configHandler = new BoundaryInvocationHandler(configAdapter);
        webViewProviderFactoryBoundaryInterface.startUpWebView(configHandler, new BoundaryInvocationHandler(callbackHolder));
    }

    @Override
    public final String[] getWebViewFeatures() {
        return ((WebViewProviderFactoryBoundaryInterface) this.value).getSupportedFeatures();
    }

    @Override
    public final Object get() {
        return new StoreHandle((Store) ((Provider2) this.value).get());
    }

    @Override
    public final ProfileStoreBoundaryInterface getProfileStore() {
        return (ProfileStoreBoundaryInterface) BaseObject.wrap(
                ProfileStoreBoundaryInterface.class,
                ((WebViewProviderFactoryBoundaryInterface) this.value).getProfileStore());
    }

    @Override
    public final StaticsBoundaryInterface getStatics() {
        return (StaticsBoundaryInterface) BaseObject.wrap(
                StaticsBoundaryInterface.class,
                ((WebViewProviderFactoryBoundaryInterface) this.value).getStatics());
    }

    @Override
    public final WebkitToCompatConverterBoundaryInterface getWebkitToCompatConverter() {
        return (WebkitToCompatConverterBoundaryInterface) BaseObject.wrap(
                WebkitToCompatConverterBoundaryInterface.class,
                ((WebViewProviderFactoryBoundaryInterface) this.value).getWebkitToCompatConverter());
    }

    public final String serialize(Object obj) {
        StringWriter stringWriter = new StringWriter();
        try {
            EncoderConfig config = (EncoderConfig) this.value;
            JsonEncoderContext context =
                    new JsonEncoderContext(stringWriter, config.objectEncoders, config.valueEncoders,
                            config.fallbackEncoder, config.ignoreNullValues);
            context.add(obj);
            context.finish();
            context.writer.flush();
        } catch (IOException e) {
        }
        return stringWriter.toString();
    }

    public final DigestCalculation createDigest(PayloadValue payloadValue) throws SetupException {
        try {
            MessageDigest messageDigest = ((DigestProvider) ((MultiWrapper) this.value).delegate).newDigest(payloadValue);
            NonClosingOutputStream nonClosingOutputStream =
                    new NonClosingOutputStream((byte) 0);
            nonClosingOutputStream.digest = messageDigest;
            return new DigestCalculation(nonClosingOutputStream);
        } catch (GeneralSecurityException e) {
            // The original exception is kept as the cause.
            throw new SetupException("exception on setup: " + e, e);
        }
    }

    @Override
    public final boolean isCancelled() {
        return ((ConversionProgressDialog) this.value).isCancellationRequested();
    }

    public final Object adaptTo(Class cls) {
        // Only FeatureApi is served; any other class yields null.
        if (cls.equals(FeatureApi.class)) {
            return cls.cast((FeatureService) this.value);
        }
        return null;
    }

    public void hideKeyboard() {
        View view = (View) this.value;
        // A null view makes this a no-op.
        if (view != null) {
            ((InputMethodManager)
                            view.getContext().getSystemService("input_method"))
                    .hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // Inverse number-theoretic transform, followed by scaling of every coefficient.
    public final void inverseNtt() {
        int i = 0;
        while (true) {
            Object obj = this.value;
            if (((SerializedParameters[]) obj).length > i) {
                int[] iArr = (int[]) ((SerializedParameters[]) obj)[i].coefficients;
                int i2 = 256;
                // Lengths run 1, 2, ..., 128, the reverse of forwardNtt. Because i2 counts down
                // from 256, zetas[255] down to zetas[1] are used, each negated.
                for (int i3 = 1; i3 < 256; i3 <<= 1) {
                    int i4 = 0;
                    while (i4 < 256) {
                        i2--;
                        int i5 = NttConstants.zetas[i2] * -1;
                        int i6 = i4;
                        while (i6 < i4 + i3) {
                            int i7 = iArr[i6];
                            int i8 = i6 + i3;
                            // The sum is left unreduced, while the difference is multiplied by the
                            // negated zeta and reduced.
                            iArr[i6] = i7 + iArr[i8];
                            iArr[i8] = Reduction.montgomeryReduce(
                                            (i7 - iArr[i8]) * ((long) i5));
                            i6++;
                        }
                        // The inner loop leaves i6 at i4 + i3, so this steps i4 by 2 * i3 to the
                        // next block.
                        i4 = i6 + i3;
                    }
                }
                // Every coefficient is then multiplied by 41978 under Montgomery reduction. This
                // pass must follow all butterfly levels.
                for (int i9 = 0; i9 < 256; i9++) {
                    iArr[i9] = Reduction.montgomeryReduce(iArr[i9] * 41978L);
                }
                i++;
            } else {
                return;
            }
        }
    }

    public final synchronized void reset(boolean cond) {
        this.value = null;
        if (cond) {
            // Thread.interrupted() clears the calling thread's interrupt flag; its result is
            // discarded.
            Thread.interrupted();
        }
    }

    @Override
    public final void onMenuModeChange(MenuModel menu) {
        // Kind 3 ignores mode changes. Every other kind expects a ToolbarMenuState.
        switch (this.kind) {
            case 3:
                break;
            default:
                ToolbarMenuState menuState = (ToolbarMenuState) this.value;
                WindowCallback windowCallback = menuState.windowCallback;
                // While the overflow menu is showing, the change is reported as a close. Otherwise
                // the menu is reported open only if onPreparePanel accepts it.
                if (menuState.decorToolbar.toolbar.isOverflowMenuShowing()) {
                    windowCallback.onPanelClosed(108, menu);
                } else if (windowCallback.onPreparePanel(0, null, menu)) {
                    windowCallback.onMenuOpened(108, menu);
                }
                break;
        }
    }

    @Override
    public final Object newInstance() {
        Object obj = null;
        switch (this.kind) {
            case 14:
                try {
                    return ((Constructor) this.value).newInstance(new Object[0]);
                } catch (Exception e) {
                    ErrorReporter.rethrow(e);
                    return obj;
                }
            default:
                try {
                    Class cls = (Class) this.value;
                    return cls.cast(unsafe.allocateInstance(cls));
                } catch (InstantiationException e2) {
                    ErrorReporter.rethrow(e2);
                    return obj;
                }
        }
    }

    @Override
    public final boolean onMenuItemSelected(MenuModel menu, MenuItem menuItem) {
        switch (this.kind) {
            case 3:
                ItemSelectedListener listener = ((BottomNavigationView) this.value).e;
                if (listener != null) {
                    MainActivity mainActivity = ((NavigationSelectionListener) listener).activity;
                    boolean z = MainActivity.shouldRecreate;
                    int itemId = menuItem.getItemId();
                    // Tab indexes are word 1, excel 2, powerpoint 3 and pdf 4; anything else,
                    // including home, is 0.
                    int i2 =
                            (itemId == R.id.menu_word
                                    ? 1
                                    : itemId == R.id.menu_excel
                                            ? 2
                                            : itemId == R.id.menu_powerpoint
                                                    ? 3
                                                    : itemId == R.id.menu_pdf ? 4 : 0);
                    View view = mainActivity.viewBinding.bottomNavigation.findViewById(itemId);
                    if (view != null) {
                        View findViewById = view.findViewById(R.id.navigation_bar_item_icon_view);
                        if (findViewById != null) {
                            mainActivity.resetScaledView();
                            mainActivity.scaledView = findViewById;
                            float f;
                            // Home animates at base scale 1.0 and other tabs at 1.02. A word tap
                            // grows from 0.7956 to 1.122 over 110 ms while alpha goes from 0.55 to
                            // 1.
                            if (itemId == R.id.menu_home) {
                                f = 1.0f;
                            } else {
                                f = 1.02f;
                            }
                            mainActivity.iconScale = f;
                            findViewById.setScaleX(f * 0.78f);
                            findViewById.setScaleY(mainActivity.iconScale * 0.78f);
                            findViewById.setAlpha(0.55f);
                            findViewById.animate()
                                    .scaleX(mainActivity.iconScale * 1.1f)
                                    .scaleY(mainActivity.iconScale * 1.1f)
                                    .alpha(1.0f)
                                    .setDuration(110)
                                    .setInterpolator(MainActivity.DECELERATE_INTERPOLATOR)
                                    .withEndAction(new IconAnimationEndAction(mainActivity, findViewById, (byte) 0))
                                    .start();
                        }
                    }
                    // The tab switch happens even when the item's view or icon is not found.
                    mainActivity.onTabSelected(i2);
                }
                // This returns false in every case.
                return false;
            default:
                return false;
        }
    }

    @Override
    public final void onConnectionFailed(ReaderHost readerHost) {
        ConnectionFailedHandler handler = (ConnectionFailedHandler) this.value;
        handler.onConnectionFailed(readerHost);
    }

    @Override
    public final boolean onQueryTextChange(String str) {
        switch (this.kind) {
            // DjVu (19) reports the change as handled; HTML, ODF and the default text viewer
            // return false.
            case 19:
                ViewDjvuActivity viewDjvuActivity = (ViewDjvuActivity) this.value;
                viewDjvuActivity.searchController.query(str, false);
                return true;
            case 20:
                ViewHtmlActivity viewHtmlActivity = (ViewHtmlActivity) this.value;
                viewHtmlActivity.unusedText = str;
                ActivityViewHtmlBinding activityViewHtmlBinding = viewHtmlActivity.binding;
                // An empty query clears highlights instead of searching for an empty string.
                if (str.isEmpty()) {
                    AccentInsensitiveWebViewSearch.clear(
                            activityViewHtmlBinding.webView, activityViewHtmlBinding.appbar.searchview);
                    viewHtmlActivity.binding.appbar.searchview.a();
                } else {
                    AccentInsensitiveWebViewSearch.search(
                            activityViewHtmlBinding.webView, str, activityViewHtmlBinding.appbar.searchview);
                }
                return false;
            case 22:
                ViewOdfActivity viewOdfActivity = (ViewOdfActivity) this.value;
                int i = ViewOdfActivity.NO_FLAGS;
                if (str.isEmpty()) {
                    // ODF clears only while its WebView is usable; otherwise an empty query does
                    // nothing.
                    if (viewOdfActivity.isWebViewUsable()) {
                        ActivityViewOdfBinding activityViewOdfBinding =
                                viewOdfActivity.binding;
                        AccentInsensitiveWebViewSearch.clear(
                                activityViewOdfBinding.webView, activityViewOdfBinding.appbar.searchview);
                        viewOdfActivity.binding.appbar.searchview.a();
                    }
                } else {
                    viewOdfActivity.submitSearch();
                }
                return false;
            default:
                // Any kind other than 19, 20 and 22 is treated as a ViewTextActivity.
                ViewTextActivity viewTextActivity = (ViewTextActivity) this.value;
                int i2 = ViewTextActivity.UNSET_FLAG;
                if (str.isEmpty()) {
                    ActivityViewTextBinding activityViewTextBinding =
                            viewTextActivity.binding;
                    if (viewTextActivity.textReader != null) viewTextActivity.textReader.search("");
                    activityViewTextBinding.appbar.searchview.clearMatches();
                } else {
                    viewTextActivity.performSearch();
                }
                return false;
        }
    }

    @Override
    public final boolean onQueryTextCleared() {
        switch (this.kind) {
            case 19:
                ViewDjvuActivity viewDjvuActivity = (ViewDjvuActivity) this.value;
                viewDjvuActivity.searchController.clear();
                return true;
            case 20:
                ViewHtmlActivity viewHtmlActivity = (ViewHtmlActivity) this.value;
                ActivityViewHtmlBinding activityViewHtmlBinding =
                        viewHtmlActivity.binding;
                AccentInsensitiveWebViewSearch.clear(
                        activityViewHtmlBinding.webView, activityViewHtmlBinding.appbar.searchview);
                return false;
            case 22:
                ViewOdfActivity viewOdfActivity = (ViewOdfActivity) this.value;
                int i = ViewOdfActivity.NO_FLAGS;
                if (viewOdfActivity.isWebViewUsable()) {
                    ActivityViewOdfBinding activityViewOdfBinding =
                            viewOdfActivity.binding;
                    AccentInsensitiveWebViewSearch.clear(
                            activityViewOdfBinding.webView, activityViewOdfBinding.appbar.searchview);
                }
                return false;
            default:
                ViewTextActivity viewTextActivity = (ViewTextActivity) this.value;
                ActivityViewTextBinding activityViewTextBinding =
                        viewTextActivity.binding;
                if (viewTextActivity.textReader != null) viewTextActivity.textReader.search("");
                return false;
        }
    }

    @Override
    public final boolean onQueryTextSubmit(String str) {
        switch (this.kind) {
            case 19:
                ViewDjvuActivity viewDjvuActivity = (ViewDjvuActivity) this.value;
                IndexChecks.hideSoftInput(viewDjvuActivity);
                viewDjvuActivity.searchController.submit(str);
                return true;
            case 20:
                ViewHtmlActivity viewHtmlActivity = (ViewHtmlActivity) this.value;
                viewHtmlActivity.unusedText = str;
                // An empty submit still records the text but runs no search.
                if (!str.isEmpty()) {
                    ActivityViewHtmlBinding activityViewHtmlBinding = viewHtmlActivity.binding;
                    AccentInsensitiveWebViewSearch.search(
                            activityViewHtmlBinding.webView, str, activityViewHtmlBinding.appbar.searchview);
                }
                return true;
            case 22:
                ViewOdfActivity viewOdfActivity = (ViewOdfActivity) this.value;
                int i = ViewOdfActivity.NO_FLAGS;
                // This returns true even when the ODF WebView is not usable and nothing is
                // searched.
                if (viewOdfActivity.isWebViewUsable()) {
                    viewOdfActivity.submitSearch();
                    viewOdfActivity.binding.appbar.searchview.clearFocus();
                }
                return true;
            default:
                ViewTextActivity viewTextActivity = (ViewTextActivity) this.value;
                int i2 = ViewTextActivity.UNSET_FLAG;
                viewTextActivity.performSearch();
                viewTextActivity.binding.appbar.searchview.clearFocus();
                return true;
        }
    }

    @Override
    public final void onSearchNextClicked() {
        ViewJtdActivity viewJtdActivity = (ViewJtdActivity) this.value;
        // Clicks are ignored until the document is ready, so the script never runs on a page still
        // loading.
        if (viewJtdActivity.documentReady) {
            viewJtdActivity.evaluateScript("window.JtdReader.next()");
        }
    }

    @Override
    public final void onSearchPrevClicked() {
        ViewJtdActivity viewJtdActivity = (ViewJtdActivity) this.value;
        if (viewJtdActivity.documentReady) {
            viewJtdActivity.evaluateScript("window.JtdReader.prev()");
        }
    }

    @Override
    public final void onSearchViewClosed() {
        ViewJtdActivity viewJtdActivity = (ViewJtdActivity) this.value;
        viewJtdActivity.searchDocument("");
    }

    @Override
    public final void onSearchViewClosedAnimation() {
    }

    @Override
    public final void onSearchViewShown() {
    }

    @Override
    public final void onSearchViewShownAnimation() {
    }

    // Forward number-theoretic transform of every polynomial.
    public final void forwardNtt() {
        int i = 0;
        while (true) {
            Object obj = this.value;
            if (((SerializedParameters[]) obj).length > i) {
                int[] iArr = (int[]) ((SerializedParameters[]) obj)[i].coefficients;
                int i2 = 0;
                // Lengths run 128, 64, ..., 1 over 8 levels. Because i2 is pre-incremented,
                // zetas[1] through zetas[255] are used in order and zetas[0] never is.
                for (int i3 = 128; i3 > 0; i3 >>>= 1) {
                    int i4 = 0;
                    while (i4 < 256) {
                        i2++;
                        int i5 = NttConstants.zetas[i2];
                        for (int i6 = i4; i6 < i4 + i3; i6++) {
                            int i7 = i6 + i3;
                            // Only the product is Montgomery-reduced. The sum and difference are
                            // not, so coefficient magnitudes can grow at each level and the input
                            // must be small enough to stay within int.
                            int i8 = Reduction.montgomeryReduce(iArr[i7] * ((long) i5));
                            iArr[i7] = iArr[i6] - i8;
                            iArr[i6] = iArr[i6] + i8;
                        }
                        // This skips the upper half of each block, which the inner loop already
                        // updated through i7.
                        i4 += i3 * 2;
                    }
                }
                i++;
            } else {
                return;
            }
        }
    }

    // Splits each coefficient into high bits (kept here) and low 13 bits (stored in the other vector).
    public final void splitPower2(TaggedValueHolder taggedClass9OrCycloPart) {
        int i = 0;
        while (true) {
            Object obj = this.value;
            if (((SerializedParameters[]) obj).length > i) {
                SerializedParameters poly = ((SerializedParameters[]) obj)[i];
                SerializedParameters otherPoly = ((SerializedParameters[]) taggedClass9OrCycloPart.value)[i];
                int[] iArr = (int[]) poly.coefficients;
                int[] iArr2 = (int[]) otherPoly.coefficients;
                for (int i2 = 0; i2 < 256; i2++) {
                    int coefficient = iArr[i2];
                    // Adding 4095 before the shift puts the low part in [-4095, 4096]. For
                    // example, 10000 splits into 1 and 1808, 12288 into 1 and 4096, and 12289 into
                    // 2 and -4095.
                    int i3 = coefficient + 4095;
                    iArr[i2] = i3 >> 13;
                    iArr2[i2] = coefficient - (i3 & -8192);
                }
                i++;
            } else {
                return;
            }
        }
    }

    public final void reduceModulus() {
        for (int i = 0; i < ((SerializedParameters[]) this.value).length; i++) {
            int[] iArr = (int[]) ((SerializedParameters[]) this.value)[i].coefficients;
            for (int i2 = 0; i2 < 256; i2++) {
                int i3 = iArr[i2];
                // This subtracts 8380417 times i3 / 2^23 rounded to nearest, so 8380418 becomes 1
                // and -1 stays -1. The result stays congruent mod 8380417, but inputs above
                // 2147483647 - 4194304 overflow the addition.
                iArr[i2] = i3 - (((i3 + 4194304) >> 23) * 8380417);
            }
        }
    }

    public final WorkToken removeEntry(WorkKey workKey) {
        workKey.getClass();
        return (WorkToken) ((LinkedHashMap) this.value).remove(workKey);
    }

    public final List removeMatching(String str) {
        // getClass() throws NullPointerException for a null id before the map is touched.
        str.getClass();
        LinkedHashMap linkedHashMap = (LinkedHashMap) this.value;
        LinkedHashMap linkedHashMap2 = new LinkedHashMap();
        // Matches are collected first and removed in a second loop, because removing from
        // linkedHashMap while iterating its entrySet throws ConcurrentModificationException.
        for (Map.Entry entry : (Set<Map.Entry>) linkedHashMap.entrySet()) {
            if (Equality.areEqual(((WorkKey) entry.getKey()).workId, str)) {
                linkedHashMap2.put(entry.getKey(), entry.getValue());
            }
        }
        for (WorkKey workKey : (Set<WorkKey>) linkedHashMap2.keySet()) {
            linkedHashMap.remove(workKey);
        }
        // The result keeps the map's insertion order.
        return CollectionUtils.toList((Iterable) linkedHashMap2.values());
    }

    @Override
    public final FactoryNode adapt(FactoryDescriptor binding) {
        return new ResourceModelLoader((Resources) this.value, binding.build(Uri.class, AssetFileDescriptor.class));
    }

    public final void removeChildAt(int position) {
        RecyclerView recyclerView = (RecyclerView) this.value;
        View childAt = recyclerView.getChildAt(position);
        if (childAt != null) {
            recyclerView.q(childAt);
            // The animation is cleared before the view is removed.
            childAt.clearAnimation();
        }
        recyclerView.removeViewAt(position);
    }

    public void focusView() {
        View view = (View) this.value;
        if (view != null) {
            View target;
            // An editable view, or one in edit mode, takes focus itself. Otherwise the view
            // currently focused in the window is used.
            if (!view.isInEditMode() && !view.onCheckIsTextEditor()) {
                target = view.getRootView().findFocus();
            } else {
                view.requestFocus();
                target = view;
            }
            if (target == null) {
                // This falls back to the content root when nothing has focus.
                target = view.getRootView().findViewById(android.R.id.content);
            }
            // Nothing is posted unless the target's window has focus.
            if (target != null && target.hasWindowFocus()) {
                target.post(new FocusedViewRunnable(target, (byte) 0));
            }
        }
    }

    public final WorkToken getOrCreateEntry(WorkKey workKey) {
        LinkedHashMap linkedHashMap = (LinkedHashMap) this.value;
        Object obj = linkedHashMap.get(workKey);
        // Only WorkToken values are stored, so null means absent. The check and the insert are not
        // atomic.
        if (obj == null) {
            obj = new WorkToken(workKey);
            linkedHashMap.put(workKey, obj);
        }
        return (WorkToken) obj;
    }

    // Fills every polynomial with coefficients in [-eta, eta] sampled from the seed and an increasing nonce.
    public final void sampleEta(byte[] seed, short nonce) {
        int i = 0;
        while (true) {
            Object obj = this.value;
            if (((SerializedParameters[]) obj).length > i) {
                SerializedParameters[] polys = (SerializedParameters[]) obj;
                SerializedParameters poly = polys[i];
                // The next nonce is taken before this polynomial uses the current one, so
                // polynomial i uses nonce + i. The short wraps past 32767, but only its low 16
                // bits are hashed.
                short nOnce = (short) (nonce + 1);
                XofDigest digest = (XofDigest) ((TypedHolder) poly.symmetric).value;
                byte eta = ((EngineParameters) poly.params).eta;
                int blocks;
                if (eta == 2) {
                    blocks = 1;
                } else {
                    if (eta != 4) {
                        Failures.fail("Wrong Dilithium Eta!");
                        return;
                    }
                    blocks = 2;
                }
                // Each block is 136 bytes, so eta 2 starts with 136 bytes and eta 4 with 272. Any
                // other eta calls Failures.fail and returns, leaving this and later polynomials
                // unchanged.
                int i2 = blocks * 136;
                byte[] buffer = new byte[i2];
                // The digest is reset per polynomial, so each polynomial squeezes its own stream
                // from the seed followed by its nonce.
                digest.init(digest.bitLength);
                // The nonce is little-endian: 258 gives the bytes 2, 1.
                byte[] nonceBytes = {(byte) nonce, (byte) (nonce >> 8)};
                digest.update(seed, 0, seed.length);
                digest.update(nonceBytes, 0, 2);
                digest.squeeze(0, i2, buffer);
                // Rejection sampling may accept fewer than 256 values. Each extra pass squeezes
                // 136 more bytes and fills from index count onward until all 256 are set; later
                // passes use 136 bytes even when eta is 4.
                for (int count = SerializedParameters.rejectEta(poly, 0, 256, buffer, i2, eta);
                        count < 256;
                        count += SerializedParameters.rejectEta(poly, count, 256 - count, buffer, 136, eta)) {
                    digest.squeeze(0, 136, buffer);
                }
                i++;
                nonce = nOnce;
            } else {
                return;
            }
        }
    }
}
