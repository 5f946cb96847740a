// Stand-in for the ML Kit document scanner (not served): the scanner module comes with Play services, which the
// stand-in lacks, so starting a scan fails and the app takes its own error path.
package com.google.mlkit.vision.documentscanner;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GmsDocumentScanner {
    private final GmsDocumentScannerOptions options;

    GmsDocumentScanner(GmsDocumentScannerOptions options) {
        this.options = options;
    }

    public Task<IntentSender> getStartScanIntent(Activity activity) {
        return Tasks.forException(new UnsupportedOperationException("No document scanner is available on this device"));
    }
}
