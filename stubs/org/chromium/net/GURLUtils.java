// Stand-in for Chromium's URL utilities (the native part of Cronet, not served; cronet-api has no such class):
// only the natives type that the app's holder keeps is named, no native code is bound.
package org.chromium.net;

public final class GURLUtils {
    private GURLUtils() {
    }

    public interface Natives {
    }
}
