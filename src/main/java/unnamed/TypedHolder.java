/*
 * Bundles many unrelated callbacks into one class: the kind byte, fixed at construction, picks
 * which branch of a shared interface method runs, and payload holds the object that branch casts
 * to and acts on. Constructors prepare specific kinds: 24 links a FlagSource both ways, 8 parses
 * storage object metadata from JSON, 6 seeds a StreamHasher, 22 keeps a CallbackHost, and the
 * byte-only constructor creates the LinkedHashMap that addMigration fills. Methods that ignore
 * kind rely only on payload having the right type, so a mismatched pair fails with
 * ClassCastException at the first cast. accept sends remote binder work, onActivityResult handles
 * scan or billing results, and the query-text methods route search events to one of several viewer
 * activities.
 */
package unnamed;

import androidx.activity.result.ActivityResult;

import net.telrario.officereader.R;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.ResultReceiver;
import android.os.WorkSource;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.migration.Migration;

import org.bouncycastle.crypto.digests.SHAKEDigest;
import androidx.viewpager2.widget.ViewPager2;

import com.android.billingclient.api.ProxyBillingActivityV2;
import com.google.android.gms.location.LocationRequest;
import com.google.mlkit.vision.documentscanner.internal.GmsDocumentScanningDelegateActivity;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.nio.channels.FileChannel;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

import net.telrario.officereader.databinding.ActivityViewCodeBinding;
import net.telrario.officereader.databinding.ActivityViewEmlReaderBinding;
import net.telrario.officereader.databinding.ActivityViewIpynbBinding;
import net.telrario.officereader.databinding.ActivityViewMathmlBinding;
import net.telrario.officereader.databinding.ActivityViewPgnBinding;
import net.telrario.officereader.ui.activities.MainActivity;
import net.telrario.officereader.ui.activities.ViewCodeActivity;
import net.telrario.officereader.ui.activities.ViewEmailMsgActivity;
import net.telrario.officereader.ui.activities.ViewIpynbActivity;
import net.telrario.officereader.ui.activities.ViewMathmlActivity;
import net.telrario.officereader.ui.activities.ViewOdsActivity;
import net.telrario.officereader.ui.activities.ViewPgnActivity;
import net.telrario.officereader.ui.activities.ViewXdwActivity;
import net.telrario.officereader.utils.AccentInsensitiveWebViewSearch;

import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessageBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessageListenerBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessagePayloadBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessagePortBoundaryInterface;
import org.chromium.support_lib_boundary.WebSettingsBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewStartUpConfigBoundaryInterface;
import org.json.JSONException;
import org.json.JSONObject;

// Multi-purpose callback holder: kind selects the behavior, payload holds its target.
public class TypedHolder
    implements CorruptionCallback,
        ChildBoundsCallback,
        SearchQueryListener,
        ViewActionCommand,
        ActivityResultHandler,
        FileChannelSource {
  /**
   * Chosen once by the constructor and never changed; only accept, onActivityResult and the three
   * query-text methods branch on it, and every value they do not list falls into their default
   * branch.
   */
  public final byte kind;
  /**
   * Public and mutable, so any caller may swap the target; each method casts it to the type its
   * kind expects at the moment of the call.
   */
  public Object payload;
  /** The two values of a pair holder (see the (Object, Object) constructor). */
  public Object first;
  public Object second;

  /**
   * Kind 8 builds ObjectMetadata from a JSON object. Every text field starts as a default
   * MetadataValue of an empty string and custom metadata as a default empty map; only keys present
   * and non-null in the JSON replace them with user-provided values. getJSONObject throws
   * JSONException when "metadata" holds something other than an object.
   */
  public TypedHolder(JSONObject json, StorageService storage) throws JSONException {
    this.kind = 8;
    ObjectMetadata metadata = new ObjectMetadata();
    metadata.name = null;
    metadata.storage = null;
    metadata.bucket = null;
    metadata.contentType = MetadataValue.ofDefault("");
    metadata.cacheControl = MetadataValue.ofDefault("");
    metadata.contentDisposition = MetadataValue.ofDefault("");
    metadata.contentEncoding = MetadataValue.ofDefault("");
    metadata.contentLanguage = MetadataValue.ofDefault("");
    metadata.customMetadata = MetadataValue.ofDefault(Collections.emptyMap());
    this.payload = metadata;
    json.optString("generation");
    // optString yields an empty string rather than null for a missing key, so name and bucket are
    // non-null once parsing gets here even though they start as null.
    metadata.name = json.optString("name");
    metadata.bucket = json.optString("bucket");
    json.optString("metageneration");
    json.optString("timeCreated");
    json.optString("updated");
    json.optLong("size");
    json.optString("md5Hash");
    // Both checks are needed: has alone accepts an explicit JSON null, and getJSONObject would
    // then throw.
    if (json.has("metadata") && !json.isNull("metadata")) {
      JSONObject json2 = json.getJSONObject("metadata");
      Iterator<String> keys = json2.keys();
      while (keys.hasNext()) {
        String key = keys.next();
        String value = json2.getString(key);
        // The default holds the shared Collections.emptyMap(), which rejects put with
        // UnsupportedOperationException, so the first custom key swaps in a fresh user-provided
        // HashMap and later keys reuse it. Example: {"a":"1","b":"2"} creates the map on "a" and
        // both entries land in that same map.
        MetadataValue customValue = metadata.customMetadata;
        if (!customValue.userProvided) {
          customValue = MetadataValue.ofValue(new HashMap());
          metadata.customMetadata = customValue;
        }
        ((Map) customValue.value).put(key, value);
      }
    }
    // optStringOrNull separates absent or null from present, so a missing contentType keeps the
    // default while a present one, even an empty string, becomes a user-provided value. The four
    // fields below follow the same rule.
    String contentType = optStringOrNull("contentType", json);
    if (contentType != null) {
      metadata.contentType = MetadataValue.ofValue(contentType);
    }
    String cacheControl = optStringOrNull("cacheControl", json);
    if (cacheControl != null) {
      metadata.cacheControl = MetadataValue.ofValue(cacheControl);
    }
    String contentDisposition = optStringOrNull("contentDisposition", json);
    if (contentDisposition != null) {
      metadata.contentDisposition = MetadataValue.ofValue(contentDisposition);
    }
    String contentEncoding = optStringOrNull("contentEncoding", json);
    if (contentEncoding != null) {
      metadata.contentEncoding = MetadataValue.ofValue(contentEncoding);
    }
    String contentLanguage = optStringOrNull("contentLanguage", json);
    if (contentLanguage != null) {
      metadata.contentLanguage = MetadataValue.ofValue(contentLanguage);
    }
    ((ObjectMetadata) this.payload).storage = storage;
  }

  /**
   * Kind 6 creates a SHAKE256 stream hasher, then feeds it data with offset 0 and length 32
   * followed by lastByte, in that order; bytes of data past that range never reach the hasher.
   */
  public TypedHolder(byte lastByte, byte[] data) {
    this.kind = 6;
    SHAKEDigest hasher = new SHAKEDigest(256);
    this.payload = hasher;
    hasher.update(data, 0, 32);
    hasher.update(lastByte);
  }

  /**
   * Generic form used for most kinds; the caller is responsible for pairing kind with a payload of
   * the type its methods will cast to.
   */
  public TypedHolder(byte kind, Object payload) {
    this.kind = kind;
    this.payload = payload;
  }

  /**
   * A pair with no kind of its own: second is the text (a storage subtitle or limit message), first
   * the values it describes.
   */
  public TypedHolder(Object second, Object first) {
    this.kind = -1;
    this.second = second;
    this.first = first;
  }

  /** The query listener of an owner's search view; kind 15 with a ViewOdsActivity serves the ODS viewer. */
  public TypedHolder(Object owner, Object view, byte kind) {
    this.kind = kind;
    this.payload = owner;
  }

  /**
   * For every kind except 11 the payload becomes an empty LinkedHashMap, the shape addMigration
   * needs; for kind 11 it stays null until someone assigns it.
   */
  public TypedHolder(byte kind) {
    this.kind = kind;
    if (kind != 11) {
      this.payload = new LinkedHashMap<>();
    }
  }

  /**
   * Key comes first, object second. Returns null both for a missing key and for an explicit JSON
   * null, otherwise the value through getString.
   */
  public static String optStringOrNull(String key, JSONObject json) throws JSONException {
    if (!json.has(key) || json.isNull(key)) {
      return null;
    }
    return json.getString(key);
  }

  /**
   * Stores migrations in two levels: the outer LinkedHashMap is keyed by start version, each inner
   * TreeMap by end version, so the end versions for one start stay sorted. Example: adding 1→2 and
   * then 1→3 leaves key 1 holding {2, 3}. A second migration with the same start and end replaces
   * the first after a warning. Requires a LinkedHashMap payload.
   */
  public final void addMigration(Migration migration) {
    // getClass forces a NullPointerException on a null migration before any field is read.
    migration.getClass();
    int startVersion = migration.startVersion;
    int endVersion = migration.endVersion;
    LinkedHashMap linkedHashMap = (LinkedHashMap) this.payload;
    Integer startKey = Integer.valueOf(startVersion);
    TreeMap treeMap = (TreeMap) linkedHashMap.get(startKey);
    if (treeMap == null) {
      treeMap = new TreeMap();
      linkedHashMap.put(startKey, treeMap);
    }
    // The warning is logged before put so it can still name the migration being replaced.
    if (treeMap.containsKey(Integer.valueOf(endVersion))) {
      Log.w(
          "ROOM",
          "Overriding migration "
              + treeMap.get(Integer.valueOf(endVersion))
              + " with "
              + migration);
    }
    treeMap.put(Integer.valueOf(endVersion), migration);
  }

  /**
   * Starts from the same defaults as the JSON constructor, then overwrites every field from the
   * payload, so the copy ends up holding the source's values. The MetadataValue objects, including
   * the custom map, are the same instances, so a change made through one object's map shows in the
   * other.
   */
  public final ObjectMetadata copyMetadata() {
    ObjectMetadata metadata = (ObjectMetadata) this.payload;
    ObjectMetadata objectMetadata = new ObjectMetadata();
    objectMetadata.name = null;
    objectMetadata.storage = null;
    objectMetadata.bucket = null;
    objectMetadata.contentType = MetadataValue.ofDefault("");
    objectMetadata.cacheControl = MetadataValue.ofDefault("");
    objectMetadata.contentDisposition = MetadataValue.ofDefault("");
    objectMetadata.contentEncoding = MetadataValue.ofDefault("");
    objectMetadata.contentLanguage = MetadataValue.ofDefault("");
    objectMetadata.customMetadata = MetadataValue.ofDefault(Collections.emptyMap());
    Objects.requireNonNull(metadata);
    objectMetadata.name = metadata.name;
    objectMetadata.storage = metadata.storage;
    objectMetadata.bucket = metadata.bucket;
    objectMetadata.contentType = metadata.contentType;
    objectMetadata.cacheControl = metadata.cacheControl;
    objectMetadata.contentDisposition = metadata.contentDisposition;
    objectMetadata.contentEncoding = metadata.contentEncoding;
    objectMetadata.contentLanguage = metadata.contentLanguage;
    objectMetadata.customMetadata = metadata.customMetadata;
    return objectMetadata;
  }

  /**
   * The start edge takes in the child's left margin: the decorated left minus leftMargin, e.g. 40
   * with a margin of 8 gives 32.
   */
  @Override
  public final int getDecoratedStart(View view) {
    return ((RecyclerView.LayoutManager) this.payload).getDecoratedLeft(view) - ((RecyclerView.LayoutParams) view.getLayoutParams()).leftMargin;
  }

  /**
   * Delegates unchanged to the CauseHandler payload and returns its result.
   */
  @Override
  public final Object invokeFunction(CorruptionCause corruptionCause) {
    return ((CauseHandler) this.payload).invoke(corruptionCause);
  }

  public final int getItemCount() {
    return ((RecyclerView.LayoutManager) this.payload).getChildCount();
  }

  /**
   * The target page is the passed view's current item plus one, but the move is applied to
   * host.viewPager, and only while it takes user input. Example: on page 2 it requests page 3.
   * Returns true even when the flag blocks the move.
   */
  @Override
  public final boolean moveToNextPage(View view) {
    ViewPager2 viewPager2 = (ViewPager2) view;
    PagerCallbackHost host = (PagerCallbackHost) this.payload;
    int currentItem = viewPager2.getCurrentItem() + 1;
    ViewPager2 viewPager22 = (ViewPager2) host.viewPager;
    if (viewPager22.isUserInputEnabled()) {
      viewPager22.setCurrentItem(currentItem, true);
    }
    return true;
  }

  public final int getRemainingSpace() {
    RecyclerView.LayoutManager layoutManager = (RecyclerView.LayoutManager) this.payload;
    return layoutManager.getWidth() - layoutManager.getPaddingRight();
  }

  @Override
  public final View getChildAt(int index) {
    return ((RecyclerView.LayoutManager) this.payload).getChildAt(index);
  }

  // Resolves the app's theme attributes (raw resource ids) and applies the matching overlays.
  public void applyTheme() {
    TypedValue typedValue = new TypedValue();
    MainActivity mainActivity = (MainActivity) this.payload;
    Resources.Theme theme = mainActivity.getTheme();
    theme.resolveAttribute(R.attr.windowSplashScreenBackground, typedValue, true);
    // Only when the attribute resolves is its resourceId passed to ThemeHelper.
    if (theme.resolveAttribute(R.attr.windowSplashScreenAnimatedIcon, typedValue, true)) {
      // The animated icon is loaded from the theme, as the splash screen shows it.
      theme.getDrawable(typedValue.resourceId);
    }
    theme.resolveAttribute(R.attr.splashScreenIconSize, typedValue, true);
    if (theme.resolveAttribute(R.attr.postSplashScreenTheme, typedValue, true)) {
      int i = typedValue.resourceId;
      // Resource id 0 means no resource, so setTheme runs only for a real theme id.
      if (i != 0) {
        mainActivity.setTheme(i);
      }
    }
  }

  /**
   * The end edge adds the right margin: a decorated right of 100 with a margin of 8 gives 108.
   */
  @Override
  public final int getDecoratedEnd(View view) {
    return ((RecyclerView.LayoutManager) this.payload).getDecoratedRight(view) + ((RecyclerView.LayoutParams) view.getLayoutParams()).rightMargin;
  }

  /**
   * This and the next two setters forward straight to the WebSettings boundary payload; the
   * force-dark int is passed unchanged.
   */
  public void setAlgorithmicDarkening(boolean allowed) {
    ((WebSettingsBoundaryInterface) this.payload).setAlgorithmicDarkeningAllowed(allowed);
  }

  public void setForceDarkMode(int mode) {
    ((WebSettingsBoundaryInterface) this.payload).setForceDark(mode);
  }

  /**
   * Kind 26 handles a document-scanner result; every other kind is treated as the billing proxy's
   * external-link result.
   */
  @Override
  public final void onActivityResult(Object obj) {
    Intent intent;
    switch (this.kind) {
      default:
        ProxyBillingActivityV2 proxyBillingActivityV2 = (ProxyBillingActivityV2) this.payload;
        ActivityResult activityResultData2 = (ActivityResult) obj;
        if (activityResultData2.getData() == null) {
          intent = null;
        } else {
          intent = activityResultData2.getData();
        }
        int i2 = activityResultData2.getResultCode();
        Bundle extras = intent == null ? null : intent.getExtras();
        // -1 is Activity.RESULT_OK. Any other code, e.g. 0 for cancel, adds an error reason and a
        // message naming the code to the extras, creating a Bundle when the intent carried none.
        if (i2 != -1) {
          if (extras == null) {
            extras = new Bundle();
          }
          BillingLog.warn("ProxyBillingActivityV2", "Launch external link flow finished with resultCode: ".concat(String.valueOf(i2)));
          extras.putInt("INTERNAL_LOG_ERROR_REASON", 134);
          extras.putString(
              "INTERNAL_LOG_ERROR_ADDITIONAL_DETAILS",
              "Launch external link flow finished with error resultCode: ".concat(String.valueOf(i2)));
        }
        // The receiver gets the response code parsed from the intent, not the activity result
        // code, and a non-zero value is logged as well.
        int i3 = BillingLog.parseResult(intent, "ProxyBillingActivityV2").getResponseCode();
        ResultReceiver resultReceiver = proxyBillingActivityV2.F;
        // When the activity holds no receiver the result is only logged; in every case the
        // activity finishes afterwards.
        if (resultReceiver != null) {
          resultReceiver.send(i3, extras);
        } else {
          BillingLog.warn("ProxyBillingActivityV2", "Launch external link flow result receiver is null");
        }
        if (i3 != 0) {
          BillingLog.warn("ProxyBillingActivityV2", "Launch external link flow finished with billing responseCode: ".concat(String.valueOf(i3)));
        }
        proxyBillingActivityV2.finish();
        return;
    }
  }

  /**
   * Returns false for kinds 12–17 and true only from the default branch. Any unlisted kind, such
   * as 16, is cast to ViewXdwActivity there.
   */
  @Override
  public final boolean onQueryTextChange(String newText) {
    if (this.payload instanceof ViewOdsActivity) {
      // Typing is debounced; the search reads the query from the search view when it runs.
      ((ViewOdsActivity) this.payload).scheduleSearch(300L);
      return true;
    }
    switch (this.kind) {
      case 12:
        ViewCodeActivity viewCodeActivity = (ViewCodeActivity) this.payload;
        // The query is stored even when empty; a non-empty one starts searchText, while an empty
        // one stops the WebView's own search if active, clears the accent-insensitive highlights
        // and empties the result list.
        viewCodeActivity.pendingPath = newText;
        if (!newText.isEmpty()) {
          viewCodeActivity.searchText(newText, true, true);
        } else {
          if (viewCodeActivity.binding.webView.isSearchActive()) {
            viewCodeActivity.binding.webView.clearSearch();
          }
          ActivityViewCodeBinding activityViewCodeBinding = viewCodeActivity.binding;
          AccentInsensitiveWebViewSearch.clear(activityViewCodeBinding.webView, activityViewCodeBinding.appbar.searchview);
          viewCodeActivity.binding.appbar.searchview.clearResults();
        }
        break;
      case 13:
        ViewEmailMsgActivity viewEmailMsgActivity = (ViewEmailMsgActivity) this.payload;
        viewEmailMsgActivity.pendingSearchQuery = newText;
        if (!newText.isEmpty()) {
          ActivityViewEmlReaderBinding activityViewEmlReaderBinding = viewEmailMsgActivity.binding;
          AccentInsensitiveWebViewSearch.search(activityViewEmlReaderBinding.webView, newText, activityViewEmlReaderBinding.appbar.searchview);
        } else {
          ActivityViewEmlReaderBinding activityViewEmlReaderBinding2 = viewEmailMsgActivity.binding;
          AccentInsensitiveWebViewSearch.clear(activityViewEmlReaderBinding2.webView, activityViewEmlReaderBinding2.appbar.searchview);
          viewEmailMsgActivity.binding.appbar.searchview.clearResults();
        }
        break;
      case 14:
        // The notebook and PGN viewers do not receive newText here; runSearch is called only for
        // non-empty text, and empty text clears highlights and results.
        if (!newText.isEmpty()) {
          ViewIpynbActivity viewIpynbActivity = (ViewIpynbActivity) this.payload;
          viewIpynbActivity.performSearch();
        } else {
          ViewIpynbActivity viewIpynbActivity2 = (ViewIpynbActivity) this.payload;
          ActivityViewIpynbBinding activityViewIpynbBinding = viewIpynbActivity2.binding;
          AccentInsensitiveWebViewSearch.clear(activityViewIpynbBinding.webView, activityViewIpynbBinding.appbar.searchview);
          viewIpynbActivity2.binding.appbar.searchview.clearResults();
        }
        break;
      case 15:
        ViewMathmlActivity viewMathmlActivity = (ViewMathmlActivity) this.payload;
        if (!newText.isEmpty()) {
          ActivityViewMathmlBinding activityViewMathmlBinding = viewMathmlActivity.binding;
          AccentInsensitiveWebViewSearch.search(activityViewMathmlBinding.webView, newText, activityViewMathmlBinding.appbar.searchview);
        } else {
          ActivityViewMathmlBinding activityViewMathmlBinding2 = viewMathmlActivity.binding;
          AccentInsensitiveWebViewSearch.clear(activityViewMathmlBinding2.webView, activityViewMathmlBinding2.appbar.searchview);
          viewMathmlActivity.binding.appbar.searchview.clearResults();
        }
        break;
      case 17:
        if (!newText.isEmpty()) {
          ViewPgnActivity viewPgnActivity = (ViewPgnActivity) this.payload;
          viewPgnActivity.runSearch();
        } else {
          ViewPgnActivity viewPgnActivity2 = (ViewPgnActivity) this.payload;
          ActivityViewPgnBinding activityViewPgnBinding = viewPgnActivity2.binding;
          AccentInsensitiveWebViewSearch.clear(activityViewPgnBinding.webView, activityViewPgnBinding.appbar.searchview);
          viewPgnActivity2.binding.appbar.searchview.clearResults();
        }
        break;
      default:
        ((ViewXdwActivity) this.payload).searchController.query(newText, false);
        return true;
    }
    return false;
  }

  /**
   * Unlike an empty change, clearing removes highlights without emptying the result list, and the
   * email viewer resets its pending query to null rather than to an empty string.
   */
  @Override
  public final boolean onQueryTextCleared() {
    if (this.payload instanceof ViewOdsActivity) {
      ((ViewOdsActivity) this.payload).clearSearch();
      return true;
    }
    switch (this.kind) {
      case 12:
        ViewCodeActivity viewCodeActivity = (ViewCodeActivity) this.payload;
        if (viewCodeActivity.binding.webView.isSearchActive()) {
          viewCodeActivity.binding.webView.clearSearch();
        }
        ActivityViewCodeBinding activityViewCodeBinding = viewCodeActivity.binding;
        AccentInsensitiveWebViewSearch.clear(activityViewCodeBinding.webView, activityViewCodeBinding.appbar.searchview);
        break;
      case 13:
        ViewEmailMsgActivity viewEmailMsgActivity = (ViewEmailMsgActivity) this.payload;
        viewEmailMsgActivity.pendingSearchQuery = null;
        ActivityViewEmlReaderBinding activityViewEmlReaderBinding = viewEmailMsgActivity.binding;
        AccentInsensitiveWebViewSearch.clear(activityViewEmlReaderBinding.webView, activityViewEmlReaderBinding.appbar.searchview);
        break;
      case 14:
        ViewIpynbActivity viewIpynbActivity = (ViewIpynbActivity) this.payload;
        ActivityViewIpynbBinding activityViewIpynbBinding = viewIpynbActivity.binding;
        AccentInsensitiveWebViewSearch.clear(activityViewIpynbBinding.webView, activityViewIpynbBinding.appbar.searchview);
        break;
      case 15:
        ViewMathmlActivity viewMathmlActivity = (ViewMathmlActivity) this.payload;
        ActivityViewMathmlBinding activityViewMathmlBinding = viewMathmlActivity.binding;
        AccentInsensitiveWebViewSearch.clear(activityViewMathmlBinding.webView, activityViewMathmlBinding.appbar.searchview);
        break;
      case 17:
        ViewPgnActivity viewPgnActivity = (ViewPgnActivity) this.payload;
        ActivityViewPgnBinding activityViewPgnBinding = viewPgnActivity.binding;
        AccentInsensitiveWebViewSearch.clear(activityViewPgnBinding.webView, activityViewPgnBinding.appbar.searchview);
        break;
      default:
        ((ViewXdwActivity) this.payload).searchController.clear();
        return true;
    }
    return false;
  }

  /**
   * Always returns true. The notebook and PGN viewers run their search even for empty text here,
   * and every branch except the code viewer drops focus from the search view after searching.
   */
  @Override
  public final boolean onQueryTextSubmit(String query) {
    if (this.payload instanceof ViewOdsActivity) {
      ((ViewOdsActivity) this.payload).scheduleSearch(0L);
      return true;
    }
    switch (this.kind) {
      case 12:
        ViewCodeActivity viewCodeActivity = (ViewCodeActivity) this.payload;
        viewCodeActivity.pendingPath = query;
        if (!query.isEmpty()) {
          viewCodeActivity.searchText(query, true, true);
        }
        break;
      case 13:
        ViewEmailMsgActivity viewEmailMsgActivity = (ViewEmailMsgActivity) this.payload;
        viewEmailMsgActivity.pendingSearchQuery = query;
        if (!query.isEmpty()) {
          ActivityViewEmlReaderBinding activityViewEmlReaderBinding = viewEmailMsgActivity.binding;
          AccentInsensitiveWebViewSearch.search(activityViewEmlReaderBinding.webView, query, activityViewEmlReaderBinding.appbar.searchview);
        }
        viewEmailMsgActivity.binding.appbar.searchview.clearFocus();
        break;
      case 14:
        ViewIpynbActivity viewIpynbActivity = (ViewIpynbActivity) this.payload;
        viewIpynbActivity.performSearch();
        viewIpynbActivity.binding.appbar.searchview.clearFocus();
        break;
      case 15:
        ViewMathmlActivity viewMathmlActivity = (ViewMathmlActivity) this.payload;
        if (!query.isEmpty()) {
          ActivityViewMathmlBinding activityViewMathmlBinding = viewMathmlActivity.binding;
          AccentInsensitiveWebViewSearch.search(activityViewMathmlBinding.webView, query, activityViewMathmlBinding.appbar.searchview);
        }
        viewMathmlActivity.binding.appbar.searchview.clearFocus();
        break;
      case 17:
        ViewPgnActivity viewPgnActivity = (ViewPgnActivity) this.payload;
        viewPgnActivity.runSearch();
        viewPgnActivity.binding.appbar.searchview.clearFocus();
        break;
      default:
        ViewXdwActivity viewXdwActivity = (ViewXdwActivity) this.payload;
        // The keyboard is hidden before the query is handed to the search controller.
        KeyboardUtils.hideKeyboard(viewXdwActivity);
        viewXdwActivity.searchController.submit(query);
        break;
    }
    return true;
  }

  @Override
  public final FileChannel openChannel() throws IOException {
    ParcelFileDescriptor parcelFileDescriptor = (ParcelFileDescriptor) this.payload;
    // getStatSize returns -1 when the descriptor is not a regular file. Otherwise the channel
    // comes from an AutoCloseInputStream, so closing the stream also closes the descriptor.
    if (parcelFileDescriptor.getStatSize() != -1) {
      return new ParcelFileDescriptor.AutoCloseInputStream(parcelFileDescriptor).getChannel();
    }
    // On the non-file path the descriptor is closed here and null is returned, so callers must
    // check for null.
    parcelFileDescriptor.close();
    AppLogger.error("Not a file: ".concat(String.valueOf(parcelFileDescriptor)));
    return null;
  }

  // Rethrows checked exceptions from binder calls without declaring them.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased at run time, so the original Throwable is thrown as-is. The
    // RuntimeException return type only lets callers write throw sneakyThrow(...).
    throw (T) thrown;
  }
}
