package net.telrario.officereader.ui.activities;

import android.view.View;

import java.util.function.IntConsumer;

import net.telrario.office.system.MainControl;
import net.telrario.officereader.R;
import net.telrario.officereader.executors.ConvertUsingCloudmersiveExecutor;
import net.telrario.officereader.model.DocType;
import unnamed.FileTypeDetector;
import net.telrario.common.utils.NetworkUtil;
import unnamed.ToastUtils;

/**
 * The office viewer's convert-format choice. The index follows the offer list that
 * showConvertDialog built: doc offers docx, pdf, txt; every other family (and a spreadsheet's
 * single "to pdf" entry) offers pdf, txt. The choice is dropped when another file, control or view
 * has been opened since the dialog was shown. The conversion runs through the cloud converter on
 * the effective file (the decrypted copy for a password-protected file), so it needs a network
 * connection.
 */
public final class ConvertSelectionListener implements IntConsumer {
    private final ViewOfficeActivity activity;
    private final String filePath;
    private final MainControl control;
    private final View view;
    private final boolean excel;

    public ConvertSelectionListener(ViewOfficeActivity activity, String filePath, MainControl control, View view,
            boolean excel) {
        this.activity = activity;
        this.filePath = filePath;
        this.control = control;
        this.view = view;
        this.excel = excel;
    }

    @Override
    public void accept(int index) {
        if (activity.isFinishing() || activity.isDestroyed() || !activity.isDocumentReady()
                || !filePath.equals(activity.filePath) || control != activity.mainControl
                || view != activity.currentView) {
            return;
        }
        String source = activity.getEffectiveFilePath();
        DocType target;
        if (!excel && FileTypeDetector.hasExtension(source, "doc")) {
            target = index == 0 ? DocType.MS_WORD : index == 1 ? DocType.PDF : DocType.TEXT;
        } else {
            target = index == 0 ? DocType.PDF : DocType.TEXT;
        }
        if (!NetworkUtil.isConnected(activity)) {
            ToastUtils.showNotice(activity, activity.getString(R.string.err_msg_offline), true);
            return;
        }
        ConvertUsingCloudmersiveExecutor.newInstance(activity, target, source).execute();
    }
}
