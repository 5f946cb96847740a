/*
 * Checks whether a WebView feature is usable, with the kind byte choosing one of three extra
 * conditions added to the base WebViewApiFeature check, which is built with code 2.
 */
package unnamed;

import androidx.webkit.WebViewFeature;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.webkit.WebView;

public final class WebViewFeatureCheck
extends WebViewApiFeature {
    public final byte kind;

    public WebViewFeatureCheck(byte n, String string2, String string3) {
        super((byte)2, string2, string3);
        this.kind = n;
    }

    @Override
    public final boolean isSupported() {
        byte by = this.kind;
        boolean bl = false;
        switch (by) {
            case 0:
                if (super.isSupported()) {
                    PackageInfo currentWebViewPackage = WebView.getCurrentWebViewPackage();
                    // Kind 0 fails when there is no current WebView package; otherwise its version
                    // code must reach 636700000, read as the long version code on API 28 and up
                    // and as the int versionCode below that.
                    if (currentWebViewPackage != null && (Build.VERSION.SDK_INT >= 28 ? VersionCodeHelper.getLongVersionCode(currentWebViewPackage) : currentWebViewPackage.versionCode) >= 636700000L) {
                        bl = true;
                    }
                }
                return bl;
            case 1:
                if (super.isSupported() && FeatureFlags.isFeatureSupported(WebViewFeature.MULTI_PROCESS)) {
                    // Once MULTI_PROCESS is reported, a missing required feature throws instead of
                    // returning false; otherwise the answer is whether multi-process mode is
                    // enabled.
                    if (!FeatureFlags.requiredFeature.isSupported()) {
                        throw FeatureFlags.unsupportedOperation();
                    }
                    bl = WebViewGlue.factory.getStatics().isMultiProcessEnabled();
                }
                return bl;
            default:
                // Any other kind needs MULTI_PROFILE support as well as the base check.
                return FeatureFlags.isFeatureSupported(WebViewFeature.MULTI_PROFILE) ? super.isSupported() : bl;
        }
    }
}
