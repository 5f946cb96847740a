/*
 * Holds one object in value whose type depends on the kind byte fixed at construction, and
 * forwards interface callbacks to it by casting value to the type that kind implies. Some
 * constructors fill value themselves: containers for kinds 13, 15 and 18, a NumberFormat for kind
 * 7, a registry for kind 6, and for a Class either the class itself (kind 17) or a serialization
 * constructor. newInstance later uses either of these to create objects without running the
 * class's own constructors. The search callbacks switch on kind to reach the DjVu, HTML, ODF or
 * text viewer activity, while the next, previous and close callbacks always cast value to the JTD
 * viewer activity. A method called on a holder whose value has another type fails with
 * ClassCastException.
 */
package unnamed;

import android.content.Context;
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
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;

import com.google.crypto.tink.internal.MutableSerializationRegistry;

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

// Roles no constructor reaches were moved out: DilithiumPolyVector, WebViewProviderFactoryAdapter, WorkStartStopTokens,
// TaggedValueHolderLibraryRoles.
public class TaggedValueHolder
    implements Validatable, Instantiator, SearchQueryListener, SearchViewListener {
    /**
     * Shared by every instance and null until the first kind-17 Class constructor runs; the
     * default branch of newInstance reads it, so that constructor must have run once before.
     */
    public static Unsafe unsafe;
    /**
     * Fixed for the life of the holder; each switch below branches on it, so it decides both what
     * value must hold and which behaviour a callback gets.
     */
    public final byte kind;
    /**
     * Mutable and untyped; reset sets it back to null.
     */
    public Object value;

    public TaggedValueHolder(byte kind) {
        this.kind = kind;
        // Only kinds 13, 15 and 18 get a fresh container here; every other kind leaves value null
        // until a caller assigns it.
        switch (kind) {
            case 13:
                this.value = new LinkedHashMap();
                break;
            case 15:
                this.value = new AccessOrderedMap(8, 0.75f, true, (byte) 0);
                break;
            case 18:
                // Four zeroed bytes with position 0 and limit 4, room for exactly one int, written
                // big-endian unless the order is changed.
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

    public TaggedValueHolder(Class cls, byte kind) {
        this.kind = kind;
        switch (kind) {
            case 17:
                // Fetched lazily and cached in the static field, so later kind-17 holders skip the
                // reflection.
                if (unsafe == null) {
                    Field declaredField;
                    try {
                        // The instance sits in a private static field, so it is read through
                        // reflection after setAccessible rather than through a constructor.
                        declaredField = Unsafe.class.getDeclaredField("theUnsafe");
                    } catch (NoSuchFieldException e) {
                        // The throw null after each rethrow ends that path, so the local above
                        // counts as assigned below; if rethrow ever returned, a
                        // NullPointerException would surface instead.
                        ErrorReporter.rethrow(e);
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
                // Kind 17 keeps the Class itself, which newInstance hands to
                // Unsafe.allocateInstance.
                this.value = cls;
                break;
            default: {
                Object[] args;
                try {
                    // Object's public no-arg constructor is the only constructor the generated
                    // constructor will run.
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
                    // newConstructorForSerialization builds a Constructor that yields an instance
                    // of cls while running only the given Object constructor, so cls's own fields
                    // keep their defaults such as 0, false or null.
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
                // Made accessible so newInstance can call it whatever the access level of cls.
                accessibleObject.setAccessible(true);
                break;
            }
        }
    }

    public TaggedValueHolder(NumberFormat numberFormat) {
        this.kind = (byte) 7;
        this.value = numberFormat;
        // With grouping off, 1234567 formats as 1234567 instead of a grouped form such as
        // 1,234,567.
        numberFormat.setGroupingUsed(false);
    }

    public TaggedValueHolder(
            HashMap hashMap,
            HashMap hashMap2,
            HashMap hashMap3,
            MutableSerializationRegistry service) {
        this.kind = (byte) 6;
        // The three maps are only null-checked and not kept; the registry is the one object
        // stored, and adaptTo returns it.
        Objects.requireNonNull(hashMap);
        Objects.requireNonNull(hashMap2);
        Objects.requireNonNull(hashMap3);
        this.value = service;
    }

    @Override
    public final boolean isValid() {
        // Each call resumes after the previous match, so successive calls report true once per
        // further match, then false, after which the next call starts from the beginning again.
        return ((Matcher) this.value).find();
    }

    public final Object adaptTo(Class cls) {
        // Only MutableSerializationRegistry is served; any other class yields null.
        if (cls.equals(MutableSerializationRegistry.class)) {
            return cls.cast((MutableSerializationRegistry) this.value);
        }
        return null;
    }

    /**
     * A null value is a no-op; otherwise the keyboard is dismissed for the window the view is
     * attached to, with no flags.
     */
    public void hideKeyboard() {
        View view = (View) this.value;
        if (view != null) {
            ((InputMethodManager)
                            view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Synchronized so clearing value cannot interleave with another synchronized call on this
     * holder.
     */
    public final synchronized void reset(boolean cond) {
        this.value = null;
        if (cond) {
            // Thread.interrupted clears the calling thread's interrupt flag; the returned status
            // is discarded.
            Thread.interrupted();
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
                    // Only reached if rethrow returns; the caller then receives null.
                    return obj;
                }
            default:
                try {
                    Class cls = (Class) this.value;
                    // allocateInstance creates the object without running any constructor at all,
                    // not even Object's.
                    return cls.cast(unsafe.allocateInstance(cls));
                } catch (InstantiationException e2) {
                    ErrorReporter.rethrow(e2);
                    return obj;
                }
        }
    }

    @Override
    public final boolean onQueryTextChange(String newText) {
        switch (this.kind) {
            case 19:
                ViewDjvuActivity viewDjvuActivity = (ViewDjvuActivity) this.value;
                viewDjvuActivity.searchController.query(newText, false);
                return true;
            case 20:
                ViewHtmlActivity viewHtmlActivity = (ViewHtmlActivity) this.value;
                // The latest text is stored on every change, including the empty string.
                viewHtmlActivity.unusedText = newText;
                ActivityViewHtmlBinding activityViewHtmlBinding = viewHtmlActivity.binding;
                // Empty text removes the page highlights and the match count; any other text runs
                // an accent-insensitive search in the web view.
                if (newText.isEmpty()) {
                    AccentInsensitiveWebViewSearch.clear(
                            activityViewHtmlBinding.webView, activityViewHtmlBinding.appbar.searchview);
                    viewHtmlActivity.binding.appbar.searchview.clearResultCount();
                } else {
                    AccentInsensitiveWebViewSearch.search(
                            activityViewHtmlBinding.webView, newText, activityViewHtmlBinding.appbar.searchview);
                }
                return false;
            case 22:
                ViewOdfActivity viewOdfActivity = (ViewOdfActivity) this.value;
                if (newText.isEmpty()) {
                    // Clearing is skipped while the ODF web view is not usable, so stale
                    // highlights stay until it is.
                    if (viewOdfActivity.isWebViewUsable()) {
                        ActivityViewOdfBinding activityViewOdfBinding =
                                viewOdfActivity.binding;
                        AccentInsensitiveWebViewSearch.clear(
                                activityViewOdfBinding.webView, activityViewOdfBinding.appbar.searchview);
                        viewOdfActivity.binding.appbar.searchview.clearResultCount();
                    }
                } else {
                    // submitSearch takes no argument, so newText itself is not passed on here.
                    viewOdfActivity.submitSearch();
                }
                return false;
            default:
                ViewTextActivity viewTextActivity = (ViewTextActivity) this.value;
                if (newText.isEmpty()) {
                    ActivityViewTextBinding activityViewTextBinding =
                            viewTextActivity.binding;
                    // An empty search on the reader, when one exists, drops its results before the
                    // search view's matches are cleared.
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
    public final boolean onQueryTextSubmit(String query) {
        switch (this.kind) {
            case 19:
                ViewDjvuActivity viewDjvuActivity = (ViewDjvuActivity) this.value;
                // The soft keyboard is hidden before the query is submitted.
                IndexChecks.hideSoftInput(viewDjvuActivity);
                viewDjvuActivity.searchController.submit(query);
                return true;
            case 20:
                ViewHtmlActivity viewHtmlActivity = (ViewHtmlActivity) this.value;
                // The query is stored even when empty, but a search runs only for non-empty text.
                viewHtmlActivity.unusedText = query;
                if (!query.isEmpty()) {
                    ActivityViewHtmlBinding activityViewHtmlBinding = viewHtmlActivity.binding;
                    AccentInsensitiveWebViewSearch.search(
                            activityViewHtmlBinding.webView, query, activityViewHtmlBinding.appbar.searchview);
                }
                return true;
            case 22:
                ViewOdfActivity viewOdfActivity = (ViewOdfActivity) this.value;
                if (viewOdfActivity.isWebViewUsable()) {
                    viewOdfActivity.submitSearch();
                    // Focus is cleared only after a search was submitted, so an unusable ODF view
                    // keeps the search field focused.
                    viewOdfActivity.binding.appbar.searchview.clearFocus();
                }
                return true;
            default:
                ViewTextActivity viewTextActivity = (ViewTextActivity) this.value;
                viewTextActivity.performSearch();
                viewTextActivity.binding.appbar.searchview.clearFocus();
                return true;
        }
    }

    @Override
    public final void onSearchNextClicked() {
        ViewJtdActivity viewJtdActivity = (ViewJtdActivity) this.value;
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

    /**
     * Picks a view to refocus and posts FocusRunnable to it, so the work runs later on the UI
     * thread rather than inside this call.
     */
    public void focusView() {
        View view = (View) this.value;
        if (view != null) {
            View target;
            // A text editor, or any view in edit mode, takes focus itself; otherwise whichever
            // view in the same hierarchy already has focus is used.
            if (!view.isInEditMode() && !view.onCheckIsTextEditor()) {
                target = view.getRootView().findFocus();
            } else {
                view.requestFocus();
                target = view;
            }
            if (target == null) {
                // Falls back to the window's content view when nothing holds focus.
                target = view.getRootView().findViewById(android.R.id.content);
            }
            // Nothing is posted unless the target's window currently has focus.
            if (target != null && target.hasWindowFocus()) {
                target.post(new FocusRunnable(target, (byte) 0));
            }
        }
    }

}
