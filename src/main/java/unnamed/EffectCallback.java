// A visual effect of a fragment change that follows the predictive back gesture's progress inside its container.
package unnamed;

import android.view.ViewGroup;

import androidx.activity.BackEventCompat;

public interface EffectCallback {
    void onProgress(BackEventCompat backEvent, ViewGroup container);
}
