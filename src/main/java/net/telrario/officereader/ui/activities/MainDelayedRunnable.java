package net.telrario.officereader.ui.activities;

// MainActivity's delayed action; kind 1 shows the ad button when ads are still due.
public final class MainDelayedRunnable implements Runnable {
    public final byte kind;
    public final MainActivity activity;

    public MainDelayedRunnable(byte kind, MainActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.isFinishing() || activity.isDestroyed() || !activity.optionService.needToShowAd()) {
            return;
        }
        activity.setAdFabVisible(true);
        activity.viewBinding.fabOpenAd.setClickable(true);
    }
}
