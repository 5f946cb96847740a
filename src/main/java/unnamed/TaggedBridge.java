/*
 * A single bridge class whose byte tag decides which of its many callback roles an instance plays,
 * and how its untyped payload is cast. Constructors fix the tag and build or store the payload.
 * Each interface method then casts the payload to the type its role implies, such as a
 * search-hosting activity, a PDF view, an availability cache or a per-WebView request map. The
 * search callbacks switch on the tag to route query text to the matching viewer activity, while
 * most other methods serve one role only. Static helpers resolve HTTP flag values against a host
 * name and a built-in version, and scan strings past line breaks. A bridge built for one role must
 * only get that role's calls, or the payload cast throws ClassCastException.
 */
package unnamed;

import androidx.activity.result.ActivityResult;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.os.Trace;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.view.WindowInsetsController;
import android.webkit.WebView;

import com.android.billingclient.api.ProxyBillingActivityV2;
import com.github.barteksc.pdfviewer.PDFView;
import com.shockwave.pdfium.PdfiumCore;
import com.shockwave.pdfium.util.SizeF;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.net.URLConnection;
import java.nio.channels.Channels;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.StringTokenizer;
import java.util.WeakHashMap;
import java.util.function.Consumer;

import net.telrario.officereader.databinding.ActivityViewCloudFilesBinding;
import net.telrario.officereader.databinding.ActivityViewEmlReaderBinding;
import net.telrario.officereader.databinding.ActivityViewMarkdownBinding;
import net.telrario.officereader.ui.activities.ViewCloudFilesActivity;
import net.telrario.officereader.ui.activities.ViewEmailEmlActivity;
import net.telrario.officereader.ui.activities.ViewHwpActivity;
import net.telrario.officereader.ui.activities.ViewMarkDownActivity;
import net.telrario.officereader.ui.activities.ViewOdsActivity;
import net.telrario.officereader.ui.activities.ViewPdfActivity;
import net.telrario.officereader.ui.activities.ViewUdfActivity;
import net.telrario.officereader.utils.AccentInsensitiveWebViewSearch;

import androidx.core.view.SoftwareKeyboardControllerCompat;

import com.bumptech.glide.load.model.ModelLoader;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.ResourceLoader;

import org.chromium.support_lib_boundary.WebViewStartUpCallbackBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewStartUpResultBoundaryInterface;
import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil;
import org.json.JSONException;
import org.json.JSONObject;

public final class TaggedBridge implements SearchQueryListener, SearchViewEvents, ActivityResultListener {
   /**
    * Role selector fixed at construction; the search callbacks switch on it, and treat any tag
    * other than 13, 14, 15, 16 and 18 as the UDF viewer.
    */
   public final byte tag;
   /**
    * Untyped state whose runtime type follows from the tag; it is the only mutable field, and
    * every method casts it before use.
    */
   public Object payload;

   public TaggedBridge(View view) {
      this.tag = 6;
      // On API 30 and up, the holder also keeps the view in its view field; lower levels get
      // AndroidX's keyboard controller for the view.
      if (Build.VERSION.SDK_INT >= 30) {
         InsetsControllerHolder insetsController = new InsetsControllerHolder((byte)10, view);
         insetsController.view = view;
         this.payload = insetsController;
      } else {
         this.payload = new SoftwareKeyboardControllerCompat(view);
      }
   }

   public TaggedBridge(WindowInsetsController insetsController) {
      this.tag = 6;
      // Also tag 6, but it wraps an existing insets controller directly, with no view attached.
      InsetsControllerHolder wrapper = new InsetsControllerHolder((byte)10, null);
      wrapper.controller = insetsController;
      this.payload = wrapper;
   }

   /**
    * Kinds 21, 24 and 26 get a fresh payload here; any other kind leaves payload null.
    */
   public TaggedBridge(byte kind) {
      this.tag = kind;
      switch (kind) {
         case 21:
            // Weak keys let the entry for a WebView go once the view itself is no longer
            // referenced; requestLayoutInfo expects this map.
            this.payload = new WeakHashMap();
            return;
         case 24:
            // Availability cache that checkAvailability reads and fills, keyed by minimum APK
            // version.
            this.payload = new SparseIntArray();
            return;
        default:
      }
   }

   public TaggedBridge(byte kind, Object value) {
      this.tag = kind;
      this.payload = value;
   }

   public TaggedBridge(Object reference) {
      this.tag = 20;
      // The reference is held weakly, so this bridge does not keep the referent reachable.
      this.payload = new WeakReference(reference);
   }

   /**
    * Returns the index nearest i, in the direction of increment, that is not a line break; i is
    * first clamped into the string. For "ab\r\ncd", i = 2 with increment 1 steps over indexes 2
    * and 3 and returns 4; increment -1 from 3 returns 1. Null or empty input gives -1.
    */
   public static int findNonLineBreak(int index, int increment, String text) {
      if (text != null && !text.isEmpty()) {
         int safeIndex = Math.max(0, Math.min(index, text.length() - 1));

         // Step over line breaks, stopping at the last index still inside the string.
         while (text.charAt(safeIndex) == '\r' || text.charAt(safeIndex) == '\n') {
            int next = safeIndex + increment;
            // The scan stops at either end, so the result can still be a line break: "\n\n"
            // scanned forward from 0 returns 1.
            if (next < 0 || next >= text.length()) {
               break;
            }

            safeIndex = next;
         }

         return safeIndex;
      } else {
         return -1;
      }
   }

   /**
    * Fills rect with the bounds of one character on a page, or leaves it empty when any needed
    * piece is missing.
    */
   public final void getCharBounds(RectF rect, int page, int charIndex, boolean mixedLoose) {
      // Emptied first, so every early exit leaves no stale bounds from an earlier call.
      rect.setEmpty();
      PDFView pdfView = (PDFView)this.payload;
      PdfFile pageLayout = pdfView.pdfFile;
      if (pageLayout != null && charIndex >= 0) {
         long charOffset = pageLayout.getTextPagePtr(page);
         // An offset of 0 or -1 is rejected and the rect stays empty.
         if (charOffset != 0L && charOffset != -1L) {
            // The native page pointer is looked up by the document page that the layout maps this
            // page to; a page with no loaded pointer is skipped.
            Long pagePtr = pageLayout.pdfDocument.mNativePagesPtr.get(pageLayout.documentPage(page));
            if (pagePtr != null) {
               // The layout's page size, truncated to int, is passed as the draw size, with origin
               // 0, 0.
               SizeF nSizeF = pageLayout.getPageSize(page);
               PdfiumCore core = pageLayout.pdfiumCore;
               if (mixedLoose) {
                  core.nativeGetMixedLooseCharPos(
                     pagePtr, 0, 0, (int)nSizeF.getWidth(), (int)nSizeF.getHeight(), rect, charOffset, charIndex, true
                  );
               } else {
                  core.nativeGetCharPos(pagePtr, 0, 0, (int)nSizeF.getWidth(), (int)nSizeF.getHeight(), rect, charOffset, charIndex, true);
               }
            }
         }
      }
   }

   /**
    * Builds a tag-25 bridge whose payload maps each flag name to the value of its first matching
    * candidate; flags with no match are left out. Candidates that do not apply by default are
    * skipped unless includeForeign is set.
    */
   public static TaggedBridge resolveFlags(FlagsConfig provider, String serverName, boolean includeForeign) {
      Trace.beginSection("Cronet ResolvedFlags#resolve");

      TaggedBridge result;
      try {
         // Version that each candidate's minimum is compared against, split into numeric parts.
         int[] current = parseVersion("155.0.8059.16");
         HashMap map = new HashMap();

         for (Map.Entry<String, FlagEntry> entry : provider.getFlags().entrySet()) {
            try {
               ResolvedFlag valueToSet = null;

               // The first candidate whose constraints all match supplies the flag's value.
               candidates:
               for (ConditionalValue candidate : entry.getValue().getValues()) {
                  if (!includeForeign && !candidate.isCacheable()) {
                     continue;
                  }

                  if (candidate.hasHostFilter()) {
                     String prefix = candidate.getHostFilter();
                     // A prefix matches an equal server name, or, when it ends with a dot, any
                     // name that starts with it: "a." matches "a.b", but "a" matches only "a".
                     if (!prefix.equals(serverName) && (!prefix.endsWith(".") || !serverName.startsWith(prefix))) {
                        continue;
                     }
                  }

                  if (candidate.hasMinVersion()) {
                     int[] minVersion = parseVersion(candidate.getMinVersion());
                     int i = 0;

                     // Compares part by part and pads the shorter version with zeros. Current
                     // [155, 0, 8059, 16] against "155" stays equal throughout and accepts.
                     // Against "155.1", the second part 0 < 1 skips the candidate. The first
                     // greater part accepts at once.
                     while (true) {
                        int length = current.length;
                        int minLength = minVersion.length;
                        if (i >= Math.max(length, minLength)) {
                           break;
                        }

                        int fromServer;
                        if (i < length) {
                           fromServer = current[i];
                        } else {
                           fromServer = 0;
                        }

                        int targetVersion;
                        if (i < minLength) {
                           targetVersion = minVersion[i];
                        } else {
                           targetVersion = 0;
                        }

                        if (fromServer > targetVersion) {
                           break;
                        }

                        if (fromServer < targetVersion) {
                           continue candidates;
                        }

                        i++;
                     }
                  }

                  int field = candidate.getValueCase();
                  // A value case of 0 throws, and the catch below wraps the error with the flag's
                  // name.
                  if (field == 0) {
                     throw null;
                  }

                  // Value cases 1 to 5 map to bool, int, float, string and bytes; case 6 sets
                  // nothing, so the flag is left out of the map.
                  switch (field - 1) {
                     case 0:
                        valueToSet = new ResolvedFlag(candidate.getBoolValue());
                        break;
                     case 1:
                        valueToSet = new ResolvedFlag(candidate.getIntValue());
                        break;
                     case 2:
                        valueToSet = new ResolvedFlag(candidate.getFloatValue());
                        break;
                     case 3:
                        valueToSet = new ResolvedFlag(candidate.getStringValue());
                        break;
                     case 4:
                        valueToSet = new ResolvedFlag(candidate.getBytesValue());
                        break;
                     case 5:
                        // No value is set for this case.
                        break;
                     default:
                        String typeName;
                        if (field != 1) {
                           if (field != 2) {
                              if (field != 3) {
                                 if (field != 4) {
                                    if (field != 5) {
                                       typeName = "VALUE_NOT_SET";
                                    } else {
                                       typeName = "BYTES_VALUE";
                                    }
                                 } else {
                                    typeName = "STRING_VALUE";
                                 }
                              } else {
                                 typeName = "FLOAT_VALUE";
                              }
                           } else {
                              typeName = "INT_VALUE";
                           }
                        } else {
                           typeName = "BOOL_VALUE";
                        }

                        // Unlisted cases fail here, which also ends the whole resolve through the
                        // catch below.
                        throw new IllegalArgumentException("Flag value uses unknown value type ".concat(typeName));
                  }

                  // Reached only after a candidate passed every check, so later candidates are
                  // never examined.
                  break;
               }

               if (valueToSet != null) {
                  map.put(entry.getKey(), valueToSet);
               }
            } catch (RuntimeException e) {
               // A failure for any one flag aborts the whole resolve; the message names the flag
               // and keeps the cause.
               throw new IllegalArgumentException("Unable to resolve HTTP flag `" + entry.getKey() + "`", e);
            }
         }

         result = new TaggedBridge((byte)25, map);
      } catch (Throwable e) {
         // On failure the trace section is still ended; an error from ending it is attached as
         // suppressed, so the original is what gets rethrown.
         try {
            Trace.endSection();
         } catch (Throwable e1) {
            e.addSuppressed(e1);
         }

         throw e;
      }

      // The success path ends the section begun above exactly once.
      Trace.endSection();
      return result;
   }

   /**
    * Splits on dots into integers, so "155.0.8059.16" gives [155, 0, 8059, 16]. StringTokenizer
    * skips empty parts, so "1..2" gives [1, 2]. An empty string or a non-numeric part is reported
    * and gives null instead of throwing.
    */
   public static int[] parseVersion(String s) {
      try {
         if (!s.isEmpty()) {
            StringTokenizer tokenizer = new StringTokenizer(s, ".");
            int count = tokenizer.countTokens();
            int[] parts = new int[count];

            for (int i = 0; i < count; i++) {
               parts[i] = Integer.parseInt(tokenizer.nextToken());
            }

            return parts;
         } else {
            throw new IllegalArgumentException("Version string is empty");
         }
      } catch (RuntimeException e) {
         ErrorLog.report(MathHelper.concat("Unable to parse HTTP flags version string: `", s, '`'), e);
         return null;
      }
   }

   public final ModelLoader createResourceLoader(MultiModelLoaderFactory registry) {
      // The payload must be a Resources; the loader is built on the registry's Uri-to-InputStream
      // loader.
      return new ResourceLoader((Resources)this.payload, registry.build(Uri.class, InputStream.class));
   }

   @Override
   public final boolean onQueryTextChange(String s) {
      boolean falseValue = false;
      switch (this.tag) {
         case 13: {
            ViewCloudFilesActivity activity = (ViewCloudFilesActivity)this.payload;
            ActivityViewCloudFilesBinding binding = activity.binding;
            // Empty text clears highlights and resets the search view's results instead of
            // searching for nothing.
            if (s.length() >= 1) {
               AccentInsensitiveWebViewSearch.search(binding.webView, s, binding.appbar.searchview);
            } else {
               AccentInsensitiveWebViewSearch.clear(binding.webView, binding.appbar.searchview);
               activity.binding.appbar.searchview.resetResults();
            }

            return falseValue;
         }
         case 14: {
            ViewEmailEmlActivity activity = (ViewEmailEmlActivity)this.payload;
            // The eml viewer keeps the current query in lastLoadedPath; clearing sets it back to
            // null.
            activity.lastLoadedPath = s;
            ActivityViewEmlReaderBinding binding = activity.binding;
            if (!s.isEmpty()) {
               AccentInsensitiveWebViewSearch.search(binding.webView, s, binding.appbar.searchview);
            } else {
               AccentInsensitiveWebViewSearch.clear(binding.webView, binding.appbar.searchview);
               activity.binding.appbar.searchview.resetResults();
            }

            return falseValue;
         }
         case 15: {
            ViewHwpActivity activity = (ViewHwpActivity)this.payload;
            activity.search(s);
            return falseValue;
         }
         case 16: {
            ViewMarkDownActivity activity = (ViewMarkDownActivity)this.payload;
            activity.searchQuery = s;
            // Debounce: any earlier scheduled search is cancelled and a new one is posted 200 ms
            // out, so typing "abc" quickly runs a single search for "abc". Whitespace-only text
            // clears instead.
            activity.cancelPendingSearch();
            if (!s.trim().isEmpty()) {
               // Old matches are invalidated and the searching state is shown while the delay
               // runs.
               AccentInsensitiveWebViewSearch.invalidate(activity.binding.webView);
               activity.binding.appbar.searchview.showSearching();
               DelayedSearch pending = new DelayedSearch(this, s, (byte)16);
               activity.pendingSearch = pending;
               activity.handler.postDelayed(pending, 200L);
            } else {
               activity.clearSearch();
            }

            return falseValue;
         }
         case 18: {
            ViewPdfActivity activity = (ViewPdfActivity)this.payload;
            activity.searchQuery = s;
            // The query is stored before updateSearchState runs. The search starts only when
            // searching is enabled and the text is not blank; otherwise the PDF view's searching
            // flag is turned off.
            activity.updateSearchState();
            if (activity.searchEnabled && !TextUtil.isBlank(s)) {
               activity.binding.pdfView.search(s);
            } else {
               activity.binding.pdfView.setIsSearching(false);
            }

            return true;
         }
         default: {
            ViewUdfActivity activity = (ViewUdfActivity)this.payload;
            // Every other tag is treated as the UDF viewer, which is not passed s.
            activity.runSearch();
            return true;
         }
      }
   }

   @Override
   public final boolean onQueryTextCleared() {
      switch (this.tag) {
         case 13: {
            ActivityViewCloudFilesBinding binding = ((ViewCloudFilesActivity)this.payload).binding;
            AccentInsensitiveWebViewSearch.clear(binding.webView, binding.appbar.searchview);
            return false;
         }
         case 14: {
            ViewEmailEmlActivity activity = (ViewEmailEmlActivity)this.payload;
            activity.lastLoadedPath = null;
            ActivityViewEmlReaderBinding binding = activity.binding;
            AccentInsensitiveWebViewSearch.clear(binding.webView, binding.appbar.searchview);
            return false;
         }
         case 15: {
            ViewHwpActivity activity = (ViewHwpActivity)this.payload;
            activity.searchQuery = null;
            activity.clearSearch();
            return false;
         }
         case 16: {
            ViewMarkDownActivity activity = (ViewMarkDownActivity)this.payload;
            activity.searchQuery = null;
            activity.cancelPendingSearch();
            activity.clearSearch();
            return false;
         }
         case 18: {
            ViewPdfActivity activity = (ViewPdfActivity)this.payload;
            // The PDF viewer stores an empty string rather than null, and stops searching before
            // it refreshes its state.
            activity.searchQuery = "";
            activity.binding.pdfView.setIsSearching(false);
            activity.updateSearchState();
            return true;
         }
         default: {
            ViewUdfActivity activity = (ViewUdfActivity)this.payload;
            activity.runSearch();
            return true;
         }
      }
   }

   @Override
   public final boolean onQueryTextSubmit(String s) {
      boolean trueValue = true;
      switch (this.tag) {
         case 13:
            if (s.length() >= 1) {
               ActivityViewCloudFilesBinding binding = ((ViewCloudFilesActivity)this.payload).binding;
               AccentInsensitiveWebViewSearch.search(binding.webView, s, binding.appbar.searchview);
            }

            return trueValue;
         case 14: {
            ViewEmailEmlActivity activity = (ViewEmailEmlActivity)this.payload;
            activity.lastLoadedPath = s;
            if (!s.isEmpty()) {
               ActivityViewEmlReaderBinding binding = activity.binding;
               AccentInsensitiveWebViewSearch.search(binding.webView, s, binding.appbar.searchview);
            }

            activity.binding.appbar.searchview.clearFocus();
            return trueValue;
         }
         case 15: {
            ViewHwpActivity activity = (ViewHwpActivity)this.payload;
            activity.search(s);
            // A pending delayed search is removed from the handler and run now, so it runs once
            // instead of again after its delay.
            TextSearchTask task = activity.searchTask;
            if (task != null) {
               activity.mainHandler.removeCallbacks(task);
               task.run();
            }

            activity.binding.appbar.searchview.clearFocus();
            return trueValue;
         }
         case 16: {
            ViewMarkDownActivity activity = (ViewMarkDownActivity)this.payload;
            activity.searchQuery = s;
            activity.cancelPendingSearch();
            if (!s.trim().isEmpty()) {
               ActivityViewMarkdownBinding binding = activity.binding;
               // Searches at once, bypassing the 200 ms delay used on change; it also passes an
               // extra true argument that the change path does not.
               AccentInsensitiveWebViewSearch.search(binding.webView, s, binding.appbar.searchview, trueValue);
            } else {
               activity.clearSearch();
            }

            return trueValue;
         }
         case 18:
            ((ViewPdfActivity)this.payload).jumpToSearchResult(true);
            return trueValue;
         default: {
            ViewUdfActivity activity = (ViewUdfActivity)this.payload;
            activity.runSearch();
            return trueValue;
         }
      }
   }

   @Override
   public final void onSearchNextClicked() {
      ViewOdsActivity activity = (ViewOdsActivity)this.payload;
      // The ODS viewer's next and previous buttons run the same page script, with true or false.
      activity.evaluateScript("window.odsFindNext(true)");
   }

   @Override
   public final void onSearchPrevClicked() {
      ViewOdsActivity activity = (ViewOdsActivity)this.payload;
      activity.evaluateScript("window.odsFindNext(false)");
   }

   @Override
   public final void onSearchViewClosed() {
      ViewOdsActivity activity = (ViewOdsActivity)this.payload;
      // Search state is cleared before the bar is refreshed.
      activity.clearSearch();
      activity.updateBottomButtons();
   }

   @Override
   public final void onSearchViewClosedAnimation() {
   }

   @Override
   public final void onSearchViewShown() {
      ViewOdsActivity activity = (ViewOdsActivity)this.payload;
      activity.updateBottomButtons();
   }

   @Override
   public final void onSearchViewShownAnimation() {
   }

   /**
    * Returns the availability code for the feature's minimum APK version, cached in the
    * SparseIntArray payload from constructor kind 24; -1 in the cache means not yet known.
    */
   public final int checkAvailability(Context context, ApiFeature apiFeature) {
      Objects.requireNonNull(context);
      Objects.requireNonNull(apiFeature);
      int minApkVersion = apiFeature.getMinApkVersion();
      SparseIntArray cache = (SparseIntArray)this.payload;
      int cached;
      // A first read under the lock returns a cached code with no further work.
      synchronized (cache) {
         cached = cache.get(minApkVersion, -1);
      }

      if (cached != -1) {
         return cached;
      }

      synchronized (cache) {
         // A result of 0 stored for a higher minimum version is reused for this one.
         int result = 0;
         int index = 0;
         // With {200: 0} cached, a request for 150 finds key 200 and gets 0 without a query; a
         // request for 250 finds no larger key and asks the service.
         while (true) {
            if (index >= cache.size()) {
               result = -1;
               break;
            }

            int key = cache.keyAt(index);
            if (key > minApkVersion && cache.get(key) == 0) {
               break;
            }

            index++;
         }

         if (result == -1) {
            result = GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(context, minApkVersion);
         }

         // Whatever was found or computed is stored, so the next call for this version returns at
         // the first check.
         cache.put(minApkVersion, result);
         return result;
      }
   }

   /**
    * Chooses a transform from settings_version: only version 3 gets SettingsV3Transform kind 20,
    * and anything else is logged and falls back to DefaultSettingsTransform kind 9. A missing version key
    * throws JSONException.
    */
   public final SettingsData parseSettings(JSONObject json) throws JSONException {
      int version = json.getInt("settings_version");
      SettingsTransform transform;
      if (version != 3) {
         Log.e("FirebaseCrashlytics", "Could not determine SettingsJsonTransform for settings version " + version + ". Using default settings values.", null);
         transform = new DefaultSettingsTransform((byte)9);
      } else {
         transform = new SettingsV3Transform((byte)20);
      }

      // The chosen transform parses against the SettingsContext payload.
      return transform.parse((SettingsContext)this.payload, json);
   }

   /**
    * Runs a layout probe script in the WebView and hands its reply to callback, coalescing
    * concurrent requests per view and per nativeFrame flag. Nothing happens when scripts cannot
    * run.
    */
   public final void requestLayoutInfo(WebView webView, boolean nativeFrame, Consumer callback) {
      WeakHashMap offsetstack = (WeakHashMap)this.payload;
      if (!WebViewScripts.canRun(webView)) {
         return;
      }

      long viewGen = WebViewScripts.getGeneration(webView);
      LayoutRequestState cached = (LayoutRequestState)offsetstack.get(webView);
      LayoutRequestState entry;
      // A stored entry is reused only for the same generation of the view; a changed generation
      // gets a fresh entry, which drops the old slots.
      if (cached != null && cached.instanceId == viewGen) {
         entry = cached;
      } else {
         entry = new LayoutRequestState(viewGen);
      }

      CallbackList[] offsets = entry.pending;
      if (entry != cached) {
         offsetstack.put(webView, entry);
      }

      // Slot 1 holds requests with nativeFrame set and slot 0 the rest, so the two kinds never
      // share one result.
      int slot = nativeFrame ? 1 : 0;
      CallbackList existing = offsets[slot];
      // A probe for this slot is already running; its result goes to this callback too.
      if (existing != null) {
         existing.callbacks.add(callback);
         return;
      }

      // The new slot's list holds the waiting callbacks.
      CallbackList node = new CallbackList();
      node.callbacks.add(callback);
      offsets[slot] = node;
      // The script returns null without a root element. Otherwise it returns an object with a
      // per-document token and a nativeFrame field. The token is stored on the root element so it
      // stays the same across calls. nativeFrame is either true or the result of a probe: the
      // probe scans up to 2048 elements for fixed, sticky, root-anchored absolute, clipped or
      // inner-scrolling content, and caches its answer for the same size and fonts. The probe's
      // trailing semicolon is stripped so it fits inside the object literal.
      WebViewScripts.evaluate(
         webView,
         MathHelper.appendAll(
            new StringBuilder(
               "(function(){var d=document.documentElement;if(!d)return null;if(!d.__officeReaderLayoutToken)d.__officeReaderLayoutToken=Date.now().toString(36)+Math.random().toString(36);return {token:d.__officeReaderLayoutToken,nativeFrame:"
            ),
            nativeFrame ? "true"
               : "(function(){var b=document.body,d=document.documentElement;if(!b||!d)return false;var w=d.clientWidth,h=d.clientHeight,bs=getComputedStyle(b),ds=getComputedStyle(d);var bh=b.scrollHeight,dh=d.scrollHeight,f=bs.fontSize,l=bs.lineHeight,c=d.__officeReaderSafeFrameProbe;if(c&&c.width===w&&c.height===h&&c.bodyHeight===bh&&c.docHeight===dh&&c.font===f&&c.line===l)return c.safe;function save(safe){d.__officeReaderSafeFrameProbe={width:w,height:h,bodyHeight:bh,docHeight:dh,font:f,line:l,safe:safe};return safe;}if(/^(hidden|clip)$/.test(bs.overflowY)||/^(hidden|clip)$/.test(ds.overflowY))return save(true);var a=b.getElementsByTagName('*');for(var i=0;i<a.length;i++){if(i>=2048)return save(true);var e=a[i];if(!e.getClientRects().length)continue;var r=e.getBoundingClientRect();if(!(r.width>0&&r.height>0))continue;var s=getComputedStyle(e);if(s.position==='fixed'||s.position==='sticky')return save(true);if(s.position==='absolute'&&(!e.offsetParent||e.offsetParent===b||e.offsetParent===d))return save(true);if(/^(auto|scroll)$/.test(s.overflowY)&&e.clientHeight>0&&e.scrollHeight>e.clientHeight+1)return save(true);}return save(false);})();"
                  .replaceFirst(";$", ""),
            "};})();"
         ),
         new LayoutResultCallback(null, webView, entry, slot, node, viewGen)
      );
   }

   /**
    * Passes the external offer flow's outcome to the billing activity's receiver, and always
    * finishes the activity.
    */
   @Override
   public final void onActivityResult(Object o) {
      ProxyBillingActivityV2 proxyBillingActivityV2 = (ProxyBillingActivityV2) payload;
      ActivityResult activityResultData = (ActivityResult) o;
      Intent resultIntent = activityResultData.getData();
      int resultCode = activityResultData.getResultCode();
      Bundle bundleExtras = resultIntent == null ? null : resultIntent.getExtras();
      // -1 is Activity.RESULT_OK; any other code adds error details to the extras, creating a
      // Bundle when the intent had none.
      if(resultCode != -1) {
         if(bundleExtras == null) {
            bundleExtras = new Bundle();
         }
         BillingLog.warn("ProxyBillingActivityV2", "External offer flow finished with resultCode: " + resultCode);
         bundleExtras.putInt("INTERNAL_LOG_ERROR_REASON", 134);
         bundleExtras.putString("INTERNAL_LOG_ERROR_ADDITIONAL_DETAILS", "External offer flow finished with error resultCode: " + resultCode);
      }
      // The response code is parsed from the intent, not from resultCode, and is sent even when
      // resultCode was OK.
      int code = BillingLog.parseResult(resultIntent, "ProxyBillingActivityV2").getResponseCode();
      ResultReceiver resultReceiver = proxyBillingActivityV2.E;
      if(resultReceiver != null) {
         resultReceiver.send(code, bundleExtras);
      } else {
         BillingLog.warn("ProxyBillingActivityV2", "External offer flow result receiver is null");
      }
      if(code != 0) {
         BillingLog.warn("ProxyBillingActivityV2", "External offer flow finished with billing responseCode: " + code);
      }
      // Finishes on every path, including when the receiver is missing.
      proxyBillingActivityV2.finish();
   }

   // Rethrows any throwable without declaring checked exceptions.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The generic cast is erased, so the original throwable is rethrown unchanged; the return
      // type only lets callers write throw.
      throw (T) thrown;
   }

}
