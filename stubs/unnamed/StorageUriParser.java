// Stand-in for Firebase Storage's gs:// address parser (not served).
package unnamed;

import android.net.Uri;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;

public final class StorageUriParser {
    /** Parses gs://bucket/path; anything else is rejected. */
    public static Uri parse(String address) throws UnsupportedEncodingException {
        Uri uri = Uri.parse(address);
        if (!"gs".equalsIgnoreCase(uri.getScheme()) || TextUtils.isEmpty(uri.getAuthority())) {
            throw new IllegalArgumentException("The storage Uri must start with gs:// and name a bucket: " + address);
        }
        return uri;
    }
}
