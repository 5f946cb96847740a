/*
 * Holds a shared static URL list and a GURLUtils natives instance.
 */
package unnamed;

import java.util.ArrayList;

import org.chromium.net.GURLUtils;

public final class UrlNativesHolder {
    public static ArrayList urlList;
    public GURLUtils.Natives natives;
}
