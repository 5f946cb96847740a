/*
 * A tagged holder whose final kind byte decides how the five generic slots first to fifth are
 * read. Kind 6 is a serialized key record, validated by create before construction. Kind 4 wraps
 * an input stream with a default executor and two empty sets, kind 0 pairs a name and token with
 * fingerprint sets, and kind 8 is empty. For pending work, first holds a set of FutureCompleter
 * objects guarded by third as a lock: bind removes one, and cancelPending fails every one at once.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ClientConfig
{
    /**
     * Set once by each constructor; code reading first to fifth must check it to know which slots
     * hold what.
     */
    public final byte kind;
    public Object first;
    public Object second;
    public Object third;
    public Object fourth;
    public Object fifth;

    /**
     * One shared immutable empty list, so callers need not allocate their own.
     */
    public static final java.util.List EMPTY_LIST = Collections.emptyList();

    // Kind 6, a serialized key, is read by these names.
    public Object typeUrl, value, outputPrefixType, outputPrefix, idRequirement;

    /**
     * No validation happens here; create checks its inputs first. Each argument lands both in a
     * named field and in a slot: value in first, materialKind in second, typeUrl in third,
     * prefixKind in fourth and n in fifth. outputPrefixType and outputPrefix both receive the same
     * prefixKind.
     */
    public ClientConfig(String s, Object keyValue, KeyMaterialKind materialKind, ByteStringHolder prefixKind, Integer n)
    {
        this.typeUrl = s;
        this.value = keyValue;
        this.outputPrefixType = this.outputPrefix = prefixKind;
        this.idRequirement = n;
        this.first = keyValue;
        this.second = materialKind;
        this.kind = 6;
        this.third = s;
        this.fourth = prefixKind;
        this.fifth = n;
    }

    /**
     * idRequirement must be null exactly when tagStyle is RAW. A RAW style with id 5 logs and
     * returns null, and so does a non-RAW style with a null id. After that, each character of
     * typeUrl must lie in '!'..'~'. A space at index 3 throws, naming position 3.
     */
    public static ClientConfig create(String typeUrl, Object key, KeyMaterialKind mode, ByteStringHolder tagStyle, Integer idRequirement) {
        try {
            ByteStringHolder raw = ByteStringHolder.RAW;
            if (idRequirement != null) {
                if (tagStyle == raw) {
                    AppLogger.securityFailure("Cannot set idRequirement for OutputPrefixType RAW");
                    return null;
                }
            } else if (tagStyle != raw) {
                AppLogger.securityFailure("Cannot have null idRequirement unless OutputPrefixType is RAW");
                return null;
            }
            for (int i = 0; i < typeUrl.length(); i++) {
                char c = typeUrl.charAt(i);
                if (c < '!' || c > '~') {
                    throw new GeneralSecurityException("typeURL " + typeUrl + " contains non-ascii character at position " + i);
                }
            }
            return new ClientConfig(typeUrl, key, mode, tagStyle, idRequirement);
        } catch (Throwable thrown) {
            // Checked exceptions such as GeneralSecurityException leave unchanged, with no throws
            // clause.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Kind 4 leaves third null; fourth and fifth start as separate mutable sets.
     */
    public ClientConfig(InputStream payloadStream)
    {
        this.kind = 4;
        this.first = payloadStream;
        this.second = ExecutorFactory.DEFAULT;
        this.fourth = new HashSet();
        this.fifth = new HashSet();
    }

    /**
     * A null fingerprint set becomes empty. first is an unmodifiable view, so later changes to the
     * caller's set still show through it. second is built from a HashSet copy, so it does not
     * change.
     */
    public ClientConfig(String name, String publicToken, Set signingFingerprints)
    {
        this.kind = 0;
        Set set;
        if (signingFingerprints == null) {
            set = Collections.emptySet();
        } else {
            set = Collections.unmodifiableSet(signingFingerprints);
        }

        this.first = set;
        Map metadata = Collections.emptyMap();
        this.third = name;
        this.fourth = publicToken;

        HashSet hashSet = new HashSet(set);
        Iterator iterator = metadata.values().iterator();
        if (iterator.hasNext()) {
            throw ErrorHelper.unexpectedElement(iterator);
        }

        this.second = Collections.unmodifiableSet(hashSet);
    }

    /**
     * Only org.json objects and arrays count; null gives false.
     */
    public static boolean isJsonContainer(Object o) {
        return (o instanceof JSONObject || o instanceof JSONArray);
    }

    /**
     * The argument is ignored; every slot stays null.
     */
    public ClientConfig(boolean dummy) {
        this.kind = 8;
    }

    /**
     * An empty name is reported. The first code point must be a name-start character: colon,
     * underscore, letters or the listed ranges. Later positions also allow hyphen, period, digits,
     * middle dot and combining ranges, so "a1" passes while "1a" fails at index 0. The index moves
     * by Character.charCount, so a supplementary code point advances two chars. Only the first
     * failure is reported.
     */
    public static void checkXmlName(String name) {
        if (name.isEmpty()) {
            ErrorReporter2.invalidArgument("Empty XML name");
            return;
        }
        int codePoint;
        for (int i = 0; i < name.length(); i += Character.charCount(codePoint)) {
            codePoint = name.codePointAt(i);
            boolean ok = (codePoint == 58 || codePoint == 95 || ((codePoint >= 65 && codePoint <= 90) || ((codePoint >= 97 && codePoint <= 122) || ((codePoint >= 192 && codePoint <= 214) || ((codePoint >= 216 && codePoint <= 246) || ((codePoint >= 248 && codePoint <= 767) || ((codePoint >= 880 && codePoint <= 893) || ((codePoint >= 895 && codePoint <= 8191) || ((codePoint >= 8204 && codePoint <= 8205) || ((codePoint >= 8304 && codePoint <= 8591) || ((codePoint >= 11264 && codePoint <= 12271) || ((codePoint >= 12289 && codePoint <= 55295) || ((codePoint >= 63744 && codePoint <= 64975) || ((codePoint >= 65008 && codePoint <= 65533) || (codePoint >= 65536 && codePoint <= 983039))))))))))))))) || (i != 0 && (codePoint == 45 || codePoint == 46 || ((codePoint >= 48 && codePoint <= 57) || codePoint == 183 || ((codePoint >= 768 && codePoint <= 879) || (codePoint >= 8255 && codePoint <= 8256)))));
            if (!ok) {
                ErrorReporter2.invalidArgument("Invalid XML name: ".concat(name));
                return;
            }
        }
    }

    public void cancelPending(IsolateTerminatedException cancellation)
    {
        Set set;
        // The pending set is swapped for an empty set under the lock, and completion runs outside
        // it. Completion callbacks can therefore call bind without blocking on this lock.
        // Later removes find nothing.
        synchronized (this.third) {
            set = (Set) this.first;

            this.first = Collections.emptySet();
        }
        // Every completer receives the same cancellation instance.
        for (FutureCompleter cd : (Set<FutureCompleter>) set)
            cd.completeExceptionally(cancellation);
    }

    public void bind(FutureCompleter departureTracker)
    {
        // This lock object is shared with cancelPending, so a removal cannot interleave with the
        // set swap.
        synchronized (this.third)
        {
            ((Set) this.first).remove(departureTracker);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
