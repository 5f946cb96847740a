/*
 * Opens a Word repair copy whose file name comes from the intent, but only if the name is a
 * lower-case UUID ending in .doc or .dot and the file sits directly in the cache's
 * legacy-word-recovery folder. When such a copy exists, a document-picker result launcher is
 * registered for its MIME type, and the picking flag survives recreation through the saved state.
 * When the activity finishes, the copy is handed to a background deleter.
 */
package net.telrario.officereader.ui.activities;

import android.os.Bundle;
import android.webkit.MimeTypeMap;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.telrario.office.system.DocumentErrorRecovery;

import unnamed.CallbackAdapter;
import unnamed.DocumentPickerContract;
import unnamed.FileDeleteTask;

/** Opens a recovery copy of a legacy Word document kept in the app's cache. */
@SuppressWarnings("squid:S110")
public final class ViewLegacyWordRecoveryActivity extends ViewOfficeActivity
        implements DocumentErrorRecovery.SpeculativeReadOnlyPreview {
    public static final int RECOVERY_MODE = 0;
    public ActivityResultLauncher<?> repairLauncher;
    public File repairFile;
    public boolean picking;
    public boolean pendingRepair;
    public final ExecutorService recoveryExecutor = Executors.newSingleThreadExecutor();

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        String name = getIntent().getStringExtra("legacy_word_repair_copy");
        File copy = null;
        // The pattern allows no path separators or dots before the extension, so a name such as
        // "../x.doc" is rejected before any file is touched.
        if (name != null && name.matches(
                "[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}\\.(doc|dot)")) {
            try {
                File directory = new File(getCacheDir(), "legacy-word-recovery").getCanonicalFile();
                File candidate = new File(directory, name);
                // candidate is built on the canonical directory, so it equals its own canonical
                // form only if the name is not a link that resolves somewhere else.
                if (candidate.equals(candidate.getCanonicalFile()) && candidate.isFile()) copy = candidate;
            } catch (IOException | SecurityException ignored) {
                // An inaccessible copy is treated as missing.
            }
        }
        repairFile = copy;
        picking = savedInstanceState != null
                && savedInstanceState.getBoolean("legacy_word_repair_picking");
        // Registering inside onCreate satisfies the Activity Result API rule that launchers are
        // registered before the activity starts.
        super.onCreate(savedInstanceState);
        if (repairFile != null && !isFinishing()) {
            String extension = repairFile.getName().endsWith(".dot") ? "dot" : "doc";
            String mime = MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(extension);
            // Falls back to a generic binary type when the platform knows no MIME type for the
            // extension.
            if (mime == null) mime = "application/octet-stream";
            repairLauncher = registerForActivityResult(new DocumentPickerContract(mime),
                    (ActivityResultCallback) new CallbackAdapter((byte) 15, this));
        }
    }

    /** Marks a repair save as running or ended and refreshes the menu to match. */
    public void setSaving(boolean saving) {
        if (!saving) pendingRepair = false;
        invalidateOptionsMenu();
    }

    @Override public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putBoolean("legacy_word_repair_picking", picking);
        super.onSaveInstanceState(outState);
    }

    @Override public void onDestroy() {
        // Both values are captured before super.onDestroy. The copy is deleted only when the
        // activity is finishing, so a destroy caused by recreation keeps it for the new instance.
        // shutdown, unlike shutdownNow, lets the queued deletion still run.
        boolean finishing = isFinishing();
        File copyToDelete = repairFile;
        super.onDestroy();
        if (finishing && copyToDelete != null) recoveryExecutor.execute(new FileDeleteTask(copyToDelete, (byte) 8));
        recoveryExecutor.shutdown();
    }
}
