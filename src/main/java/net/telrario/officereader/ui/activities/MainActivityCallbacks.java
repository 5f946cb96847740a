/*
 * Receives two kinds of results for MainActivity: a fragment result carrying a sort option, and an
 * activity result from the ML Kit document scanner. The sort path validates the option and stores
 * it per document type in optionService. It then tells the page fragment currently shown to
 * re-sort. The scanner path hands the scanned PDF to SaveFileExecutor.
 */
package net.telrario.officereader.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import net.telrario.officereader.executors.SaveFileExecutor;
import net.telrario.officereader.model.DocType;
import net.telrario.officereader.ui.listeners.OnSortCallback;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentResultListener;

import com.google.mlkit.vision.documentscanner.GmsDocumentScanningResult;

public final class MainActivityCallbacks implements FragmentResultListener, ActivityResultCallback<ActivityResult> {
    public final MainActivity activity;

    public MainActivityCallbacks(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFragmentResult(String requestKey, Bundle result) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        // A missing option defaults to -1, which the range check below rejects.
        int option = result.getInt("option", -1);
        DocType selectedDocType = activity.currentDocType();
        // Accepts options 0 to 5 only, and only when the result's scope names the document type
        // currently selected, so a result for another type is ignored.
        if (option < 0 || option > 5 || !selectedDocType.name().equals(result.getString("scope"))) {
            return;
        }
        // Choosing the option already stored does nothing.
        if (activity.optionService.getSortOption(selectedDocType) == option) {
            return;
        }

        activity.optionService.setSortOption(selectedDocType, option);
        // ViewPager2 tags its page fragments as "f" + position
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("f" + activity.viewBinding.viewpager.getCurrentItem());
        // A missing fragment, or one that does not implement OnSortCallback, is left alone; the
        // new option is still stored.
        if (fragment instanceof OnSortCallback callback) {
            callback.onSort(option);
        }
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        if (result.getResultCode() != Activity.RESULT_OK) {
            return;
        }

        Intent data = result.getData();
        // A null intent, or one without scanner data, leaves nothing to save.
        GmsDocumentScanningResult scannerResult = data == null ? null : GmsDocumentScanningResult.fromActivityResultIntent(data);
        if (scannerResult != null) {
            GmsDocumentScanningResult.Pdf scannedImage = scannerResult.getPdf();
            if (scannedImage != null) {
                // The PDF's URI path and its page count are what SaveFileExecutor receives.
                String originalPath = scannedImage.getUri().getPath();
                SaveFileExecutor.newInstance(activity.mContext, originalPath, scannedImage.getPageCount()).execute();
            }
        }
    }
}
