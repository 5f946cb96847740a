/*
 * Fixes a folder and an optional HTML page inside it when constructed, and routes every request
 * under /document/ on a per-instance authority to one handler bound back to this host. getBaseUrl
 * turns a file inside the folder into its https URL on that authority, and forbiddenResponse
 * builds an empty refusal.
 */
package unnamed;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebResourceResponse;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/** Serves one document folder to a WebView under its own https authority. */
public final class DocumentWebHost {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A random UUID gives each host its own origin under the reserved .invalid domain, which does
     * not resolve on the network.
     */
    public final String authority = "doc-" + UUID.randomUUID() + ".officereader.invalid";
    public final AtomicBoolean closed = new AtomicBoolean();
    public final File documentDir;
    public final boolean htmlPage;
    public final File htmlFile;
    /**
     * Held weakly, so this host does not keep the listener reachable.
     */
    public final WeakReference owner;
    public final ResourceRouter router;
    public final ResourceStreamProvider source;
    public boolean blockOtherHosts;

    public DocumentWebHost(File file, ResourceStreamProvider source, DocumentListener listener, File file2) {
        try {
            // Canonicalising resolves symlinks and ".." segments, so the containment checks below
            // compare real paths.
            this.documentDir = file.getCanonicalFile();
            if (!this.documentDir.isDirectory()) {
                Checks.fail("Document directory is missing");
                throw null;
            }
            this.source = source;
            this.htmlFile = file2 == null ? null : file2.getCanonicalFile();
            // True only when a page is given and its name is in the xlsx family.
            this.htmlPage = this.htmlFile != null && FileExtensions.isXlsxFamily(this.htmlFile.getName());
            // Path.startsWith compares whole components, so /data/docs2/a.html is not inside
            // /data/docs.
            if (this.htmlFile != null && (!this.htmlFile.toPath().startsWith(this.documentDir.toPath()) || !this.htmlFile.isFile())) {
                Checks.fail("Verified HTML page is outside its document scope");
                throw null;
            }
            this.owner = new WeakReference(listener);

            List localeProvider = new ArrayList();
            // There is exactly one route, and its handler is bound to this host.
            ResourceHandler localeProvider2 = new ServiceCallbackAdapter((byte) 0, this);
            localeProvider.add(new RouteEntry("/document/", localeProvider2));

            List handlers = new ArrayList();
            // Each route entry becomes a RouteHandler tied to this host's authority and the
            // entry's prefix.
            for (Object obj : localeProvider) {
                RouteEntry routeEntry = (RouteEntry) obj;
                String str = routeEntry.prefix;
                ResourceHandler piClient = (ResourceHandler) routeEntry.handler;
                handlers.add(new RouteHandler(this.authority, str, piClient));
            }

            this.router = new ResourceRouter(handlers);
        } catch (IOException e) {
            // An IOException from canonicalisation is rethrown without being declared.
            throw sneakyThrow(e);
        }
    }

    /**
     * Status 403 with no headers and an empty body.
     */
    public static WebResourceResponse forbiddenResponse() {
        return new WebResourceResponse("text/plain", "UTF-8", 403, "Forbidden", Collections.EMPTY_MAP, new ByteArrayInputStream(new byte[0]));
    }

    public final String getBaseUrl(File file) throws IOException {
        File canonicalFile2 = file.getCanonicalFile();
        Path path = canonicalFile2.toPath();
        if (path.startsWith(this.documentDir.toPath())) {
            String relativePath = "/document/" + this.documentDir.toPath().relativize(canonicalFile2.toPath()).toString();
            return new Uri.Builder().scheme("https").authority(this.authority).path(relativePath).build().toString();
        }
        // Files outside the folder go to Checks.fail and get no URL.
        Checks.fail("Outside document directory");
        return null;
    }

    // Rethrows a checked exception without declaring it on the constructor.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
