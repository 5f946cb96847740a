/*
 * Shows a rename dialog for a document item's file. It skips a null item or a path that
 * StringUtils2.isInaccessible rejects, and the dialog's RenameResultListener keeps both this
 * executor and the File.
 */
package net.telrario.officereader.executors;

import android.content.Context;

import java.io.File;

import net.telrario.officereader.model.DocItem;
import net.telrario.officereader.ui.RenameFileDialog;
import net.telrario.officereader.ui.listeners.OnUpdateCallback;

import unnamed.StringUtils2;

public class RenameItemExecutor extends AbsExecutor {

    public DocItem docItem;
    public OnUpdateCallback updateCallback;

    public static RenameItemExecutor newInstance(Context context, DocItem docItem, OnUpdateCallback updateCallback) {
        RenameItemExecutor runner = new RenameItemExecutor();
        runner.context = context;
        runner.docItem = docItem;
        // The path comes from the item's data field; a null item leaves it null, and execute then
        // returns before using it.
        runner.filePath = docItem == null ? null : docItem.data;
        runner.updateCallback = updateCallback;
        return runner;
    }

    @Override
    public void execute() {
        if (docItem == null || StringUtils2.isInaccessible(context, filePath)) {
            return;
        }

        File file = new File(filePath);
        RenameFileDialog.show(context, file, new RenameResultListener(this, file));
    }
}
