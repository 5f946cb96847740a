/*
 * Opens the word-count dialog. execute passes the stored WordCount to WordCountDialogFragment,
 * while showWordCountInfo takes the word and character counts from a DocInformation and passes -1
 * as the third value.
 */
package net.telrario.officereader.executors;

import android.content.Context;

import net.telrario.common.poi.DocInformation;
import net.telrario.office.fc.doc.WordCount;
import net.telrario.officereader.ui.fragments.dialogs.WordCountDialogFragment;

public class ShowWordCountExecutor extends AbsExecutor {

    public WordCount wordCount;

    public static ShowWordCountExecutor newInstance(Context context, WordCount wordCount) {
        ShowWordCountExecutor executor = new ShowWordCountExecutor();
        executor.context = context;
        executor.wordCount = wordCount;

        return executor;
    }

    @Override
    public void execute() {
        WordCountDialogFragment.show(context, wordCount);
    }

    public void showWordCountInfo(Context context, DocInformation docInformation) {
        // A null DocInformation shows nothing.
        if (docInformation == null) {
            return;
        }

        WordCountDialogFragment.show(context, docInformation.wordCount, docInformation.charCount, -1L);
    }
}
