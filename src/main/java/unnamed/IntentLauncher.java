/*
 * Starts other apps through intents to compose an email, view a uri or open the dialler. Each
 * method does nothing when the context is null or the argument is empty. A failed startActivity is
 * logged as a warning and otherwise ignored. For viewing, a file uri that points to an existing
 * regular file becomes a FileProvider content uri with read permission granted. Any other error
 * while preparing the view intent is logged and reported after local paths are stripped from it.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.IdentityHashMap;

public abstract class IntentLauncher {
    public static void sendEmail(Context context, String to) {
        if (context == null || StringUtils2.isEmpty(to)) {
            return;
        }
        // The chooser is given an empty title.
        Intent intent = Intent.createChooser(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to)), "");
        if (intent == null) {
            return;
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            ErrorLogger.warn(e);
        }
    }

    public static void openUri(Context context, String uri) {
        Uri parse;
        if (context == null || StringUtils2.isEmpty(uri)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            if (uri.startsWith("file://")) {
                String path = Uri.parse(uri).getPath();
                if (StringUtils2.isEmpty(path)) {
                    return;
                }
                File file = new File(path);
                if (file.exists() && file.isFile()) {
                    // The authority is the package name plus ".fileprovider". A missing path, a
                    // missing file or a directory returns without starting anything.
                    parse = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    return;
                }
            } else {
                parse = Uri.parse(uri);
            }
            intent.setData(parse);
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                ErrorLogger.warn(e);
            }
        } catch (Exception e2) {
            // Collect the local paths of the uri, longest first, so they can be stripped from the reported error.
            Throwable redacted;
            // Only file and content uris add paths, so the error for any other scheme is passed on
            // with no paths stripped.
            ArrayList arrayList = new ArrayList();
            if (uri != null) {
                try {
                    Uri parse2 = Uri.parse(uri);
                    String scheme = parse2.getScheme();
                    if ("file".equalsIgnoreCase(scheme) || "content".equalsIgnoreCase(scheme)) {
                        PathRedactor.addPath(parse2.getPath(), arrayList);
                        PathRedactor.addPath(parse2.getEncodedPath(), arrayList);
                        if ("file".equalsIgnoreCase(scheme) && parse2.getPath() != null) {
                            try {
                                // The canonical form is collected too, so the path is also
                                // stripped where the message shows it resolved. Failures to
                                // resolve it are ignored.
                                PathRedactor.addPath(new File(parse2.getPath()).getCanonicalPath(), arrayList);
                            } catch (IOException | SecurityException unused) {
                            }
                        }
                    }
                } catch (RuntimeException unused2) {
                }
                arrayList.sort(Comparator.comparingInt(new OrderKeyExtractor((byte) 13)).reversed());
            }
            // The redacted throwable, not the original one, is both logged and reported.
            redacted = PathRedactor.redact(e2, arrayList, new IdentityHashMap(), 0);
            ErrorLogger.error(redacted);
            SystemUEHandler.getInstance().report(redacted);
        }
    }

    public static void dialNumber(Context context, String to) {
        if (context == null || StringUtils2.isEmpty(to)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("" + to));
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            ErrorLogger.warn(e);
        }
    }
}
