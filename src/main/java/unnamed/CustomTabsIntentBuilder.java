// A plain holder of several values: a custom-tab launch (intent, extras) or a built e-book document
// (pages, anchors, book, base path, paginated flag).
package unnamed;

import android.content.Intent;
import android.os.Bundle;

public final class CustomTabsIntentBuilder {
    public Object intent;
    public Object extras;
    public Object pages;
    public Object anchors;
    public Object book;
    public Object basePath;
    public boolean legacyPaginated;

    /** A custom-tab launch: a VIEW intent for the default browser's tab. */
    public CustomTabsIntentBuilder() {
        intent = new Intent(Intent.ACTION_VIEW);
    }

    /** An empty holder; the caller fills the fields it uses. */
    public CustomTabsIntentBuilder(int unused) {
    }

    /** A custom-tab launch: the session marker and the extras (toolbar colour ...) go onto the VIEW intent. */
    public CustomTabsLaunchData build() {
        Intent view = (Intent) intent;
        // A browser treats the VIEW intent as a custom tab request only when the session extra is
        // present, even without a session.
        if (!view.hasExtra("android.support.customtabs.extra.SESSION")) {
            Bundle session = new Bundle();
            session.putBinder("android.support.customtabs.extra.SESSION", null);
            view.putExtras(session);
        }
        if (extras instanceof Bundle) {
            view.putExtras((Bundle) extras);
        }
        return new CustomTabsLaunchData(view, null);
    }
}
