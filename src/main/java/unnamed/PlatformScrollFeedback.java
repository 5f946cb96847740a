/* Scroll feedback from the platform's provider for the view (API 35 and later). */
package unnamed;

import android.view.ScrollFeedbackProvider;
import android.view.View;

public final class PlatformScrollFeedback implements ScrollFeedback {
    public final ScrollFeedbackProvider provider;

    public PlatformScrollFeedback(View view) {
        this.provider = ScrollFeedbackProvider.createProvider(view);
    }
}
