/*
 * Multipurpose holder whose behavior depends on the byte kind, and whose untyped value each method
 * casts to the type its role needs. The search callbacks route on kind to one of several viewer
 * activities, and any unlisted kind is treated as the UDF viewer. The ODS search-view callbacks,
 * the startup callback and the instance helpers each assume one fixed payload type. Constructors
 * pair a kind with its payload, such as a Polynomial array, a WeakHashMap, a SparseIntArray or a
 * WeakReference. Calling a method on a holder built for another role fails with
 * ClassCastException.
 */
package unnamed;

import android.content.Context;
import android.graphics.RectF;
import android.os.Build;
import android.os.Trace;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.view.WindowInsetsController;
import android.webkit.WebView;

import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.shockwave.pdfium.util.SizeF;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.WeakHashMap;
import java.util.function.Consumer;

import net.telrario.officereader.ui.activities.ViewCloudFilesActivity;
import net.telrario.officereader.ui.activities.ViewEmailEmlActivity;
import net.telrario.officereader.ui.activities.ViewHwpActivity;
import net.telrario.officereader.ui.activities.ViewMarkDownActivity;
import net.telrario.officereader.ui.activities.ViewOdsActivity;
import net.telrario.officereader.ui.activities.ViewPdfActivity;
import net.telrario.officereader.ui.activities.ViewUdfActivity;
import net.telrario.officereader.utils.AccentInsensitiveWebViewSearch;

import org.chromium.support_lib_boundary.WebViewStartUpCallbackBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewStartUpResultBoundaryInterface;
import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the search-query, search-view and WebView startup callbacks itself, so one instance
 * can be registered for whichever role its kind and value match.
 */
public final class TaggedHolder implements SearchQueryListener, SearchViewListener, WebViewStartUpCallbackBoundaryInterface {
    /**
     * Set once by the constructor; it picks the branch in the search callbacks and fixes the
     * runtime type that other methods cast value to.
     */
    public final byte kind;
    /**
     * Role-specific payload; for example a Polynomial array when kind is 3, or the SparseIntArray
     * cache when kind is 27.
     */
    public Object value;

    /**
     * Every branch returns true, so each submit is reported as handled; kinds 20 and anything
     * above 21 also reach the default UDF branch.
     */
    @Override
    public final boolean onQueryTextSubmit(String query) {
        switch (kind) {
            case 16: // ViewCloudFilesActivity
                // Only a non-empty query searches; an empty submit leaves existing highlights as
                // they are and still returns true.
                if(query.length() >= 1){
                    AccentInsensitiveWebViewSearch.search(((ViewCloudFilesActivity)  value).binding.webView, query, ((ViewCloudFilesActivity)  value).binding.appbar.searchview);
                }
                return true;
            case 17: // ViewEmailEmlActivity
                ((ViewEmailEmlActivity) value).searchQuery = query;
                // The query is stored before the emptiness check, so an empty submit still
                // overwrites searchQuery, and the search view loses focus in both cases.
                if (!query.isEmpty()) {
                    AccentInsensitiveWebViewSearch.search(((ViewEmailEmlActivity) value).binding.webView, query, ((ViewEmailEmlActivity) value).binding.appbar.searchview);

                }
                ((ViewEmailEmlActivity) value).binding.appbar.searchview.clearFocus();
                return true;

            case 18: { // ViewHwpActivity
                ((ViewHwpActivity) value).search(query);
                // If search(query) left a searchTask pending, it is removed from mainHandler and
                // run now, so the submit does not wait for the delay and the task does not run a
                // second time from the handler.
                TextSearchTask pendingSearchTask = ((ViewHwpActivity) value).searchTask;
                if (pendingSearchTask != null) {
                    ((ViewHwpActivity) value).mainHandler.removeCallbacks(pendingSearchTask);
                    pendingSearchTask.run();
                }
                ((ViewHwpActivity) value).binding.appbar.searchview.clearFocus();
                return true;
            }

            case 19: // ViewMarkDownActivity
                ((ViewMarkDownActivity) value).lastSearchQuery = query;
                ((ViewMarkDownActivity) value).cancelPendingRunnable();

                // Whitespace-only text clears the search instead; a non-blank query searches at
                // once, skipping the delay used while typing.
                if (!query.trim().isEmpty()) {
                    AccentInsensitiveWebViewSearch.search(((ViewMarkDownActivity) value).binding.webView, query, ((ViewMarkDownActivity) value).binding.appbar.searchview, true);
                } else {
                    ((ViewMarkDownActivity) value).clearSearch();
                }
                return true;

            case 21: // ViewPdfActivity
                ((ViewPdfActivity) value).jumpToSearchResult(true);
                return true;

            default: { // ViewUdfActivity
                ((ViewUdfActivity) value).runSearch();
                return true;
            }
        }
    }

    /**
     * Runs on each edit with the same per-kind routing as submit; the cloud, EML, HWP and Markdown
     * branches return false, while PDF and UDF return true.
     */
    @Override
    public final boolean onQueryTextChange(String query) {
        switch (kind) {
            case 16: // ViewCloudFilesActivity
                // An emptied field clears the highlights and resets the search view instead of
                // searching for an empty string.
                if(query.length() >= 1){
                    AccentInsensitiveWebViewSearch.search(((ViewCloudFilesActivity)  value).binding.webView, query, ((ViewCloudFilesActivity)  value).binding.appbar.searchview);
                }else{
                    AccentInsensitiveWebViewSearch.clear(((ViewCloudFilesActivity)  value).binding.webView, ((ViewCloudFilesActivity)  value).binding.appbar.searchview);
                    ((ViewCloudFilesActivity)  value).binding.appbar.searchview.reset();
                }
                return false;
            case 17: // ViewEmailEmlActivity
                ((ViewEmailEmlActivity) value).searchQuery = query;
                if (!query.isEmpty()) {
                    AccentInsensitiveWebViewSearch.search(((ViewEmailEmlActivity) value).binding.webView, query, ((ViewEmailEmlActivity) value).binding.appbar.searchview);
                }else{
                    AccentInsensitiveWebViewSearch.clear(((ViewEmailEmlActivity) value).binding.webView, ((ViewEmailEmlActivity) value).binding.appbar.searchview);
                    ((ViewEmailEmlActivity) value).binding.appbar.searchview.reset();
                }
                return false;

            case 18: { // ViewHwpActivity
                ((ViewHwpActivity) value).search(query);
                return false;
            }

            case 19: // ViewMarkDownActivity
                ((ViewMarkDownActivity) value).lastSearchQuery = query;
                ((ViewMarkDownActivity) value).cancelPendingRunnable();

                // Non-blank text invalidates the old highlights and shows a pending state, then
                // posts a MarkdownSearchTask 200 ms later and stores it in pendingRunnable, the
                // field the cancelPendingRunnable calls in these callbacks act on.
                if (!query.trim().isEmpty()) {
                    AccentInsensitiveWebViewSearch.invalidate(((ViewMarkDownActivity) value).binding.webView);
                    ((ViewMarkDownActivity) value).binding.appbar.searchview.showPending();

                    // Debounce the search while the user is typing.
                    DelayedRunnable r = new DelayedRunnable(new MarkdownSearchTask((ViewMarkDownActivity) value), query, (byte) 16);
                    ((ViewMarkDownActivity) value).pendingRunnable = r;
                    ((ViewMarkDownActivity) value).mainHandler.postDelayed(r, 200L);
                } else {
                    ((ViewMarkDownActivity) value).clearSearch();
                }
                return false;

            case 21: // ViewPdfActivity
                ((ViewPdfActivity) value).searchQuery = query;
                ((ViewPdfActivity) value).clearSearch();
                // Old results are always cleared first; a new search runs only when the document
                // is loaded and the query is non-empty, otherwise the view is marked as not
                // searching.
                if (((ViewPdfActivity) value).documentLoaded && !StringUtils2.isEmpty(query)) {
                    ((ViewPdfActivity) value).binding.pdfView.search(query);
                } else {
                    ((ViewPdfActivity) value).binding.pdfView.setIsSearching(false);
                }
                return true;

            default: { // ViewUdfActivity
                ((ViewUdfActivity) value).runSearch();
                return true;
            }
        }
    }



    /**
     * Resets search state when the field is cleared; EML and HWP store null as the query while PDF
     * stores an empty string, and only PDF and UDF return true.
     */
    @Override
    public final boolean onQueryTextCleared() {
        switch (kind) {
            case 16: // ViewCloudFilesActivity
                AccentInsensitiveWebViewSearch.clear(((ViewCloudFilesActivity)  value).binding.webView, ((ViewCloudFilesActivity)  value).binding.appbar.searchview);
                return false;
            case 17: // ViewEmailEmlActivity
                ((ViewEmailEmlActivity) value).searchQuery = null;
                AccentInsensitiveWebViewSearch.clear(((ViewEmailEmlActivity) value).binding.webView, ((ViewEmailEmlActivity) value).binding.appbar.searchview);
                return false;

            case 18: // ViewHwpActivity
                ((ViewHwpActivity) value).searchQuery = null;
                ((ViewHwpActivity) value).clearSearchState();

                return false;

            case 19: // ViewMarkDownActivity
                ((ViewMarkDownActivity) value).lastSearchQuery = null;
                ((ViewMarkDownActivity) value).cancelPendingRunnable();
                ((ViewMarkDownActivity) value).clearSearch();
                return false;

            case 21: // ViewPdfActivity
                ((ViewPdfActivity) value).searchQuery = "";
                ((ViewPdfActivity) value).binding.pdfView.setIsSearching(false);
                ((ViewPdfActivity) value).clearSearch();

                return true;

            // UDF handles clearing the same way as submit and change, by calling runSearch.
            default: { // ViewUdfActivity
                ((ViewUdfActivity) value).runSearch();
                return true;
            }
        }
    }

    /**
     * The tag decides the initial payload: 24 gets an empty WeakHashMap for requestLayoutInfo, 27
     * an empty SparseIntArray for checkPlayServices, and 29 a new TaskCompletionSource; any other
     * tag leaves value null.
     */
    public TaggedHolder(byte tag) {
        this.kind = tag;
        switch (tag) {

            case 24:
                value = new WeakHashMap<View, LayoutRequestState>();
                break;

            case 27:
                Object d = GoogleApiAvailabilityLight.getInstance();
                value = new SparseIntArray();
                break;

            case 29:
                // A cancellation token's task (Play Tasks), completed with null on cancel.
                value = new com.google.android.gms.tasks.TaskCompletionSource<Object>();
                break;
        }

    }

    /**
     * Stores the given payload unchanged under the given tag; resolveFlags uses it with tag 28 and
     * its map of resolved flags.
     */
    public TaggedHolder(byte tag, Object value) {
        this.kind = tag;
        this.value = value;
    }

    /**
     * The ODS page steps through matches by running window.odsFindNext; the next button passes
     * true and the previous button passes false.
     */
    @Override
    public final void onSearchNextClicked() {
        ((ViewOdsActivity) value).evaluateScript("window.odsFindNext(true)");

    }

    @Override
    public final void onSearchPrevClicked() {
        ((ViewOdsActivity) value).evaluateScript("window.odsFindNext(false)");

    }

    /**
     * Closing clears the ODS search before refreshing the bottom buttons; showing the view only
     * refreshes them, and neither animation callback does anything.
     */
    @Override
    public final void onSearchViewClosed() {
        ((ViewOdsActivity) value).clearSearch();
        ((ViewOdsActivity) value).updateBottomButtons();
    }

    @Override
    public final void onSearchViewClosedAnimation() {}

    @Override
    public final void onSearchViewShown() {
        ((ViewOdsActivity) value).updateBottomButtons();
    }

    @Override
    public final void onSearchViewShownAnimation() {}




    /**
     * Kind 3 holder with size polynomials, each made with tag 2; inverseTransform and
     * packCoefficients work on this array. A negative size throws NegativeArraySizeException.
     */
    public TaggedHolder(int size) {
        kind = 3;
        value = new Polynomial[size];
        for (int i = 0; i < size; i++) {
            ((Polynomial[]) value)[i] = new Polynomial((byte) 2);
        }
    }

    /**
     * Constructor for window insets controller.
     */
    public TaggedHolder(View view) {
        kind = 9;

        // WindowInsetsController exists only from API 30, so older releases wrap the view in a
        // TaggedValueHolder instead.
        if (Build.VERSION.SDK_INT >= 30) {
            InsetsControllerHolder ic = new InsetsControllerHolder((byte) 12, view);
            ic.view = view;

            value = ic;
        } else {
            value = new TaggedValueHolder((byte) 12, view);
        }
    }

    /**
     * Constructor for an existing window insets controller.
     */
    public TaggedHolder(WindowInsetsController wic) {
        // Wraps a controller the caller already has; the InsetsControllerHolder gets a null view
        // and the controller is set directly, still under kind 9.
        this.kind = 9;

        InsetsControllerHolder ic = new InsetsControllerHolder((byte) 12, null);
        ic.controller = wic;

        this.value = ic;
    }

    /**
     * Constructor for weakReference.
     */
    public TaggedHolder(Object obj) {
        kind = 23;
        // The object is held only weakly, so this holder does not keep it from being garbage
        // collected.
        value = new WeakReference<>(obj);
    }


    public TaggedHolder(ClientDelegate client) {
        kind = 11;
        // getClass() serves as a null check: a null client throws NullPointerException before
        // anything is stored.
        client.getClass();
        this.value = client;
    }

    /**
     * Steps from pos in the given direction past line breaks; returns -1 for empty text.
     */
    public static int findNonLineBreak(int pos, int direction, String text) {
        // A null text also returns -1.
        if (text == null || text.isEmpty()) return -1;

        // pos is clamped into 0..length-1 first, so a start past either end begins at the nearest
        // character.
        int i = Math.max(0, Math.min(pos, text.length() - 1));

        // Stops at the first character that is not a line break, or at the text edge if only
        // breaks remain, so the result can itself be a break. Example: for "a\r\nb" from 1,
        // direction 1 goes 1, 2, 3 and returns 3, while direction -1 returns 0. direction must be
        // nonzero, since 0 never leaves a break.
        while (text.charAt(i) == '\r' || text.charAt(i) == '\n') {
            int next = i + direction;
            if (next < 0 || next >= text.length()) break;
            i = next;
        }

        return i;
    }

    /**
     * Each flag resolves to the first of its candidate values that passes every filter, and the
     * results are returned as a kind 28 holder keyed by flag name; a flag with no passing
     * candidate is left out. The trace section is ended on both the normal and the failing path.
     */
    public static TaggedHolder resolveFlags(FlagsConfig flags, String hostname, boolean enableHttpFlagsCaching) {
        Trace.beginSection("Cronet ResolvedFlags#resolve");
        try {
            // Candidates' minimum versions are compared against this fixed version string, parsed
            // once per call.
            int[] splitVersion = parseVersion("155.0.8059.16");
            HashMap hashMap = new HashMap();
            for (Map.Entry entry : flags.getFlags().entrySet()) {
                try {
                    ResolvedFlag resolved = null;
                    Iterator iterator = ((FlagEntry) entry.getValue()).getValues().iterator();
                    candidates:
                    while (iterator.hasNext()) {
                        ConditionalValue candidate = (ConditionalValue) iterator.next();
                        // With enableHttpFlagsCaching false, candidates that are not cacheable are
                        // skipped; with it true, this check skips none.
                        if (!enableHttpFlagsCaching && !candidate.isCacheable()) {
                            continue;
                        }
                        if (candidate.hasHostFilter()) {
                            String m = candidate.getHostFilter();
                            // A host filter matches an identical hostname, or acts as a prefix
                            // when it ends in a dot: filter "a." matches host "a.b", but filter
                            // "a" does not.
                            if (!m.equals(hostname) && (!m.endsWith(".") || !hostname.startsWith(m))) {
                                continue;
                            }
                        }
                        if (candidate.hasMinVersion()) {
                            // If parseVersion returns null for a bad minimum, reading its length
                            // throws NullPointerException, which the catch below rewraps with the
                            // flag name.
                            int[] splitVersion2 = parseVersion(candidate.getMinVersion());
                            // Parts are compared left to right and the shorter version is padded
                            // with zeros; the first differing part decides, and equal versions
                            // pass. Against 155.0.8059.16, minimum 155.1 fails at the second part
                            // (0 < 1), while 155 and 154.9 pass.
                            int max = Math.max(splitVersion.length, splitVersion2.length);
                            for (int i = 0; i < max; i++) {
                                int part = i < splitVersion.length ? splitVersion[i] : 0;
                                int minPart = i < splitVersion2.length ? splitVersion2[i] : 0;
                                if (part > minPart) {
                                    break;
                                } else if (part < minPart) {
                                    // Current version is below the required minimum.
                                    continue candidates;
                                }
                            }
                        }
                        // The value case picks the typed getter; case 0 and any unknown case
                        // throw, and the catch below turns that into an IllegalArgumentException
                        // naming the flag.
                        switch (candidate.getValueCase()) {
                            case 0:
                                throw new NullPointerException();
                            case 1:
                                resolved = new ResolvedFlag(candidate.getBoolValue());
                                break;
                            case 2:
                                resolved = new ResolvedFlag(candidate.getIntValue());
                                break;
                            case 3:
                                resolved = new ResolvedFlag(candidate.getFloatValue());
                                break;
                            case 4:
                                resolved = new ResolvedFlag(candidate.getStringValue());
                                break;
                            case 5:
                                resolved = new ResolvedFlag(candidate.getBytesValue());
                                break;
                            default:
                                throw new IllegalArgumentException("Flag value uses unknown value type ".concat("VALUE_NOT_SET"));
                        }
                        // The first candidate to pass every filter wins, and later candidates for
                        // the same flag are not examined.
                        break;
                    }
                    if (resolved != null) {
                        hashMap.put((String) entry.getKey(), resolved);
                    }
                } catch (RuntimeException e) {
                    throw new IllegalArgumentException("Unable to resolve HTTP flag `" + ((String) entry.getKey()) + "`", e);
                }
            }
            TaggedHolder holder = new TaggedHolder((byte) 28, hashMap);
            Trace.endSection();
            return holder;
        } catch (Throwable th) {
            try {
                Trace.endSection();
            } catch (Throwable th2) {
                th.addSuppressed(th2);
            }
            throw th;
        }
    }

    /**
     * Splits on dots into integers, so "155.0.8059.16" gives [155, 0, 8059, 16]; StringTokenizer
     * skips empty parts, so "1..2" gives [1, 2]. A null or empty string, or a non-numeric part, is
     * reported to ErrorLog and returns null, so callers must handle null.
     */
    public static int[] parseVersion(String version) {
        try {
            if (version.isEmpty()) {
                throw new IllegalArgumentException("Version string is empty");
            }
            StringTokenizer stringTokenizer = new StringTokenizer(version, ".");
            int countTokens = stringTokenizer.countTokens();
            int[] parts = new int[countTokens];
            for (int i = 0; i < countTokens; i++) {
                parts[i] = Integer.parseInt(stringTokenizer.nextToken());
            }
            return parts;
        } catch (RuntimeException e) {
            ErrorLog.report("Unable to parse HTTP flags version string: `" + version + '`', e);
            return null;
        }
    }

    /**
     * Treats value as the PDFView and fills outBox with one character's bounds. outBox is emptied
     * first, so it stays empty whenever there is no file, no text page or native page, or
     * charIndex is negative.
     */
    public final void getCharBounds(RectF outBox, int pageBasedIndex, int charIndex, boolean loose) {
        PDFView pdfView = (PDFView) value;
        outBox.setEmpty();

        PdfFile pdfFile = pdfView.pdfFile;
        if (pdfFile != null && charIndex >= 0) {
            long textPtr = pdfFile.getTextPagePtr(pageBasedIndex);
            // Both 0 and -1 are rejected as text page handles.
            if (textPtr != 0L && textPtr != -1L) {
                // The native page pointer is looked up by the index that documentPage maps to, not
                // by the page-based index itself.
                int localIndex = pdfFile.documentPage(pageBasedIndex);
                Long pagePtr = pdfFile.pdfDocument.mNativePagesPtr.get(localIndex);
                if (pagePtr != null) {
                    SizeF picSize = pdfFile.getPageSize(pageBasedIndex);
                    // The position uses origin 0,0 and the page's own size from getPageSize, with
                    // no offset added.
                    int startX = 0, startY = 0;

                    // loose selects nativeGetMixedLooseCharPos instead of nativeGetCharPos; the
                    // other arguments are the same.
                    if (loose) {
                        pdfFile.pdfiumCore.nativeGetMixedLooseCharPos(pagePtr, startX, startY,
                                (int) picSize.getWidth(), (int) picSize.getHeight(), outBox, textPtr, charIndex, true);
                    } else {
                        pdfFile.pdfiumCore.nativeGetCharPos(pagePtr, startX, startY,
                                (int) picSize.getWidth(), (int) picSize.getHeight(), outBox, textPtr, charIndex, true);
                    }
                }
            }
        }
    }

    public final void zoomBy(float scale, float px, float py) {
        // Zooming in stops at the maximum scale; zooming out is always allowed.
        if (((ZoomAttacher) value).getScale() < ((ZoomAttacher) value).maxScale || scale < 1) {
            ((ZoomAttacher) value).zoomMatrix.postScale(scale, scale, px, py);
            ((ZoomAttacher) value).applyMatrix();
        }
    }

    /**
     * Common SettingsController implementation.
     */
    public final SettingsData parseSettings(final JSONObject settingsJson) throws JSONException {
        // Only settings_version 3 gets the V3 transform; any other number logs an error and uses
        // default values. A missing or non-integer settings_version throws JSONException from
        // getInt.
        final int settingsVersion = settingsJson.getInt("settings_version");
        SettingsTransform transform;
        if (settingsVersion != 3) {
            Log.e("FirebaseCrashlytics", "Could not determine SettingsJsonTransform for settings version " + settingsVersion + ". Using default settings values.", (Throwable)null);
            transform = new DefaultSettingsTransform((byte) 9);
        } else {
            transform = new SettingsV3Transform((byte) 20);
        }
        // value must be the SettingsContext handed to the chosen transform.
        return transform.parse((SettingsContext) this.value, settingsJson);
    }

    /**
     * Works in place on each polynomial's 256 coefficients with butterfly layers of length 128,
     * 64, down to 2, then calls reduce(). Each butterfly turns the pair (c, u) into c + t and c -
     * t, where t is the Montgomery-reduced product of u and zeta. Blocks number 1, 2, up to 64
     * across the layers, so zeta indices 1 through 127 are each read once.
     */
    public final void inverseTransform() {
        for (int i = 0; i < ((Polynomial[]) this.value).length; i++) {
            Polynomial poly = ((Polynomial[]) this.value)[i];
            short[] coeffs = (short[]) poly.coefficients; // [256]
            int k = 1;
            int l = 128;
            while (l >= 2) {
                // Each block covers 2*l coefficients and pairs j with j + l; with l = 128 there is
                // a single block pairing 0 with 128, and so on.
                for (int start = 0; start < 256; start += 2 * l) {
                    short zeta = NttTables.zetas[k++];
                    for (int j = start; j < start + l; j++) {
                        short t = Montgomery.reduce(coeffs[j + l] * zeta);
                        // c is read before either write, because both new values come from the old
                        // c and t.
                        short c = coeffs[j];
                        coeffs[j + l] = (short) (c - t);
                        coeffs[j] = (short) (c + t);
                    }
                }
                l = l >> 1;
            }
            poly.reduce();
        }
    }

    /**
     * Requests a layout token and a nativeFrame flag from the page, with value as the kind 24
     * WeakHashMap. For each WebView and frame type, only one script runs at a time; later
     * callbacks are added to that pending list, which is handed to LayoutResultCallback.
     */
    public final void requestLayoutInfo(WebView webView, boolean isSafeFrame, Consumer callback) {
        WeakHashMap<WebView, LayoutRequestState> perView = (WeakHashMap<WebView, LayoutRequestState>) this.value;
        // 1. Skip if WebView not alive.
        if (!WebViewHelper.isAlive(webView)) {
            // A WebView that is not alive gets no state entry and no script, and the callback is
            // not recorded.
            return;
        }

        // 2. Ensure per-WebView state exists, keyed on the WebView's current id.
        long currentChromiumId = WebViewHelper.getInstanceId(webView);
        LayoutRequestState state = perView.get(webView);
        // A stored state whose instance id differs from the WebView's current id is replaced, so
        // its pending lists are no longer reachable from the map.
        if (state == null || state.instanceId != currentChromiumId) {
            state = new LayoutRequestState(currentChromiumId);
        }
        CallbackList[] perSlot = state.pending;
        // The map is written only when a new state was made; its weak keys let an entry go once
        // the WebView is no longer referenced.
        if (state != perView.get(webView)) {
            perView.put(webView, state);
        }
        // Slot 1 holds safe-frame requests and slot 0 the others, so each kind coalesces
        // separately.
        int idx = isSafeFrame ? 1 : 0;

        // 3. Same-frame callbacks coalesce into one pending request.
        CallbackList existing = perSlot[idx];
        // A request already pending in this slot just gains the callback, and no second script is
        // evaluated.
        if (existing != null) {
            existing.callbacks.add(callback);
            return;
        }
        CallbackList slot = new CallbackList();
        slot.callbacks.add(callback);
        perSlot[idx] = slot;

        // 4. Ask the page for its layout token and whether the frame can be handled natively.
        String nativeFrameJs = isSafeFrame ? "true" : "(function(){var b=document.body,d=document.documentElement;if(!b||!d)return false;var w=d.clientWidth,h=d.clientHeight,bs=getComputedStyle(b),ds=getComputedStyle(d);var bh=b.scrollHeight,dh=d.scrollHeight,f=bs.fontSize,l=bs.lineHeight,c=d.__officeReaderSafeFrameProbe;if(c&&c.width===w&&c.height===h&&c.bodyHeight===bh&&c.docHeight===dh&&c.font===f&&c.line===l)return c.safe;function save(safe){d.__officeReaderSafeFrameProbe={width:w,height:h,bodyHeight:bh,docHeight:dh,font:f,line:l,safe:safe};return safe;}if(/^(hidden|clip)$/.test(bs.overflowY)||/^(hidden|clip)$/.test(ds.overflowY))return save(true);var a=b.getElementsByTagName('*');for(var i=0;i<a.length;i++){if(i>=2048)return save(true);var e=a[i];if(!e.getClientRects().length)continue;var r=e.getBoundingClientRect();if(!(r.width>0&&r.height>0))continue;var s=getComputedStyle(e);if(s.position==='fixed'||s.position==='sticky')return save(true);if(s.position==='absolute'&&(!e.offsetParent||e.offsetParent===b||e.offsetParent===d))return save(true);if(/^(auto|scroll)$/.test(s.overflowY)&&e.clientHeight>0&&e.scrollHeight>e.clientHeight+1)return save(true);}return save(false);})();".replaceFirst(";$", "");
        // The token is made once per document from the current time and a random part, then kept
        // on documentElement, so repeated requests on the same page return the same token; with no
        // documentElement the script returns null.
        String script = MathHelper.appendAll(new StringBuilder("(function(){var d=document.documentElement;if(!d)return null;if(!d.__officeReaderLayoutToken)d.__officeReaderLayoutToken=Date.now().toString(36)+Math.random().toString(36);return {token:d.__officeReaderLayoutToken,nativeFrame:"), nativeFrameJs, "};})();");
        final LayoutRequestState finalState = state;
        final int finalIdx = idx;
        final CallbackList finalSlot = slot;
        final long finalChromiumId = currentChromiumId;
        WebViewHelper.evaluateJavascript(webView, script, new LayoutResultCallback(this, webView, finalState, finalIdx, finalSlot, finalChromiumId));
    }

    /**
     * Writes each polynomial as 384 bytes at offset 384*i, packing two 12-bit coefficients into 3
     * bytes, so array needs at least 384 bytes per polynomial. The coefficients are changed in
     * place.
     */
    public final void packCoefficients(final byte[] array) {
        for (int i = 0; i < ((Polynomial[]) this.value).length; ++i) {
            final Polynomial mlKemPolynomial = ((Polynomial[]) this.value)[i];
            final int n = i * 384;
            for (final short[] p : new short[][]{(short[]) mlKemPolynomial.coefficients}) {
                for (int j = 0; j < 256; j++) {
                    // Subtracting 3329 and adding it back when the result goes negative maps
                    // 0..6657 into 0..3328: 4000 becomes 671, while 100 stays 100.
                    p[j] -= 3329;
                    p[j] += (short) (p[j] >> 15 & 3329);
                }
                for (int k = 0; k < 128; ++k) {
                    final int n2 = k << 1;
                    final short n3 = p[n2];
                    final short n4 = p[n2 + 1];
                    // For a pair (a, b) the bytes are a's low 8 bits, then a's high 4 bits with
                    // b's low 4 bits, then b's high 8 bits; a = 0xABC and b = 0x123 give 0xBC,
                    // 0x3A, 0x12.
                    final int n5 = k * 3 + n;
                    array[n5] = (byte) n3;
                    array[n5 + 1] = (byte) (n3 >> 8 | n4 << 4);
                    array[n5 + 2] = (byte) (n4 >> 4);
                }
            }
        }
    }

    /**
     * Returns the Play Services availability code for the client's minimum APK version and caches
     * it per version in the kind 27 SparseIntArray; every read and write of that cache is
     * synchronized on it.
     */
    public final int checkPlayServices(Context context, VersionedClient client) {
        Objects.requireNonNull(context);
        Objects.requireNonNull(client);
        final int minApkVersion = client.getMinApkVersion();
        final SparseIntArray cache = (SparseIntArray) this.value;
        int cached;
        synchronized (cache) {
            cached = cache.get(minApkVersion, -1);
        }
        // -1 is the cache-miss marker from get, so only a stored code is returned here.
        if (cached != -1) {
            return cached;
        }
        final SparseIntArray results = (SparseIntArray) this.value;
        synchronized (results) {
            int result = 0;
            int n = 0;
            // With {200: 0} cached, a request for version 150 returns 0 without asking the
            // service, while a higher version cached with a nonzero code does not count. The
            // result is stored under minApkVersion in either case.
            while (true) {
                if (n >= results.size()) {
                    result = -1;
                    break;
                }
                final int keyAt = results.keyAt(n);
                // A higher version already reported success, so this one succeeds too.
                if (keyAt > minApkVersion && results.get(keyAt) == 0) {
                    break;
                }
                n++;
            }
            if (result == -1) {
                result = GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(context, minApkVersion);
            }
            results.put(minApkVersion, result);
            return result;
        }
    }

    @Override
    public final void onSuccess(InvocationHandler handler) {
        WebViewStartUpResultBoundaryInterface startUpResult = BoundaryInterfaceReflectionUtil.castToSuppLibClass(WebViewStartUpResultBoundaryInterface.class,
                handler);
        // A null from castToSuppLibClass fails here, before either location list is read.
        Objects.requireNonNull(startUpResult);
        List<Throwable> blockingStartUpLocations = startUpResult.getBlockingStartUpLocations();
        ArrayList blockingLocations = new ArrayList<>();
        for (Throwable location : blockingStartUpLocations) {
            blockingLocations.add(new StartUpLocation(location));
        }
        ArrayList asyncLocations;
        if (WebViewFeatureFlags.ASYNC_START_UP_LOCATIONS.isSupported()) {
            List<Throwable> asyncStartUpLocations = startUpResult.getAsyncStartUpLocations();
            asyncLocations = new ArrayList<>();
            for (Throwable location : asyncStartUpLocations) {
                asyncLocations.add(new StartUpLocation(location));
            }
        } else {
            asyncLocations = null;
        }
        StartUpResult result = new StartUpResult(blockingLocations, asyncLocations, startUpResult, (byte) 7);
        ((StartUpCallback) value).onResult(result);
    }
}
