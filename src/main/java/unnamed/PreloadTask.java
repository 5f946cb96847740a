// A delayed retry of rewarded-ad preloading, kept by the preloader so that removing its listener can cancel it.
package unnamed;

import net.telrario.officereader.global.RewardedAdPreloader;

public final class PreloadTask implements Runnable {
    public final RewardedAdPreloader preloader;

    public PreloadTask(RewardedAdPreloader preloader) {
        this.preloader = preloader;
    }

    @Override
    public void run() {
        if (preloader.pendingTask != this) return;
        preloader.pendingTask = null;
        preloader.preload();
    }
}
