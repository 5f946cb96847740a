/*
 * Static Android resource helpers. loadComplexColor builds on hasAttribute to read a color either
 * inline or by inflating a resource. The other helpers resolve attributes against an optional
 * theme and hash a package's single signing certificate with SHA-1.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.xmlpull.v1.XmlPullParser;

public abstract class ResourceUtils2
{
    /**
     * With no theme, attributes are read from the Resources alone, so theme references stay
     * unresolved; otherwise the theme resolves them with no default style.
     */
    public static TypedArray obtainAttributes(final Resources resources, final Resources.Theme theme, final AttributeSet set, final int[] array) {
        if (theme == null) {
            return resources.obtainAttributes(set, array);
        }
        return theme.obtainStyledAttributes(set, array, 0, 0);
    }
    
    public static boolean hasAttribute(final XmlPullParser xmlPullParser, final String s) {
        return xmlPullParser.getAttributeValue("http://schemas.android.com/apk/res/android", s) != null;
    }
    
    /**
     * Returns a BillingCallback holding the color; if the attribute is absent, or inflating the
     * resource throws or returns null, the result carries color 0.
     */
    public static BillingCallback loadComplexColor(final TypedArray typedArray, final XmlPullParser xmlPullParser, final Resources.Theme theme, final String s, final int n) {
        if (hasAttribute(xmlPullParser, s)) {
            final TypedValue typedValue = new TypedValue();
            typedArray.getValue(n, typedValue);
            // Types 28..31 are inline color values.
            if (typedValue.type >= 28 && typedValue.type <= 31) {
                return new BillingCallback(null, null, typedValue.data, (byte)3);
            }
            final Resources resources = typedArray.getResources();
            final int resourceId = typedArray.getResourceId(n, 0);
            try {
                final BillingCallback complexColor = BillingCallback.inflate(resourceId, theme, resources);
                if (complexColor != null) {
                    return complexColor;
                }
            }
            catch (Exception ex) {
                Log.e("ComplexColorCompat", "Failed to inflate ComplexColor.", ex);
            }
        }
        return new BillingCallback(null, null, 0, (byte)3);
    }
    
    /**
     * Returns the attribute id n itself when the theme resolves it to a resource, and the passed
     * fallback otherwise.
     */
    public static int resolveThemeAttr(final Context context, final int n, int resourceId) {
        final TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(n, typedValue, true);
        if (typedValue.resourceId != 0) {
            resourceId = n;
        }
        return resourceId;
    }
    
    /**
     * Returns null unless the package has exactly one signature; a missing package raises
     * NameNotFoundException to the caller.
     */
    public static byte[] getSignatureSha1(final Context context, final String s) throws PackageManager.NameNotFoundException {
        final PackageInfo info = PackageInfoProvider.get(context).getPackageInfo(64, s);
        if (info.signatures != null && info.signatures.length == 1) {
            MessageDigest instance = null;
            // Tries up to twice to obtain a SHA1 digest, and returns null if both attempts fail.
            for (int i = 0; i < 2; ++i) {
                try {
                    instance = MessageDigest.getInstance("SHA1");
                    if (instance != null) {
                        break;
                    }
                }
                catch (NoSuchAlgorithmException ex) {}
            }
            if (instance != null) {
                return instance.digest(info.signatures[0].toByteArray());
            }
        }
        return null;
    }
}
