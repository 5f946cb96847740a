package net.telrario.officereader.ui.activities;

import android.view.View;

import java.io.File;

import net.telrario.officereader.executors.ShareItemExecutor;
import net.telrario.officereader.ui.fragments.MarkdownReadingDialogFragment;
import net.telrario.officereader.ui.text.pdf.TextPrintAdapter;

/** The text viewer's footer buttons: 0 reading options, 1 share, 2 print. */
public final class FooterButtonListener implements View.OnClickListener {
    public final ViewTextActivity activity;
    public final byte kind;

    public FooterButtonListener(ViewTextActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        ViewTextActivity a = activity;
        if (!a.isInteractive()) return;
        switch (kind) {
            case 0:
                if (!a.canUseReadingDisplayOptions()
                        || a.getSupportFragmentManager().findFragmentByTag("markdown_reading_settings") != null) return;
                MarkdownReadingDialogFragment.newInstance(a.readingPreferences.getFontSize(),
                                a.readingPreferences.getLineHeight(),
                                a.rememberService.isDarkMode(a.filePath),
                                a.optionService.isScreenAlwaysOn(a.filePath))
                        .showNow(a.getSupportFragmentManager(), "markdown_reading_settings");
                break;
            case 1:
                ShareItemExecutor.newInstance(a, a.filePath).execute();
                break;
            default:
                if (a.readingOptionsReady) {
                    TextPrintAdapter.print(a, new File(a.filePath), a.textEncoding);
                }
                break;
        }
    }
}
