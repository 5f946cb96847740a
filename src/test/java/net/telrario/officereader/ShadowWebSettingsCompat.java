package net.telrario.officereader;

import android.webkit.WebSettings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part for androidx.webkit: Robolectric has no WebView package, whose glue these
 * settings go through on a device, so they have nothing to act on here.
 */
@Implements(className = "androidx.webkit.WebSettingsCompat")
public class ShadowWebSettingsCompat {
    @Implementation
    protected static void setAlgorithmicDarkeningAllowed(WebSettings settings, boolean allowed) {
    }

    @Implementation
    protected static void setForceDark(WebSettings settings, int mode) {
    }
}
