/* Boundary interface of the WebView provider's start-up result: where start-up blocked the UI thread, and where it ran asynchronously. */
package org.chromium.support_lib_boundary;

import java.util.List;

public interface WebViewStartUpResultBoundaryInterface {
    List<Throwable> getBlockingStartUpLocations();

    List<Throwable> getAsyncStartUpLocations();
}
