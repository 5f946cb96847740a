/*
 * Supplies the Amazon store scheme and Amazon web page for an app, so the inherited openAppPage
 * tries the amzn: link first and opens the web page when no app handles it.
 */
package common.app.store;

// The Amazon app store's addresses for an app's page.
public class AmazonAppStore extends DefaultAppStore {
    private static final AmazonAppStore INSTANCE = new AmazonAppStore();

    public static AmazonAppStore getInstance() {
        return INSTANCE;
    }

    @Override
    String storeUri(String pkgName) {
        return "amzn://apps/android?p=" + pkgName;
    }

    @Override
    String webUri(String pkgName) {
        return "https://www.amazon.com/gp/mas/dl/android?p=" + pkgName;
    }
}
