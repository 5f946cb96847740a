/* Boundary interface of the WebView provider's asynchronous start-up callback (newer than the served androidx.webkit 1.12). */
package org.chromium.support_lib_boundary;

import java.lang.reflect.InvocationHandler;

public interface WebViewStartUpCallbackBoundaryInterface {
    void onSuccess(InvocationHandler result);
}
