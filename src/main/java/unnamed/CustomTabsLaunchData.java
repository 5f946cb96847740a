// A built custom tab launch: the intent to start and the activity options (null: the default animation).
package unnamed;

import android.content.Intent;
import android.os.Bundle;

public final class CustomTabsLaunchData {
    public final Intent intent;
    public final Bundle options;

    public CustomTabsLaunchData(Intent intent, Bundle options) {
        this.intent = intent;
        this.options = options;
    }
}
