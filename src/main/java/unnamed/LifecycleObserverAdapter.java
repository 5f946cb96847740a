/*
 * Lifecycle observer that sends each state change to one owned object, chosen by a kind byte fixed
 * at construction. The kind decides both how target is cast and which events end its work. Ad load
 * requests stop on pause, stop or destroy. Rewarded-ad requests stop on destroy, and also on pause
 * and stop unless they are retained. Import tasks, probes, companion resources and cancellables
 * stop only on destroy, and any other kind keeps a started flag in step with start and stop
 * events.
 */
package unnamed;

import android.os.Handler;

import net.telrario.officereader.global.AdmobHelper;
import net.telrario.officereader.global.CloudRewardedAd;
import net.telrario.officereader.tasks.ContentFileImportTask;
import net.telrario.officereader.tasks.FileTypeProbe;
import net.telrario.officereader.utils.DocumentCompanionResources;

public final class LifecycleObserverAdapter implements LifecycleObserver3 {
    /**
     * Fixed at construction; it decides how target is cast, so a target of another type throws
     * ClassCastException on the first event.
     */
    public final byte kind;
    public final Object target;

    public LifecycleObserverAdapter(byte kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onStateChanged(LifecycleOwner lifecycleOwner, Event event) {
        byte kind = this.kind;
        Object obj = this.target;
        switch (kind) {
            case 0:
                AdmobHelper.AdLoadRequest adLoadRequest = (AdmobHelper.AdLoadRequest) obj;
                if (event == Event.ON_PAUSE || event == Event.ON_STOP || event == Event.ON_DESTROY) {
                    adLoadRequest.cancel();
                    return;
                }
                return;
            case 1:
                CloudRewardedAd.Request request = (CloudRewardedAd.Request) obj;
                boolean z = request.retainOnPause;
                // Destroy always cancels; pause and stop cancel only when the request is not set
                // to be retained across pause.
                if (event == Event.ON_DESTROY || (!z && (event == Event.ON_PAUSE || event == Event.ON_STOP))) {
                    request.cancel();
                    return;
                }
                return;
            case 2:
                ContentFileImportTask contentFileImportTask = (ContentFileImportTask) obj;
                Handler handler = ContentFileImportTask.mainHandler;

                // Import tasks, companion resources, probes and plain cancellables stop only on
                // destroy and survive pause and stop.
                if (event == Event.ON_DESTROY) {
                    contentFileImportTask.cancel();
                    return;
                }
                return;
            case 3:
                DocumentCompanionResources documentCompanionResources = (DocumentCompanionResources) obj;
                if (event == Event.ON_DESTROY) {
                    documentCompanionResources.close();
                    return;
                }
                return;
            case 4:
                FileTypeProbe fileTypeProbe = (FileTypeProbe) obj;
                Handler handler2 = FileTypeProbe.mainHandler;
                if (event == Event.ON_DESTROY) {
                    fileTypeProbe.cancel();
                    return;
                }
                return;
            case 5:
                Cancellable cancellable = (Cancellable) obj;
                if (event == Event.ON_DESTROY) {
                    cancellable.cancel();
                    return;
                }
                return;
            default:
                StateHolder stateHolder = (StateHolder) obj;
                // Any other kind only mirrors start and stop into the started flag; other events
                // leave it unchanged.
                if (event == Event.ON_START) {
                    stateHolder.started = true;
                    return;
                } else if (event == Event.ON_STOP) {
                    stateHolder.started = false;
                    return;
                } else {
                    return;
                }
        }
    }
}
