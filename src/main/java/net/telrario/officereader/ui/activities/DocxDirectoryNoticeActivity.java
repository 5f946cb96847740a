/*
 * Shows a directory-format notice and finishes at once if the notice cannot be shown. forFormat
 * builds the launching intent and stores the label from DocxDirectoryNotice.formatLabel as an
 * extra. onCreate reads that extra back and passes it to DocxDirectoryNotice.show.
 */
package net.telrario.officereader.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import net.telrario.officereader.ui.DocxDirectoryNotice;

import unnamed.HostActivity;
import unnamed.DispatchRunnable;

public final class DocxDirectoryNoticeActivity extends HostActivity {
    private static final String EXTRA_DOCX_DIRECTORY_FORMAT = "word.directory.format";

    public static Intent forFormat(@NonNull Context context, @NonNull String optionDirectoryDefaultValue) {
        return new Intent(context, DocxDirectoryNoticeActivity.class)
                .putExtra(EXTRA_DOCX_DIRECTORY_FORMAT, DocxDirectoryNotice.formatLabel(optionDirectoryDefaultValue));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null return from show means no notice is displayed, so the activity finishes instead
        // of staying open.
        if (DocxDirectoryNotice.show(
                this,
                getIntent().getStringExtra(EXTRA_DOCX_DIRECTORY_FORMAT),
                new DispatchRunnable((byte) 29, this)) == null) {
            finish();
        }
    }
}
