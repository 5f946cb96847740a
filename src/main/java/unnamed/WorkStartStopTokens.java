// WorkManager's start/stop token map (TaggedValueHolder kind 13 over its LinkedHashMap); no constructor reaches it, kept out of the build.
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
 * Every method casts value to a LinkedHashMap from WorkKey to WorkToken, so value must hold such a
 * map before any call. None of them takes a lock.
 */
public class WorkStartStopTokens {
    public byte kind;
    /**
     * Being a LinkedHashMap keeps insertion order, so the tokens that removeMatching returns come
     * out in the order they were created.
     */
    public Object value;

    public final WorkToken removeEntry(WorkKey workKey) {
        // Throws NullPointerException on a null key before the map is touched. The method returns
        // the removed token, or null if the key had none.
        workKey.getClass();
        return (WorkToken) ((LinkedHashMap) this.value).remove(workKey);
    }

    /**
     * Removes every entry whose key's workId equals id and returns their tokens; when nothing
     * matches, nothing is removed and the list is empty.
     */
    public final List removeMatching(String id) {
        // A null id fails here with NullPointerException instead of being compared.
        id.getClass();
        LinkedHashMap linkedHashMap = (LinkedHashMap) this.value;
        // Matches are first copied into a second map, because removing from linkedHashMap while
        // iterating its entrySet would throw ConcurrentModificationException.
        LinkedHashMap linkedHashMap2 = new LinkedHashMap();
        for (Map.Entry entry : (Set<Map.Entry>) linkedHashMap.entrySet()) {
            // For example, with keys for work A, B and A in that order and id "A", both A entries
            // are copied, B stays, and two tokens are returned in their insertion order.
            if (Equality.areEqual(((WorkKey) entry.getKey()).workId, id)) {
                linkedHashMap2.put(entry.getKey(), entry.getValue());
            }
        }
        for (WorkKey workKey : (Set<WorkKey>) linkedHashMap2.keySet()) {
            linkedHashMap.remove(workKey);
        }
        return CollectionUtils.toList((Iterable) linkedHashMap2.values());
    }

    /**
     * Repeated calls with an equal key return the same token; only the first call creates and
     * stores one.
     */
    public final WorkToken getOrCreateEntry(WorkKey workKey) {
        LinkedHashMap linkedHashMap = (LinkedHashMap) this.value;
        Object obj = linkedHashMap.get(workKey);
        // A null lookup means the key is absent, since only newly built, non-null tokens are ever
        // put in here.
        if (obj == null) {
            obj = new WorkToken(workKey);
            linkedHashMap.put(workKey, obj);
        }
        return (WorkToken) obj;
    }
}
