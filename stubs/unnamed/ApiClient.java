// Stand-in for the Play services API client: Google Play services are not available in this
// build, so every read fails with that reason.
package unnamed;

import android.content.Context;

public final class ApiClient {
    public static final Object API = new Object();
    public final Context context;

    public ApiClient(Context context, Object api, NoOptions options, ClientSettings settings) {
        this.context = context;
    }

    public ApiTask doRead(ApiRequestCall call) {
        return new ApiTask(new IllegalStateException("Google Play services are not available"));
    }
}
