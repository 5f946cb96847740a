// A plain holder of several values: a custom-tab launch (intent, extras) or a built e-book document
// (pages, anchors, book, base path, paginated flag).
package unnamed;

import android.content.Intent;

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
}
