/*
 * One class plays many unrelated roles, chosen by the kind byte fixed at construction, and payload
 * holds the object each role works on. Most methods cast payload to the type their role needs, so
 * calling a method meant for another kind fails with ClassCastException. The roles cover
 * polynomial arithmetic on arrays of 256-coefficient EventUploader tables (sampling, forward and
 * inverse transforms, reduction, decomposition, addition), digest updates, wrapping a WebView
 * provider factory, search and menu callbacks for the viewer activities and MainActivity, and
 * keyed map bookkeeping. Further roles are field writing, buffer draining and constructor-free
 * instantiation through the static Unsafe that the Class constructor sets.
 */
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

public class MultiKindHolder implements ValueSource, Resettable, Monitor, Observer, WebViewFactory, DigestUpdater, SearchMatcher, SearchListener, SearchQueryListener, ConnectionListener, Decoder, MenuCallback, Drainable, Factory {
    /**
     * Shared by every instance. The Class constructor sets it the first time one runs, and
     * newInstance reads it, so newInstance throws NullPointerException if no such constructor has
     * run yet.
     */
    public static Unsafe unsafe;
    /**
     * Set at construction and never changed. get, onMenuUpdated, the search callbacks and
     * onMenuItemSelected switch on it; the other methods ignore it and assume the payload type of
     * their role.
     */
    public final byte kind;
    /**
     * Its runtime type depends on kind and constructor: a LinkedHashMap for kind 11, a four-byte
     * ByteBuffer for 15, an EventUploader array for 3 and a Class for 14. clearAndInterrupt sets
     * it back to null.
     */
    public Object payload;

    /**
     * Kind 11 gets an insertion-ordered LinkedHashMap for removeEntry, removeMatching and
     * getOrCreate, and 12 gets an AccessOrderMap with capacity 8 and load factor 0.75. Kind 15
     * gets the scratch buffer that update writes into, and 23 gets an empty ArrayList. Any other
     * kind leaves payload null until something assigns it.
     */
    public MultiKindHolder(byte kind) {
        this.kind = kind;
        switch (kind) {
            case 11:
                this.payload = new LinkedHashMap();
                return;
            case 12:
                this.payload = new AccessOrderMap(8, 0.75F, true, (byte) 0);
                return;
            case 15:
                this.payload = ByteBuffer.allocate(4);
                return;
            case 23:
                this.payload = new ArrayList();
                return;
            default:
                return;
        }
    }

    private final void noOp(Menu menu) {
    }

    @Override
    public final boolean hasMatch() {
        // Matcher.find resumes after the previous match, so repeated calls step through successive
        // matches and return false once none remain.
        return ((Matcher) this.payload).find();
    }

    /**
     * Hashes input, then the index as four big-endian bytes taken from the shared scratch buffer;
     * a null index hashes nothing, not even input. Example: index 258 appends bytes 00 00 01 02
     * after input.
     */
    @Override
    public final void update(byte[] input, Object index, MessageDigest messageDigest) {
        Integer num = (Integer) index;
        if (num == null) {
            return;
        }
        messageDigest.update(input);
        // The lock guards the one shared buffer, because putInt advances its position and
        // concurrent writers would mix bytes. Resetting the position to 0 before each write keeps
        // a second putInt from overflowing the four bytes.
        synchronized (((ByteBuffer) this.payload)) {
            ((Buffer) (ByteBuffer) this.payload).position(0);
            messageDigest.update(((ByteBuffer) this.payload).putInt(num.intValue()).array());
        }
    }

    /**
     * Adds other's coefficients into this object's tables slot by slot, for all 256 slots of each
     * table, with no reduction, so results are plain int sums. other must hold at least as many
     * tables as this, and its tables are only read.
     */
    public final void addTables(MultiKindHolder other) {
        int i = 0;
        while (true) {
            EventUploader[] tables = (EventUploader[]) this.payload;
            if (i >= tables.length) {
                return;
            }
            EventUploader table1 = tables[i];
            EventUploader table2 = ((EventUploader[]) other.payload)[i];
            int[] results = (int[]) table1.coeffs;
            int[] coeffs = (int[]) table2.coeffs;
            for (int j = 0; j < 256; j++) {
                results[j] = results[j] + coeffs[j];
            }
            i++;
        }
    }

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
     * For kinds holding a ConversionProgressDialog, finishDialog closes it and isCancelled reports
     * whether cancellation was requested on it.
     */
    @Override
    public final void finishDialog() {
        ((ConversionProgressDialog) this.payload).finish();
    }

    /**
     * Adds 0x7fe001, which equals the 8380417 that reduce subtracts, to each negative coefficient.
     * c >> 31 is -1 for negative c and 0 otherwise, so the mask selects 0x7fe001 or 0. Example: -5
     * becomes 8380412, while 7 stays 7.
     */
    public final void reduceCoefficients() {
        int i = 0;
        while (true) {
            EventUploader[] tables = (EventUploader[]) this.payload;
            if (i >= tables.length) {
                return;
            }
            int[] coeffs = (int[]) tables[i].coeffs;
            for (int j = 0; j < 256; j++) {
                int c = coeffs[j];
                coeffs[j] = c + ((c >> 31) & 0x7fe001);
            }
            i++;
        }
    }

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
        TypedHolder holder = new TypedHolder((byte) 21, startUpCallback);
        Invoker startUpHandler = new Invoker(holder);
        TaggedBridge callbackBridge = new TaggedBridge((byte) 22, new CallbackAdapter((byte) 20, callbackAdapter));
        boundaryInterface.startUpWebView(startUpHandler, new Invoker(callbackBridge));
    }

    /**
     * For kind 8, builds a new EventTransport from the Context in a Holder payload, using a fixed
     * event name and the static EventTransport.version. Every other kind treats payload as an
     * Observer, calls its get and wraps the Source in a SourceWrapper. Each call creates a new
     * object.
     */
    @Override
    public final Object get() {
        switch (this.kind) {
            case 8:
                Context context = (Context) ((Holder) this.payload).value;
                byte version = EventTransport.version;
                return new EventTransport(context, "com.google.android.datatransport.events", version);
            default:
                Source source = (Source) ((Observer) this.payload).get();
                return new SourceWrapper(source);
        }
    }

    @Override
    public final ProfileStoreBoundaryInterface getProfileStore() {
        return (ProfileStoreBoundaryInterface) ProxyUtil.wrap(ProfileStoreBoundaryInterface.class, ((WebViewProviderFactoryBoundaryInterface) this.payload).getProfileStore());
    }

    @Override
    public final StaticsBoundaryInterface getStatics() {
        return (StaticsBoundaryInterface) ProxyUtil.wrap(StaticsBoundaryInterface.class, ((WebViewProviderFactoryBoundaryInterface) this.payload).getStatics());
    }

    @Override
    public final WebkitToCompatConverterBoundaryInterface getWebkitToCompatConverter() {
        return (WebkitToCompatConverterBoundaryInterface) ProxyUtil.wrap(WebkitToCompatConverterBoundaryInterface.class, ((WebViewProviderFactoryBoundaryInterface) this.payload).getWebkitToCompatConverter());
    }

    /**
     * Returns the KeyConverterRegistry payload (kind 4) only when cls is exactly
     * KeyConverterType.class; any other class gets null. cls.cast throws ClassCastException if the
     * registry is not an instance of that type.
     */
    public final Object castTo(Class cls) {
        if (cls.equals(KeyConverterType.class)) {
            return cls.cast((KeyConverterRegistry) this.payload);
        }
        return null;
    }

    /**
     * Does nothing when no view is held. Otherwise it asks the input method service to hide the
     * soft keyboard for that view's window token.
     */
    public void hideKeyboard() {
        View view = (View) this.payload;
        if (view != null) {
            ((InputMethodManager) view.getContext().getSystemService("input_method")).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public final boolean isCancelled() {
        return ((ConversionProgressDialog) this.payload).isCancellationRequested();
    }

    /**
     * For every table, runs in-place butterfly passes over the 256 coefficients, with span len
     * doubling 1, 2, ..., 128. It then multiplies each coefficient by 41978 through
     * Reducer.reduce.
     */
    public final void inverseTransform() {
        for (int i = 0; i < ((EventUploader[]) this.payload).length; i++) {
            int[] coeffs = (int[]) ((EventUploader[]) this.payload)[i].coeffs;
            int k = 256;
            // k starts at 256 and drops once per block, for 128 + 64 + ... + 1 = 255 blocks. Zetas
            // are therefore read negated from table[255] down to table[1], the reverse of
            // forwardTransform's order.
            for (int len = 1; len < 256; len <<= 1) {
                for (int start = 0; start < 256; start += 2 * len) {
                    k--;
                    int zeta = NttConstants.zetas[k] * -1;
                    for (int j = start; j < start + len; j++) {
                        int t = coeffs[j];
                        int partner = j + len;
                        // coeffs[j] can be written first because partner differs from j, so the
                        // next line still reads the old coeffs[partner]. The sum is left
                        // unreduced; only the difference is multiplied by zeta and reduced.
                        coeffs[j] = coeffs[partner] + t;
                        coeffs[partner] = t - coeffs[partner];
                        coeffs[partner] = Reducer.reduce((long) zeta * coeffs[partner]);
                    }
                }
            }
            for (int j = 0; j < 256; j++) {
                coeffs[j] = Reducer.reduce(coeffs[j] * 41978L);
            }
        }
    }

    /**
     * Drops the payload under this object's lock. Thread.interrupted() returns and clears the
     * calling thread's interrupt status; it does not interrupt any thread.
     */
    public final synchronized void clearAndInterrupt(boolean clearInterrupt) {
        this.payload = null;
        if (clearInterrupt) {
            Thread.interrupted();
        }
    }

    /**
     * Kind 1 ignores menu updates. Otherwise, a showing overflow menu is reported closed with
     * panel id 108. If the overflow menu is not showing, the menu is reported opened only when
     * onPreparePanel with feature 0 returns true.
     */
    @Override
    public final void onMenuUpdated(Menu menu) {
        switch (this.kind) {
            case 1:
                return;
            default:
                ToolbarHolder viewToolbarMenuPresenterCallbackDelegate = (ToolbarHolder) this.payload;
                boolean isOverflowMenuShowing = viewToolbarMenuPresenterCallbackDelegate.toolbarWrapper.toolbar.isOverflowMenuShowing();
                WindowCallbackDelegate windowCallbackDelegate = viewToolbarMenuPresenterCallbackDelegate.windowCallback;
                if (isOverflowMenuShowing) {
                    windowCallbackDelegate.onPanelClosed(108, menu);
                    return;
                } else if (windowCallbackDelegate.onPreparePanel(0, null, menu)) {
                    windowCallbackDelegate.onMenuOpened(108, menu);
                    return;
                } else {
                    return;
                }
        }
    }

    /**
     * For each table, runs in-place butterfly passes with span len halving from 128 to 1. For each
     * pair (j, j+len), t is the reduced product of zeta and the upper value; upper becomes lower -
     * t and lower becomes lower + t, neither reduced. Example: the first pass is one block using
     * table[1], pairing 0 with 128, 1 with 129 and so on.
     */
    public final void forwardTransform() {
        int i = 0;
        while (true) {
            EventUploader[] tables = (EventUploader[]) this.payload;
            if (i >= tables.length) {
                return;
            }
            int[] coeffs = (int[]) tables[i].coeffs;
            int k = 0;
            int len = 128;
            while (true) {
                if (len <= 0) {
                    break;
                }
                int start = 0;
                while (start < 256) {
                    // k is incremented before the read, so the 255 blocks use table[1] through
                    // table[255] and table[0] is never read here.
                    k++;
                    int zeta = NttConstants.zetas[k];
                    for (int j = start; j < start + len; j++) {
                        int t = Reducer.reduce((long) zeta * coeffs[j + len]);
                        coeffs[j + len] = coeffs[j] - t;
                        coeffs[j] = coeffs[j] + t;
                    }
                    start += len * 2;
                }
                len >>>= 1;
            }
            i++;
        }
    }

    /**
     * Creates an instance of the Class payload (kind 14) without running any constructor, via
     * Unsafe.allocateInstance, so its fields keep default values. An InstantiationException, such
     * as for an abstract class, is reported and null is returned.
     */
    @Override
    public final Object newInstance() {
        try {
            Class<?> cls = (Class) this.payload;
            return cls.cast(unsafe.allocateInstance(cls));
        } catch (InstantiationException e) {
            ErrorReporter.report(e);
            return null;
        }
    }

    /**
     * Splits each coefficient c of this object's tables into a high part stored back here and a
     * low part written into other's tables, with c = high * 8192 + low and low in [-4095, 4096].
     * Adding 4095 before the 13-bit shift rounds, and & -8192 clears the low 13 bits to give high
     * * 8192. Example: 10000 gives 1 and 1808; 12289 gives 2 and -4095.
     */
    public final void decompose(MultiKindHolder other) {
        int i = 0;
        while (true) {
            EventUploader[] tables = (EventUploader[]) this.payload;
            if (i >= tables.length) {
                return;
            }
            EventUploader table = tables[i];
            EventUploader table2 = ((EventUploader[]) other.payload)[i];
            int[] results = (int[]) table.coeffs;
            int[] coeffs = (int[]) table2.coeffs;
            for (int j = 0; j < 256; j++) {
                int c = results[j];
                int c1 = c + 4095;
                results[j] = c1 >> 13;
                coeffs[j] = c - (c1 & -8192);
            }
            i++;
        }
    }

    @Override
    public final void onConnectionFailed(ConnectionError connectionError) {
        ((ConnectionDelegate) this.payload).onConnectionFailed(connectionError);
    }

    /**
     * Dispatches on kind: 16 drives the DjVu viewer, 17 the HTML viewer, 19 the ODF viewer and any
     * other kind the text viewer. A non-empty query starts a search and an empty one clears
     * highlights. Only the DjVu branch returns true.
     */
    @Override
    public final boolean onQueryTextChange(String query) {
        switch (this.kind) {
            case 16:
                ((ViewDjvuActivity) this.payload).searchController.query(query, false);
                return true;
            case 17: {
                ViewHtmlActivity viewHtmlActivity = (ViewHtmlActivity) this.payload;
                // The query is stored even when it is empty, so searchQuery always holds the
                // latest text.
                viewHtmlActivity.unusedText = query;
                if (!query.isEmpty()) {
                    ActivityViewHtmlBinding activityViewHtmlBinding = viewHtmlActivity.binding;
                    AccentInsensitiveWebViewSearch.search(activityViewHtmlBinding.webView, query, activityViewHtmlBinding.appbar.searchview);
                    return false;
                }
                ActivityViewHtmlBinding activityViewHtmlBinding2 = viewHtmlActivity.binding;
                AccentInsensitiveWebViewSearch.clear(activityViewHtmlBinding2.webView, activityViewHtmlBinding2.appbar.searchview);
                viewHtmlActivity.binding.appbar.searchview.clearMatches();
                return false;
            }
            case 19: {
                if (!query.isEmpty()) {
                    int unsetFlag = ViewOdfActivity.UNSET_FLAG;
                    ((ViewOdfActivity) this.payload).performSearch();
                    return false;
                }
                int unsetFlag = ViewOdfActivity.UNSET_FLAG;
                ViewOdfActivity viewOdfActivity = (ViewOdfActivity) this.payload;
                // With no loaded content, an empty query is ignored and nothing is cleared.
                if (!viewOdfActivity.isContentLoaded()) {
                    return false;
                }
                ActivityViewOdfBinding activityViewOdfBinding = viewOdfActivity.binding;
                AccentInsensitiveWebViewSearch.clear(activityViewOdfBinding.webView, activityViewOdfBinding.appbar.searchview);
                viewOdfActivity.binding.appbar.searchview.clearMatches();
                return false;
            }
            default: {
                if (!query.isEmpty()) {
                    int unsetFlag = ViewTextActivity.UNSET_FLAG;
                    ((ViewTextActivity) this.payload).performSearch();
                    return false;
                }
                int unsetFlag = ViewTextActivity.UNSET_FLAG;
                ViewTextActivity viewTextActivity = (ViewTextActivity) this.payload;
                LargeTextReader largeTextReader = viewTextActivity.textReader;
                // textReader may be null, in which case only the search view's matches are
                // cleared.
                if (largeTextReader != null) {
                    largeTextReader.search("");
                }
                viewTextActivity.binding.appbar.searchview.clearMatches();
                return false;
            }
        }
    }

    /**
     * Uses the same kind dispatch as onQueryTextChange but only clears web view or reader
     * highlights. Unlike the empty-query path there, it never calls clearMatches on the search
     * view.
     */
    @Override
    public final boolean onQueryTextCleared() {
        switch (this.kind) {
            case 16:
                ((ViewDjvuActivity) this.payload).searchController.clear();
                return true;
            case 17: {
                ActivityViewHtmlBinding activityViewHtmlBinding = ((ViewHtmlActivity) this.payload).binding;
                AccentInsensitiveWebViewSearch.clear(activityViewHtmlBinding.webView, activityViewHtmlBinding.appbar.searchview);
                return false;
            }
            case 19: {
                int unsetFlag = ViewOdfActivity.UNSET_FLAG;
                ViewOdfActivity viewOdfActivity = (ViewOdfActivity) this.payload;
                if (!viewOdfActivity.isContentLoaded()) {
                    return false;
                }
                ActivityViewOdfBinding activityViewOdfBinding = viewOdfActivity.binding;
                AccentInsensitiveWebViewSearch.clear(activityViewOdfBinding.webView, activityViewOdfBinding.appbar.searchview);
                return false;
            }
            default: {
                int unsetFlag = ViewTextActivity.UNSET_FLAG;
                ViewTextActivity viewTextActivity = (ViewTextActivity) this.payload;
                LargeTextReader largeTextReader = viewTextActivity.textReader;
                if (largeTextReader != null) {
                    largeTextReader.search("");
                }
                return false;
            }
        }
    }

    /**
     * Kind 16 hides the keyboard before submitting to the DjVu controller. HTML stores the query
     * and searches only when it is non-empty, ODF searches and drops focus only once content is
     * loaded, and the text viewer always searches and drops focus. Every branch returns true.
     */
    @Override
    public final boolean onQueryTextSubmit(String query) {
        switch (this.kind) {
            case 16: {
                ViewDjvuActivity viewDjvuActivity = (ViewDjvuActivity) this.payload;
                KeyboardHelper.hide(viewDjvuActivity);
                viewDjvuActivity.searchController.submit(query);
                return true;
            }
            case 17: {
                ViewHtmlActivity viewHtmlActivity = (ViewHtmlActivity) this.payload;
                viewHtmlActivity.unusedText = query;
                if (!query.isEmpty()) {
                    ActivityViewHtmlBinding activityViewHtmlBinding = viewHtmlActivity.binding;
                    AccentInsensitiveWebViewSearch.search(activityViewHtmlBinding.webView, query, activityViewHtmlBinding.appbar.searchview);
                }
                return true;
            }
            case 19: {
                int unsetFlag = ViewOdfActivity.UNSET_FLAG;
                ViewOdfActivity viewOdfActivity = (ViewOdfActivity) this.payload;
                if (viewOdfActivity.isContentLoaded()) {
                    viewOdfActivity.performSearch();
                    viewOdfActivity.binding.appbar.searchview.clearFocus();
                }
                return true;
            }
            default: {
                int unsetFlag = ViewTextActivity.UNSET_FLAG;
                ViewTextActivity viewTextActivity = (ViewTextActivity) this.payload;
                viewTextActivity.performSearch();
                viewTextActivity.binding.appbar.searchview.clearFocus();
                return true;
            }
        }
    }

    /**
     * Next and previous do nothing until documentReady is set on the ViewJtdActivity payload.
     * After that they evaluate window.JtdReader.next() or prev() in the page.
     */
    @Override
    public final void onSearchNextClicked() {
        ViewJtdActivity viewJtdActivity = (ViewJtdActivity) this.payload;
        if (viewJtdActivity.documentReady) {
            viewJtdActivity.evaluateScript("window.JtdReader.next()");
        }
    }

    @Override
    public final void onSearchPrevClicked() {
        ViewJtdActivity viewJtdActivity = (ViewJtdActivity) this.payload;
        if (viewJtdActivity.documentReady) {
            viewJtdActivity.evaluateScript("window.JtdReader.prev()");
        }
    }

    /**
     * Closing the search view searches for the empty string; the show and animation callbacks
     * below do nothing.
     */
    @Override
    public final void onSearchViewClosed() {
        Set set = ViewJtdActivity.ASSET_FILES;
        ((ViewJtdActivity) this.payload).searchDocument("");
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

    /**
     * Only kind 1, holding a BottomNavigationView with a selection listener, reacts; that listener
     * is cast to ActivityHolder to reach MainActivity. Item ids map to tabs 0 (home) through 4
     * (pdf), and unrecognised ids fall back to 0. The method always returns false.
     */
    @Override
    public final boolean onMenuItemSelected(Menu menu, MenuItem menuItem) {
        switch (this.kind) {
            case 1:
                MenuListener menuListener = ((BottomNavigationView) this.payload).selectedListener;
                if (menuListener != null) {
                    boolean shouldRecreate = MainActivity.shouldRecreate;
                    MainActivity mainActivity = ((ActivityHolder) menuListener).activity;
                    int itemId = menuItem.getItemId();
                    int tabIndex = 0;
                    if (itemId == R.id.menu_home) {
                        tabIndex = 0;
                    } else if (itemId == R.id.menu_word) {
                        tabIndex = 1;
                    } else if (itemId == R.id.menu_excel) {
                        tabIndex = 2;
                    } else if (itemId == R.id.menu_powerpoint) {
                        tabIndex = 3;
                    } else if (itemId == R.id.menu_pdf) {
                        tabIndex = 4;
                    }
                    View item = mainActivity.viewBinding.bottomNavigation.findViewById(itemId);
                    if (item != null) {
                        View view = item.findViewById(R.id.navigation_bar_item_icon_view);
                        if (view != null) {
                            // Any running tab animation is cancelled before the new icon is
                            // recorded in animatedTabIcon.
                            mainActivity.resetScaledView();
                            mainActivity.scaledView = view;
                            // Home uses a base scale of 1.0 and other tabs 1.02. The icon drops to
                            // base * 0.78 at alpha 0.55, then grows to base * 1.1 at full alpha
                            // over 110 ms. For the word tab that is 0.7956 up to 1.122, and
                            // TabAnimationListener runs at the end.
                            mainActivity.iconScale = (itemId == R.id.menu_home) ? 1.0f : 1.02f;
                            view.setScaleX(mainActivity.iconScale * 0.78f);
                            view.setScaleY(mainActivity.iconScale * 0.78f);
                            view.setAlpha(0.55f);
                            view.animate().scaleX(mainActivity.iconScale * 1.1f).scaleY(mainActivity.iconScale * 1.1f).alpha(1.0f).setDuration(110L).setInterpolator(MainActivity.DECELERATE_INTERPOLATOR).withEndAction(new IconAnimationEndAction(mainActivity, view, (byte) 0)).start();
                        }
                    }
                    // Runs even when the item or its icon view was not found, so tab switching
                    // does not depend on the animation.
                    mainActivity.onTabSelected(tabIndex);
                    return false;
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * Subtracts 8380417 times c / 2^23 rounded to nearest: adding 4194304 (2^22) before the
     * arithmetic 23-bit shift does the rounding. Example: 8380418 gives quotient 1 and result 1,
     * and -8380416 gives quotient -1 and result 1. Small negatives such as -1 stay as they are.
     */
    public final void reduce() {
        int i = 0;
        while (true) {
            EventUploader[] tables = (EventUploader[]) this.payload;
            if (i >= tables.length) {
                return;
            }
            int[] coeffs = (int[]) tables[i].coeffs;
            for (int j = 0; j < 256; j++) {
                int c = coeffs[j];
                coeffs[j] = c - (((c + 4194304) >> 23) * 8380417);
            }
            i++;
        }
    }

    /**
     * key.getClass() acts as a null check, throwing NullPointerException before the map is
     * touched. The method returns the removed entry, or null when the key is absent.
     */
    public final KeyedEntry removeEntry(Key key) {
        key.getClass();
        return (KeyedEntry) ((LinkedHashMap) this.payload).remove(key);
    }

    /**
     * Matches are collected into a separate map and removed afterwards, because removing from map
     * while iterating its entry set would throw ConcurrentModificationException. Removed values
     * are returned in the map's iteration order, and no match gives an empty list.
     */
    public final List removeMatching(String id) {
        id.getClass();
        LinkedHashMap map = (LinkedHashMap) this.payload;
        LinkedHashMap matches = new LinkedHashMap();
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            if (Equality.areEqual(((Key) entry.getKey()).id, id)) {
                matches.put(entry.getKey(), entry.getValue());
            }
        }
        for (Key key : (Set<Key>) matches.keySet()) {
            map.remove(key);
        }
        return Lists.toList((Iterable) matches.values());
    }

    /**
     * The RecyclerView is told the child is detaching and the child's animation is stopped before
     * removal. If no child exists at index, removeViewAt is still called.
     */
    public final void removeChildAt(int index) {
        RecyclerView recyclerView = (RecyclerView) this.payload;
        View childAt = recyclerView.getChildAt(index);
        if (childAt != null) {
            recyclerView.dispatchChildDetached(childAt);
            childAt.clearAnimation();
        }
        recyclerView.removeViewAt(index);
    }

    /**
     * If the view is in edit mode or is a text editor, it requests focus and becomes the target.
     * Otherwise the target is the view holding focus in its window, falling back to
     * android.R.id.content. FocusRunnable is posted only if the target has window focus, and a
     * null payload does nothing.
     */
    public void focusView() {
        View view = (View) this.payload;
        if (view == null) {
            return;
        }
        View target;
        if (!view.isInEditMode() && !view.onCheckIsTextEditor()) {
            target = view.getRootView().findFocus();
        } else {
            view.requestFocus();
            target = view;
        }
        if (target == null) {
            target = view.getRootView().findViewById(android.R.id.content);
        }
        if (target != null && target.hasWindowFocus()) {
            target.post(new FocusRunnable(target, (byte) 0));
        }
    }

    /**
     * Works on any Map payload, such as kinds 11 or 12. A key mapped to null counts as absent and
     * gets a fresh KeyedEntry; there is no locking around the get-then-put.
     */
    public final KeyedEntry getOrCreate(Key key) {
        Map map = (Map) this.payload;
        KeyedEntry entry = (KeyedEntry) map.get(key);
        if (entry != null) {
            return entry;
        }
        KeyedEntry entry2 = new KeyedEntry(key);
        map.put(key, entry2);
        return entry2;
    }

    /**
     * Fills each table in order by hashing seed plus a two-byte little-endian nonce, then letting
     * EventUploader.absorb take coefficients from squeezed output until all 256 are set. The nonce
     * rises by one per table and wraps as a short; for example, 0x0102 hashes bytes 02 01 and the
     * next table uses 0x0103. Eta 2 starts with 136 bytes and eta 4 with 272; any other eta calls
     * ErrorUtils.raise and, if that returns, stops.
     */
    public final void sampleChallenge(byte[] seed, short nonce) {
        int i = 0;
        while (true) {
            EventUploader[] tables = (EventUploader[]) this.payload;
            if (i >= tables.length) {
                return;
            }
            EventUploader eventUploader = tables[i];
            short nextNonce = (short) (nonce + 1);
            Hasher keccakDigest = (Hasher) ((PaginationExecutor) eventUploader.sampler).digest;
            byte eta = ((SecurityParameters) eventUploader.params).eta;
            int blocks;
            if (eta == 2) {
                blocks = 1;
            } else {
                if (eta != 4) {
                    ErrorUtils.raise("Wrong Dilithium Eta!");
                    return;
                }
                blocks = 2;
            }
            int rate = blocks * 136;
            byte[] output = new byte[rate];
            // The digest is reset for every table, so no table's input carries over into the next.
            keccakDigest.reset(keccakDigest.outputLength);
            byte[] input = {(byte) nonce, (byte) (nonce >> 8)};
            keccakDigest.update(seed, 0, seed.length);
            keccakDigest.update(input, 0, 2);
            keccakDigest.squeeze(0, rate, output);
            // absorb returns how many coefficients it accepted. Each later round squeezes 136
            // bytes, using only the start of output, until j reaches 256.
            int j = EventUploader.absorb(eventUploader, 0, 256, output, rate, eta);
            while (j < 256) {
                keccakDigest.squeeze(0, 136, output);
                j += EventUploader.absorb(eventUploader, j, 256 - j, output, 136, eta);
            }
            i++;
            nonce = nextNonce;
        }
    }

    /**
     * Writes a tag with wire type 2, then the message's serialized size via writeUInt32, then the
     * body through writer with this holder as the output. The length has to precede the body.
     */
    public final void writeField(int fieldNumber, Object obj, Writer writer) {
        ImageContainer codedOutputStream = (ImageContainer) this.payload;
        Message message = (Message) obj;
        codedOutputStream.writeTag(fieldNumber, 2);
        codedOutputStream.writeUInt32(message.getSerializedSize(writer));
        writer.writeTo(message, this);
    }

    /**
     * The read into the channel's buffer is called on the current thread and returns before a
     * kind-6 ReadTask is queued on the channel's executor.
     */
    @Override
    public final void drainBuffer() {
        AsyncChannel asyncChannel = (AsyncChannel) this.payload;
        ByteBuffer byteBuffer = asyncChannel.buffer;
        asyncChannel.source.read(asyncChannel, byteBuffer);
        ReadTask readTask = new ReadTask((byte) 6, asyncChannel);
        asyncChannel.executor.execute(readTask);
    }

    /**
     * Kind 3 allocates count tables, each a new EventUploader sharing the same SecurityParameters.
     * A count of 0 gives an empty array, on which the table methods do nothing.
     */
    public MultiKindHolder(SecurityParameters securityParameters, int count) {
        this.kind = (byte) 3;
        this.payload = new EventUploader[count];
        for (int i = 0; i < count; i++) {
            ((EventUploader[]) this.payload)[i] = new EventUploader(securityParameters);
        }
    }

    /**
     * Kind 28 links the two objects both ways: this holder writes through the container, and the
     * container's writer field refers back to this holder.
     */
    public MultiKindHolder(ImageContainer imageContainer) {
        this.kind = (byte) 28;
        byte[] emptyBytes = ByteConstants.EMPTY;
        this.payload = imageContainer;
        imageContainer.writer = this;
    }

    /**
     * Stores any object as the payload for the given kind, without checks.
     */
    public MultiKindHolder(byte kind, Object obj) {
        this.kind = kind;
        this.payload = obj;
    }

    /**
     * Kind 14 looks up Unsafe's theUnsafe field by reflection only while the static is still null.
     * On failure it reports the exception and then throw null raises a NullPointerException. There
     * is no lock, so two first calls may both do the lookup.
     */
    public MultiKindHolder(Class cls) {
        this.kind = (byte) 14;
        if (unsafe == null) {
            Field declaredField;
            try {
                declaredField = Unsafe.class.getDeclaredField("theUnsafe");
            } catch (NoSuchFieldException e) {
                ErrorReporter.report(e);
                throw null;
            }
            declaredField.setAccessible(true);
            try {
                unsafe = (Unsafe) declaredField.get(null);
            } catch (IllegalAccessException e2) {
                ErrorReporter.report(e2);
                throw null;
            }
        }
        this.payload = cls;
    }

    /**
     * Kind 4 only checks the three maps for null and does not keep them; the registry is the only
     * thing stored, for castTo.
     */
    public MultiKindHolder(HashMap hashMap, HashMap hashMap2, HashMap hashMap3, KeyConverterRegistry keyConverterRegistry) {
        this.kind = (byte) 4;
        ChainBuilder.requireNonNull(hashMap);
        ChainBuilder.requireNonNull(hashMap2);
        ChainBuilder.requireNonNull(hashMap3);
        this.payload = keyConverterRegistry;
    }

    /**
     * Kind 5 switches grouping off on the caller's own format instance, so 1234567 is formatted
     * without group separators.
     */
    public MultiKindHolder(NumberFormat numberFormat) {
        this.kind = (byte) 5;
        this.payload = numberFormat;
        numberFormat.setGroupingUsed(false);
    }
}
