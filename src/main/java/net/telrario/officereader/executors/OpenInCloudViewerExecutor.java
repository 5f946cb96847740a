/*
 * Sends a local file to the cloud office viewer after checking, in order, network connectivity,
 * that the path is a readable regular file, and a size limit. Each failed check shows a toast and
 * stops. When OptionService says ads are needed, a BaseViewerActivity context shows its
 * cloud-feature dialog instead, and any other context gets no action. Otherwise
 * ViewCloudFilesActivity is started with the path in the "filePath" extra.
 */
package net.telrario.officereader.executors;

import android.content.Context;
import android.content.Intent;

import java.io.File;

import net.telrario.officereader.R;
import net.telrario.officereader.global.CloudViewerAuthorization;
import net.telrario.officereader.services.OptionService;
import net.telrario.officereader.ui.activities.BaseViewerActivity;
import net.telrario.officereader.ui.activities.ViewCloudFilesActivity;

import unnamed.NetworkUtils;
import unnamed.ToastHelper;

public class OpenInCloudViewerExecutor extends AbsExecutor {

    public static OpenInCloudViewerExecutor newInstance(Context context, String filePath) {
        OpenInCloudViewerExecutor runner = new OpenInCloudViewerExecutor();
        runner.context = context;
        runner.filePath = filePath;
        return runner;
    }

    @Override
    public void execute() {
        if (!NetworkUtils.isOnline(context)) {
            ToastHelper.showMessage(context, context.getString(R.string.err_msg_offline), true);
            return;
        }

        try {
            File file = new File(filePath);
            if (!file.isFile() || !file.canRead()) {
                ToastHelper.show(context, R.string.err_msg_load_file);
                return;
            }
            // 25 MiB is 26,214,400 bytes; a file of exactly that size passes because the test is
            // strictly greater than.
            final long MAX_SIZE = 25 * 1024 * 1024;
            if (file.length() > MAX_SIZE) {
                ToastHelper.show(context, R.string.err_open_via_cloud_office_viewer_max_size);
                return;
            }
        } catch (Exception e) {
            ToastHelper.show(context, R.string.err_msg_load_file);
            return;
        }

        boolean needToShowAd = new OptionService(context).needToShowAd();

        if (needToShowAd) {
            if (context instanceof BaseViewerActivity) {
                File file = new File(filePath);
                String fileName = file.getName();

                BaseViewerActivity activity = (BaseViewerActivity) context;
                activity.showCloudFeatureNeedDialog(fileName);
            }
        } else {
            Intent intent = ViewCloudFilesActivity.newIntent(context);
            intent.putExtra("filePath", filePath);

            CloudViewerAuthorization.authorize(intent, filePath);

            context.startActivity(intent);
        }
    }
}
