/*
 * Runs one of two viewer loading jobs, chosen by the action byte. Action 0 prepares a MOBI file:
 * it first tries to extract a print replica and posts that to the UI thread. Failing that, it
 * converts the book with LibMobi.convertToEpub and posts the result, or posts a failure task if
 * either step throws. Any other action finishes an RTF load. It drops the request if the
 * generation or path is stale or the WebView is gone, turns off WebView dark rendering, and loads
 * the packaged RTF viewer page. The preview file, generation, night-mode flag and night background
 * colour go in as query parameters.
 */
package net.telrario.officereader.ui.activities;

import android.webkit.WebSettings;
import android.content.res.Configuration;
import android.net.Uri;

import com.ralderen.mobi.LibMobi;

import java.io.File;
import java.util.Locale;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.edit.RtfViewerObjectPreviews;
import net.telrario.officereader.utils.MobiPrintReplica;
import net.telrario.officereader.utils.ViewerFileUrls;

import unnamed.PreviewLoad;
import unnamed.DispatchTask3;
import unnamed.FeatureFlags;
import unnamed.MenuActionRunnable;
import unnamed.WebSettingsCompat;
import unnamed.WebViewHelper;

public final class ViewerPreviewRunnable implements Runnable {
    /**
     * A value of 0 selects the MOBI job, and every other value the RTF job. The activity, target
     * and payload types must match the chosen branch, or the casts below throw ClassCastException.
     */
    public final byte action;
    public final BaseViewerActivity activity;
    /**
     * This generation travels with every task posted from here, and the RTF branch compares it
     * with vra.loadGeneration to drop outdated work.
     */
    public final int generation;
    public final Object target;
    public final Object payload;

    public ViewerPreviewRunnable(BaseViewerActivity activity, int generation, Object target, Object payload, byte action) {
        this.action = action;
        this.activity = activity;
        this.generation = generation;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public void run() {
        switch (action) {
            case 0:
                ViewMobiActivity vma = (ViewMobiActivity) activity;
                int generation = this.generation;
                File targetFile = (File) target;
                File outputFile = (File) payload;
                try {
                    // A non-null replica ends the job early: no EPUB conversion runs, and the
                    // replica is posted with action 4.
                    File replica = MobiPrintReplica.extract(new File(vma.filePath), vma.getCacheDir());
                    if (replica != null) {
                        vma.runOnUiThread(new ViewerPostLoadRunnable(vma, generation, replica, (byte) 4));
                        return;
                    }

                    // Any existing targetFile is deleted before the conversion writes to
                    // outputFile's path, and targetFile is what is posted afterwards.
                    if (targetFile.exists()) targetFile.delete();
                    LibMobi.convertToEpub(vma.filePath, outputFile.getPath());
                    vma.runOnUiThread(new DispatchTask3(vma, generation, targetFile, (byte) 19));
                } catch (Exception e) {
                    // An exception from either extraction or conversion does not propagate; it
                    // posts a failure task that carries the same generation.
                    vma.runOnUiThread(new MenuActionRunnable(vma, generation, (byte) 1));
                }
                break;
            default:
                ViewRtfActivity vra = (ViewRtfActivity) activity;
                int generation1 = this.generation;
                String requestedPath = (String) target;
                RtfViewerObjectPreviews.Inspection inspection = (RtfViewerObjectPreviews.Inspection) payload;

                // Drop stale loads and loads for a view that is gone
                if (generation1 != vra.loadGeneration
                        || !requestedPath.equals(vra.filePath)
                        || vra.isFinishing()
                        || vra.isDestroyed()
                        || vra.binding == null
                        || !WebViewHelper.isAlive(vra.binding.webView)) {
                    return;
                }

                // Null bytes are allowed: the page then keeps the query that packagedViewerUrl
                // built instead of a preview asset URL.
                byte[] bytes1 = inspection.getPreviewBytes();

                // Each switch applies only when FeatureFlags reports that feature, so the WebView
                // never darkens the page itself and night mode is left to the page through its
                // parameters.
                if (FeatureFlags.isEnabled("ALGORITHMIC_DARKENING")) {
                    WebSettingsCompat.setAlgorithmicDarkeningAllowed(vra.binding.webView.getSettings(), false);
                }
                if (FeatureFlags.isEnabled("FORCE_DARK")) {
                    // 0 turns forced dark rendering off
                    WebSettingsCompat.setForceDark(vra.binding.webView.getSettings(), WebSettings.FORCE_DARK_OFF);
                }

                // Night mode is a per-file setting taken from rememberService and sent as
                // nightMode=1 or 0.
                boolean reading = vra.rememberService.isDarkMode(vra.filePath);
                // Background color of the night theme, handed to the page for its night mode
                Configuration nightConfiguration = new Configuration(vra.getResources().getConfiguration());
                nightConfiguration.uiMode = nightConfiguration.uiMode
                        & ~Configuration.UI_MODE_NIGHT_MASK
                        | Configuration.UI_MODE_NIGHT_YES;
                // Masking with 0xFFFFFF drops the alpha byte so the colour formats as six hex
                // digits, e.g. 0xFF121212 becomes #121212.
                String nightBackground = String.format(
                        Locale.US,
                        "#%06X",
                        vra.createConfigurationContext(nightConfiguration)
                                .getColor(R.color.colorBackground)
                                & 0xFFFFFF);
                Uri.Builder pageUrl = Uri.parse(ViewerFileUrls.packagedViewerUrl("rtf_viewer/index.html", vra.filePath))
                        .buildUpon();
                // Preview bytes switch the page to a per-instance, per-generation asset path, and
                // clearQuery drops any parameters packagedViewerUrl had added. For example,
                // instanceId 3 with generation 7 gives rtf_viewer/_preview/3-7.rtf.
                if (bytes1 != null) {
                    String assetUrl = "file:///android_asset/rtf_viewer/_preview/"
                            + vra.instanceId
                            + "-"
                            + generation1
                            + ".rtf";
                    // Records this load's generation, asset URL and bytes on the activity as its
                    // current load.
                    vra.currentLoad = new PreviewLoad(generation1, assetUrl, bytes1);
                    pageUrl.clearQuery().appendQueryParameter("file", assetUrl);
                }
                // pendingUrl keeps the exact URL handed to the WebView for this load.
                vra.pendingUrl = pageUrl
                        .appendQueryParameter("format", "rtf")
                        .appendQueryParameter("generation", String.valueOf(generation1))
                        .appendQueryParameter("nightMode", reading ? "1" : "0")
                        .appendQueryParameter("nightBackground", nightBackground)
                        .build()
                        .toString();
                WebViewHelper.loadUrl(vra.binding.webView, vra.pendingUrl);
                break;
        }
    }
}
