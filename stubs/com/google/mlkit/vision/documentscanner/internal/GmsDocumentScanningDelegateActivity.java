// Stand-in for the ML Kit document scanner (not served): the activity that hosts a scan. The stand-in starts no scan.
package com.google.mlkit.vision.documentscanner.internal;

import android.app.Activity;

public class GmsDocumentScanningDelegateActivity extends Activity {
}
