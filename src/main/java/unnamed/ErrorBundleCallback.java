/*
 * Completes a task from a result Bundle after the base handling runs: an error.code of zero
 * succeeds with a null result, and any other code fails.
 */
package unnamed;

import android.os.Bundle;

public final class ErrorBundleCallback extends BundleCallback {

    @Override
    public final void handleBundle(final Bundle bundle) {
        super.handleBundle(bundle);
        // A missing key reads as -2, so a Bundle without error.code counts as a failure with code
        // -2.
        int errorCode = bundle.getInt("error.code", -2);
        if (errorCode != 0) {
            taskSource.trySetException(new ErrorCodeException(bundle.getInt("error.code", -2)));
        } else {
            taskSource.trySetResult(null);
        }
    }

    public ErrorBundleCallback(ServiceClient providerRegistry, RequestInfo request, TaskSource callback) {
        super(providerRegistry, request, callback);
    }
}
