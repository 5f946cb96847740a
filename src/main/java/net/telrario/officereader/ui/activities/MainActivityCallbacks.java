package net.telrario.officereader.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import net.telrario.officereader.executors.SaveFileExecutor;
import net.telrario.officereader.model.DocType;
import net.telrario.officereader.ui.listeners.OnSortCallback;

import unnamed.eg9;
import unnamed.fv2;
import unnamed.gu2;
import unnamed.r9;
import unnamed.s9;
import unnamed.v09;

/**
 * Handles the sort option result and the document scanner result for MainActivity.
 */
public final class MainActivityCallbacks implements fv2, s9 {
    public final MainActivity activity;

    public MainActivityCallbacks(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void c(Bundle result, String requestKey) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        // Missing option defaults to -1, so the range check rejects it. Valid options are 0 to 5.
        int option = result.getInt("option", -1);
        DocType selectedDocType = activity.getSelectedDocType();
        // The scope must match the selected doc type, so a result meant for another tab is
        // ignored.
        if (option < 0 || option > 5 || !selectedDocType.name().equals(result.getString("scope"))) {
            return;
        }
        // An unchanged option saves nothing and does not re-sort.
        if (activity.optionService.getSortOption(selectedDocType) == option) {
            return;
        }

        activity.optionService.setSortOption(selectedDocType, option);
        // ViewPager2 tags its page fragments as "f" + position
        gu2 fragment = activity.getSupportFragmentManager().F("f" + activity.binding.viewpager.getCurrentItem());
        if (fragment instanceof OnSortCallback callback) {
            callback.onSort(option);
        }
    }

    @Override
    public void onActivityResult(Object value) {
        r9 result = (r9) value;
        if (result.a != Activity.RESULT_OK) {
            return;
        }

        Intent data = result.b;
        // The result intent may be null even on RESULT_OK.
        v09 scannerResult = data == null ? null : (v09) data.getParcelableExtra("extra_scanning_result");
        if (scannerResult != null) {
            eg9 scannedImage = scannerResult.b;
            if (scannedImage != null) {
                String originalPath = scannedImage.a.getPath();
                SaveFileExecutor.newInstance(activity.mContext, originalPath, scannedImage.b).execute();
            }
        }
    }
}
