package net.telrario.officereader.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Consumer;

import net.telrario.office.util.DocumentZipDirectoryReadException;
import net.telrario.officereader.R;
import net.telrario.officereader.tasks.FileTypeProbe;
import net.telrario.officereader.ui.activities.ViewCodeActivity;
import net.telrario.officereader.ui.activities.ViewComicActivity;
import net.telrario.officereader.ui.activities.ViewCsvActivity;
import net.telrario.officereader.ui.activities.ViewDjvuActivity;
import net.telrario.officereader.ui.activities.ViewEmailEmlActivity;
import net.telrario.officereader.ui.activities.ViewEmailMsgActivity;
import net.telrario.officereader.ui.activities.ViewEpubActivity;
import net.telrario.officereader.ui.activities.ViewFb2Activity;
import net.telrario.officereader.ui.activities.ViewHtmlActivity;
import net.telrario.officereader.ui.activities.ViewHwpActivity;
import net.telrario.officereader.ui.activities.ViewIpynbActivity;
import net.telrario.officereader.ui.activities.ViewJtdActivity;
import net.telrario.officereader.ui.activities.ViewMarkDownActivity;
import net.telrario.officereader.ui.activities.ViewMathmlActivity;
import net.telrario.officereader.ui.activities.ViewMhtmlActivity;
import net.telrario.officereader.ui.activities.ViewMobiActivity;
import net.telrario.officereader.ui.activities.ViewOdfActivity;
import net.telrario.officereader.ui.activities.ViewOdsActivity;
import net.telrario.officereader.ui.activities.ViewOfficeActivity;
import net.telrario.officereader.ui.activities.ViewPdfActivity;
import net.telrario.officereader.ui.activities.ViewPgnActivity;
import net.telrario.officereader.ui.activities.ViewRtfActivity;
import net.telrario.officereader.ui.activities.ViewTextActivity;
import net.telrario.officereader.ui.activities.ViewUdfActivity;
import net.telrario.officereader.ui.activities.ViewXdwActivity;

import unnamed.ErrorLogger;
import unnamed.FileExtensions;
import unnamed.FormatSniffer;
import unnamed.LifecycleHost;
import unnamed.StringSearch;
import unnamed.SwitchConsumer;
import unnamed.ViewerFallbackCallback;

/**
 * Top-level helpers that map file extensions to the appropriate viewer Activity.
 */
public final class ViewerActivityUtils {

    /**
     * All members are static, so this instance carries no state of its own.
     */
    public static final ViewerActivityUtils INSTANCE = new ViewerActivityUtils();

    /**
     * In-flight {@link FileTypeProbe} per Activity. Weak keys, so the map never keeps an
     * Activity alive.
     */
    public static final java.util.WeakHashMap<android.app.Activity, FileTypeProbe> activityProbes =
            new java.util.WeakHashMap<>();

    /**
     * Maps a file name to its viewer by extension only, or returns null when no branch matches.
     * Branches are tried top to bottom and the first match wins, so an extension listed in two
     * groups goes to the earlier viewer. Reordering branches changes routing.
     */
    @Nullable
    public static Intent resolveViewerIntent(@NonNull Context context, @NonNull String fileName) {
        Intent intent = null;
        if (FileExtensions.isOfficeFile(fileName)) {
            intent = new Intent(context, ViewOfficeActivity.class);
        } else if (FileExtensions.hasExtensionIn(fileName, FileExtensions.pdfFormats)) {
            intent = new Intent(context, ViewPdfActivity.class);
        } else if (FileExtensions.hasExtensionIn(fileName, FileExtensions.delimitedFormats)) {
            intent = new Intent(context, ViewCsvActivity.class);
        } else if (FileExtensions.hasExtensionIn(fileName, FileExtensions.htmlFormats)) {
            intent = new Intent(context, ViewHtmlActivity.class);
        } else if (FileExtensions.hasExtensionIn(fileName, FileExtensions.markdownFormats)) {
            intent = new Intent(context, ViewMarkDownActivity.class);
        } else if (FileExtensions.hasExtensionIn(fileName, FileExtensions.mathmlFormats)) {
            intent = new Intent(context, ViewMathmlActivity.class);
        } else if (FileExtensions.hasExtensionIn(fileName, FileExtensions.codeFormats)) {
            intent = new Intent(context, ViewCodeActivity.class);
        } else if (FileExtensions.hasExtensionIn(fileName, FileExtensions.textFormats)) {
            intent = new Intent(context, ViewTextActivity.class);
        } else if (FileExtensions.hasExtensionIn(fileName, FileExtensions.mhtFormats)) {
            intent = new Intent(context, ViewMhtmlActivity.class);
        } else if (FileExtensions.hasExtensionIn(fileName, FileExtensions.rtfFormats)) {
            intent = new Intent(context, ViewRtfActivity.class);
        } else if (FileExtensions.hasExtensionIn(fileName, FileExtensions.jupyterFormats)) {
            intent = new Intent(context, ViewIpynbActivity.class);
        } else if (FileExtensions.hasExtensionIn(fileName, FileExtensions.pgnFormats)) {
            intent = new Intent(context, ViewPgnActivity.class);
        } else if (FileExtensions.hasExtensionIn(fileName, FileExtensions.epubFormats)) {
            intent = new Intent(context, ViewEpubActivity.class);
        } else if (FileExtensions.hasExtensionIn(fileName, FileExtensions.ebookFormats)) {
            intent = new Intent(context, ViewMobiActivity.class);
        } else if (FileExtensions.hasExtensionIn(fileName, FileExtensions.emailFormats)) {
            intent = new Intent(context, ViewEmailEmlActivity.class);
        } else if (FileExtensions.hasExtensionIn(fileName, FileExtensions.outlookFormats)) {
            intent = new Intent(context, ViewEmailMsgActivity.class);
        } else if (FileExtensions.hasExtensionIn(fileName, FileExtensions.fb2Formats)) {
            intent = new Intent(context, ViewFb2Activity.class);
        } else if (FileExtensions.hasExtensionIn(fileName, FileExtensions.djvuFormats)) {
            intent = new Intent(context, ViewDjvuActivity.class);
        } else if (FileExtensions.hasExtensionIn(fileName, FileExtensions.xdwFormats)) {
            intent = new Intent(context, ViewXdwActivity.class);
        } else if (FileExtensions.hasExtensionIn(fileName, FileExtensions.comicFormats)) {
            intent = new Intent(context, ViewComicActivity.class);
        } else if (FileExtensions.isOdt(fileName) || FileExtensions.isOdp(fileName)) {
            intent = new Intent(context, ViewOdfActivity.class);
        } else if (FileExtensions.hasExtension(fileName, "ods")) {
            intent = new Intent(context, ViewOdsActivity.class);
        } else if (FileExtensions.isHwp(fileName)) {
            intent = new Intent(context, ViewHwpActivity.class);
        } else if (FileExtensions.hasExtensionIn(fileName, FileExtensions.udfFormats)) {
            intent = new Intent(context, ViewUdfActivity.class);
        } else if (FileExtensions.hasExtensionIn(fileName, FileExtensions.jtdFormats)) {
            intent = new Intent(context, ViewJtdActivity.class);
        }

        return intent;
    }

    /**
     * Delegates unchanged, so it returns null in exactly the same cases as resolveViewerIntent.
     */
    @Nullable
    public static Intent getViewerIntent(@NonNull Context context, @NonNull String fileName) {
        return resolveViewerIntent(context, fileName);
    }

    /**
     * Cancel any {@link FileTypeProbe} that the Activity behind the given context is anchored to.
     */
    public static void cancelPendingViewerRequest(@NonNull Context context) {
        // Walk context -> baseContext -> ... up to the underlying Activity. Use IdentityHashMap-
        // backed set to guard against pathological context chains that loop back on themselves.
        Context c = context;
        Set<Object> visited = Collections.newSetFromMap(new IdentityHashMap<>());
        while (c instanceof android.content.ContextWrapper
                && !(c instanceof android.app.Activity)
                && visited.add(c)) {
            c = ((android.content.ContextWrapper) c).getBaseContext();
        }
        // With no Activity in the chain, such as an Application context, there is nothing to
        // cancel and the call does nothing.
        android.app.Activity activity = (c instanceof android.app.Activity)
                ? (android.app.Activity) c : null;
        if (activity != null) {
            // Removing the entry before cancelling means the map never points at a cancelled
            // probe.
            FileTypeProbe prior = activityProbes.remove(activity);
            if (prior != null) prior.cancel();
        }
    }

    /**
     * Delivers a viewer intent for {@code fileName} through {@code callback} and returns the
     * in-flight {@link FileTypeProbe}, or {@code null} when the callback was served synchronously
     * from the extension or the activity is already finishing or destroyed.
     */
    @Nullable
    public static FileTypeProbe getViewerIntentAsync(@NonNull Context context,
                                                     @NonNull String fileName,
                                                     @NonNull Consumer<Intent> callback) {
        // Walk up to the nearest Activity; stop at a wrapper whose base context is itself.
        Context probeContext = context;
        android.content.Context c = probeContext;
        while (c instanceof android.content.ContextWrapper
                && !(c instanceof android.app.Activity)) {
            android.content.ContextWrapper wrapper = (android.content.ContextWrapper) c;
            // A wrapper whose base is itself would otherwise spin forever. Stopping here leaves c
            // as a non-Activity, so no probe is tracked.
            if (wrapper.getBaseContext() == c) {
                break;
            }
            c = wrapper.getBaseContext();
        }
        android.app.Activity activity = (c instanceof android.app.Activity)
                ? (android.app.Activity) c : null;

        // Cancel any probe that was already running for this activity.
        if (activity != null) {
            // The earlier probe is cancelled even when the Activity turns out to be finishing
            // below, so a stale result never reaches a closing screen.
            FileTypeProbe prior = activityProbes.remove(activity);
            if (prior != null) prior.cancel();
        }

        // A null activity does not count as gone. Callers without an Activity still get a result,
        // but their probe is never stored for later cancellation.
        boolean gone = (activity != null) && (activity.isFinishing() || activity.isDestroyed());
        if (gone) return null;

        Intent viewer = getViewerIntent(probeContext, fileName);
        // An office extension takes the probe path even though an extension match exists, because
        // its content decides the viewer.
        if ((viewer == null) || FormatSniffer.isOfficeExtension(fileName)) {
            // No extension match, or an office extension whose content decides the viewer:
            // resolve through a probe. The probe only gets the Application Context.
            Context appContext = context.getApplicationContext();
            // The SwitchConsumer and ViewerFallbackCallback arguments receive the same callback,
            // which lets the probe report through either one.
            FileTypeProbe result = FileTypeProbe.startOfficeViewer(fileName,
                    new SwitchConsumer(appContext, activity, callback, (byte) 7),
                    new ViewerFallbackCallback(appContext, fileName, activity, callback));
            // Binds the probe to the host's destroy event, so it stops even if nobody calls
            // cancelPendingViewerRequest.
            if ((activity instanceof LifecycleHost)) {
                result.cancelOnDestroy((LifecycleHost) activity);
            }
            // Replaces any entry for this Activity, so at most one probe per Activity is tracked.
            // The next call or a cancel request can find it here.
            if (activity != null) activityProbes.put(activity, result);
            return result;
        }

        // Fast path: the extension alone is enough to resolve the viewer. No probe needed.
        callback.accept(viewer);
        return null;
    }

    /**
     * Synchronous viewer-intent resolver that checks the file content where the extension
     * alone is not enough.
     */
    @Nullable
    public static Intent getViewerIntentByContent(@NonNull Context context, @NonNull String fileName) {
        // Office extensions need a content sniff to tell which format the file really is.
        if (FormatSniffer.isOfficeExtension(fileName)) {
            try {
                // The sniffed format is fed back into the extension resolver, so it is matched the
                // same way a file name would be.
                String format = FormatSniffer.resolveFormatWithOptions(fileName, fileName,
                        DocumentZipDirectoryReadException.supportsFileName(fileName));
                return resolveViewerIntent(context, format);
            } catch (IOException io) {
                // On a read failure, the result falls back to the plain extension lookup instead
                // of giving up.
                return getViewerIntent(context, fileName);
            }
        }

        // Extension-switch fast path: if the file's extension maps to a known viewer, use that
        // immediately without a content sniff.
        Intent byExt = getViewerIntent(context, fileName);
        if (byExt != null) return byExt;

        // Content-based fallback for files whose extension maps to no viewer.
        try {
            // A signature found in the content is matched as the name's extension; no signature,
            // or a format that maps to no viewer, yields null.
            String format = FormatSniffer.detectByMagic(new File(fileName), false);
            return format == null ? null : resolveViewerIntent(context, fileName + "." + format);
        } catch (IOException e) {
            ErrorLogger.log(e);
            return null;
        }
    }

    /**
     * The VIEW intent of a Custom Tab with the given toolbar colour, as the Custom Tabs protocol
     * defines it (the session extra, present but null, asks a supporting browser for a tab); a
     * browser without Custom Tabs simply opens the URL.
     */
    public static Intent customTabIntent(int toolbarColor) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Bundle session = new Bundle();
        session.putBinder("android.support.customtabs.extra.SESSION", null);
        intent.putExtras(session);
        intent.putExtra("android.support.customtabs.extra.TOOLBAR_COLOR", toolbarColor);
        return intent;
    }

    /**
     * Open a URL inside a Custom Tab, or, when none is available, through a plain ACTION_VIEW
     * intent. Blank/empty URLs are no-ops.
     */
    public static void openUrlinApp(@NonNull Context context, @NonNull String url) {
        // Whitespace-only URLs are treated as empty and ignored.
        if (StringSearch.trim(url).toString().length() == 0) return;

        try {
            // Forces the alpha byte to 0xff, so the toolbar colour is always fully opaque.
            int primaryColor = context.getColor(R.color.colorPrimary) | 0xff000000;
            Intent intent = customTabIntent(primaryColor);

            // Starting an Activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK,
            // otherwise Android rejects the start.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ErrorLogger.log(e);

            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));

                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }

                context.startActivity(intent);
            } catch (Exception e1) {
                ErrorLogger.log(e1);
            }
        }
    }
}
