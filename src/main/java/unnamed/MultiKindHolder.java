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
import java.util.Objects;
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

// Roles no constructor reaches were moved out: DilithiumPolyVectorTables, WebViewProviderFactoryAdapter2, MultiKindHolderLibraryRoles.
public class MultiKindHolder implements DigestUpdater, SearchViewListener, SearchQueryListener, Instantiator {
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
     * Does nothing when no view is held. Otherwise it asks the input method service to hide the
     * soft keyboard for that view's window token.
     */
    public void hideKeyboard() {
        View view = (View) this.payload;
        if (view != null) {
            ((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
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
                    ((ViewOdfActivity) this.payload).performSearch();
                    return false;
                }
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
                    ((ViewTextActivity) this.payload).performSearch();
                    return false;
                }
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
                ViewOdfActivity viewOdfActivity = (ViewOdfActivity) this.payload;
                if (!viewOdfActivity.isContentLoaded()) {
                    return false;
                }
                ActivityViewOdfBinding activityViewOdfBinding = viewOdfActivity.binding;
                AccentInsensitiveWebViewSearch.clear(activityViewOdfBinding.webView, activityViewOdfBinding.appbar.searchview);
                return false;
            }
            default: {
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
                ViewOdfActivity viewOdfActivity = (ViewOdfActivity) this.payload;
                if (viewOdfActivity.isContentLoaded()) {
                    viewOdfActivity.performSearch();
                    viewOdfActivity.binding.appbar.searchview.clearFocus();
                }
                return true;
            }
            default: {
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
     * Stores any object as the payload for the given kind, without checks.
     */
    public MultiKindHolder(byte kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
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
     * Kind 5 switches grouping off on the caller's own format instance, so 1234567 is formatted
     * without group separators.
     */
    public MultiKindHolder(NumberFormat numberFormat) {
        this.kind = (byte) 5;
        this.payload = numberFormat;
        numberFormat.setGroupingUsed(false);
    }
}
