/*
 * Decides whether algorithmic darkening can be used: it keeps the parent class's answer, and below
 * Android Q it also needs the current WebView package's version name to start with a number of at
 * least 105.
 */
package unnamed;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.webkit.WebView;

import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AlgorithmicDarkeningFeature extends WebViewFeature {
  public final Pattern leadingDigits = Pattern.compile("\\A\\d+");

  public AlgorithmicDarkeningFeature() {
    super("ALGORITHMIC_DARKENING", "ALGORITHMIC_DARKENING");
  }

  @Override
  public final boolean isDarkeningAvailable() {
    boolean superCheck = super.isDarkeningAvailable();
    if (!superCheck || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      return superCheck;
    }
    WeakHashMap cache = WebViewCompatCache.cache;
    PackageInfo webViewPkg = WebView.getCurrentWebViewPackage();
    if (webViewPkg == null) return false;
    // For a version name such as "104.0.1" the matcher takes "104", which is below 105, so the
    // result is false; a missing package or a name without leading digits also gives false.
    Matcher matcher = leadingDigits.matcher(webViewPkg.versionName);
    if (!matcher.find()) return false;
    String number = webViewPkg.versionName.substring(matcher.start(), matcher.end());
    return Integer.parseInt(number) >= 105;
  }
}
