/*
 * Shows a spreadsheet file as plain scrolling text. createIntent passes the path as the
 * "xlsx.preview.source" extra, and onCreate reads it back, colours the text and background from
 * the file's remembered dark mode, and hands the path and TextView to an XlsxTextLoader on a
 * single-thread executor. onDestroy shuts that executor down.
 */
package net.telrario.officereader.ui.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.telrario.officereader.R;

import unnamed.XlsxTextLoader;
import unnamed.ClickHandler;

public final class ViewXlsxTextPreviewActivity extends BaseActivity {
    public static final int NO_VALUE = 0;
    public final ExecutorService loader = Executors.newSingleThreadExecutor();

    public static Intent createIntent(ViewOfficeActivity activity, String filePath) {
        return new Intent(activity, ViewXlsxTextPreviewActivity.class)
                .putExtra("xlsx.preview.source", filePath);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String filePath = getIntent().getStringExtra("xlsx.preview.source");
        // Without the extra the activity finishes before any layout is set.
        if (filePath == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_xlsx_text_preview);
        Toolbar toolbar = findViewById(R.id.xlsx_plain_text_toolbar);
        toolbar.setNavigationOnClickListener(
                new ClickHandler((byte) 11, this));
        TextView textView = findViewById(R.id.xlsx_plain_text_content);
        boolean darkMode = rememberService.isDarkMode(filePath);
        textView.setTextColor(darkMode ? Color.WHITE : Color.BLACK);
        findViewById(R.id.xlsx_plain_text_scroll).setBackgroundColor(
                darkMode ? Color.BLACK : Color.WHITE);
        loader.execute(new XlsxTextLoader(this, filePath, textView,
                (byte) 0));
    }

    @Override
    public void onDestroy() {
        // Interrupts a running loader and rejects further tasks.
        loader.shutdownNow();
        super.onDestroy();
    }
}
