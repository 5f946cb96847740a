// A preload event on the main thread, for the preload with the given request id only: kind 1, an ad is
// available, is handed to each waiting request; kind 0, the ads are used up, lets the next request preload again.
package unnamed;

import java.util.ArrayList;

import net.telrario.officereader.global.CloudRewardedAd;
import net.telrario.officereader.global.RewardedAdPreloader;

public final class PreloadResultRunnable implements Runnable {
    public final RewardedAdPreloader preloader;
    public final int requestId;
    public final byte kind;

    public PreloadResultRunnable(RewardedAdPreloader preloader, int requestId, byte kind) {
        this.preloader = preloader;
        this.requestId = requestId;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (!preloader.preloadStarted || preloader.requestCounter != requestId) {
            return;
        }
        if (kind == 0) {
            preloader.preloadStarted = false;
            return;
        }
        for (Object request : new ArrayList<Object>(preloader.pendingListeners)) {
            ((CloudRewardedAd.Request) request).onPreloadedAvailable$N_Office_Reader_app_release();
        }
    }
}
