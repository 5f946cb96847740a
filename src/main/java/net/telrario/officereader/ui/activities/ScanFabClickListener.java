/*
 * Builds an ML Kit document scanner request and hands the resulting start intent to the activity's
 * result launcher. The scanner allows gallery import, returns a PDF and uses the full scanner
 * mode.
 */
package net.telrario.officereader.ui.activities;

import android.view.View;

import androidx.activity.result.IntentSenderRequest;

import com.google.mlkit.vision.documentscanner.GmsDocumentScannerOptions;
import com.google.mlkit.vision.documentscanner.GmsDocumentScanning;

// The home scan button: starts the document scanner (PDF result, 5 pages while ads show, else 50).
public final class ScanFabClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public ScanFabClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        GmsDocumentScannerOptions options = new GmsDocumentScannerOptions.Builder()
                .setGalleryImportAllowed(true)
                .setPageLimit(activity.optionService.needToShowAd() ? 5 : 50)
                .setResultFormats(GmsDocumentScannerOptions.RESULT_FORMAT_PDF)
                .setScannerMode(GmsDocumentScannerOptions.SCANNER_MODE_FULL)
                .build();
        // The start intent arrives asynchronously. On success it is wrapped in an
        // IntentSenderRequest for createFileLauncher. On failure, a ScanErrorListener built around
        // this listener is called.
        GmsDocumentScanning.getClient(options).getStartScanIntent(activity)
                .addOnSuccessListener(sender -> activity.createFileLauncher.launch(
                        new IntentSenderRequest.Builder(sender).build()))
                .addOnFailureListener(new ScanErrorListener(this));
    }
}
