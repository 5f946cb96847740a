/*
 * Handles a request to open a file in the cloud viewer. When the device is offline, it only shows
 * an error toast. When OptionService.needToShowAd() returns false, it shows a dialog whose
 * positive button plays the interstitial ad. Otherwise it launches ViewCloudFilesActivity with the
 * file path. Instances come only from newInstance, which fills the inherited context, the path and
 * the ad, so execute must run after it. The static uploadFile helper streams the file into the
 * default Firebase Storage bucket and logs its download URL.
 */
package net.telrario.officereader.executors;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import com.ralderen.utils.LogUtil;
import net.telrario.common.utils.NetworkUtil;
import com.ralderen.utils.ObjectUtil;
import com.ralderen.utils.ToastUtil;
import net.telrario.officereader.R;
import net.telrario.officereader.services.OptionService;
import net.telrario.officereader.ui.activities.ViewCloudFilesActivity;
import net.telrario.officereader.utils.DialogUtil;

public class OpenViaCloudOfficeViewExecutor extends AbsExecutor {

    /**
     * Ad played by the unlock button; when it is null, that button only shows a toast.
     */
    private InterstitialAd interstitialAd;
    private String filePath;

    /**
     * Private so that newInstance is the only way to get an instance with its fields set.
     */
    private OpenViaCloudOfficeViewExecutor() {
    }

    /**
     * context must be an Activity. Any other Context makes the cast throw, and that exception is
     * caught and only logged.
     */
    private void refreshOptionsMenu() {
        try {
            ((Activity) context).invalidateOptionsMenu();
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    /**
     * Positive-button handler. Because the dialog is built with autoDismiss(false), it stays open
     * when the ad is missing, so the user can still cancel. Whenever a show is attempted, the
     * finally block closes the dialog, even if the cast or show throws.
     */
    private void showAdAndDismiss(MaterialDialog dialog, DialogAction which) {
        if (ObjectUtil.isNull(interstitialAd)) {
            ToastUtil.showMessage(context, context.getString(R.string.msg_ad_not_load));
            return;
        }

        try {
            interstitialAd.show((Activity) context);
            // Half a second after the ad is shown, this asks the host Activity on the main thread
            // to rebuild its options menu.
            new Handler(Looper.getMainLooper()).postDelayed(() -> refreshOptionsMenu(), 500);
        } finally {
            dialog.dismiss();
        }
    }

    /**
     * Negative-button handler; it is needed because autoDismiss(false) keeps the buttons from
     * closing the dialog by themselves.
     */
    private static void dismissDialog(MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
    }

    /**
     * The context should be an Activity, because both the ad display and the menu refresh cast it
     * to one.
     */
    public static OpenViaCloudOfficeViewExecutor newInstance(Context context, String filePath, InterstitialAd interstitialAd) {
        OpenViaCloudOfficeViewExecutor executor = new OpenViaCloudOfficeViewExecutor();
        executor.context = context;
        executor.filePath = filePath;
        executor.interstitialAd = interstitialAd;
        return executor;
    }

    @Override
    public void execute() {
        // Both branches below need the network, so this check runs first and ends the call with an
        // error toast when offline.
        if (!NetworkUtil.isConnected(context)) {
            ToastUtil.showErrorMessage(context, context.getString(R.string.err_msg_offline));
            return;
        }

        if (OptionService.newInstance(context).needToShowAd() == false) {
            String featureName = context.getString(R.string.lbl_open_via_cloud_office_viewer);
            String buttonText = context.getString(R.string.lbl_unlock);
            String msg = context.getString(R.string.msg_cloud_office_viewer_feature, featureName, buttonText);

            // The message is formatted with the feature name and the same button label used for
            // the positive button, so its text can name that button.
            MaterialDialog dialog = new MaterialDialog.Builder(context)
                    .content(msg)
                    .canceledOnTouchOutside(false)
                    .negativeText(R.string.lbl_cancel)
                    .negativeColorRes(R.color.textColorSecondary)
                    .positiveText(buttonText)
                    .positiveColorRes(R.color.color_pdf)
                    .onPositive((dialog1, which) -> showAdAndDismiss(dialog1, which))
                    .cancelable(true)
                    .autoDismiss(false)
                    .canceledOnTouchOutside(true)
                    .onNegative((dialog1, which) -> dismissDialog(dialog1, which))
                    .build();

            DialogUtil.showMaterialDialogWithOrientationLock(context, dialog);

            return;
        }

        Intent intent = ViewCloudFilesActivity.newIntent(context);
        // Passed under the literal key filePath, and the receiving side must read that same key.
        intent.putExtra("filePath", filePath);
        context.startActivity(intent);
    }

    /**
     * Uploads the file to Firebase Storage and logs its download URL.
     *
     * @param context
     * @param filePath
     */
    private static void uploadFile(Context context, String filePath) {
        // Root of the default bucket; each file is stored there under its bare name, so two files
        // with the same name map to the same object path.
        StorageReference storageRef = FirebaseStorage.getInstance().getReference();

        File file = new File(filePath);

        // If the file cannot be opened, nothing is uploaded and only a log entry is written.
        FileInputStream stream;
        try {
            stream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            LogUtil.logException(e);
            return;
        }

        UploadTask uploadTask = storageRef.child(file.getName()).putStream(stream);

        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                LogUtil.logException(exception);
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                // The snapshot's metadata gives the stored object's reference, and a second
                // asynchronous request fetches its download URL from that. A failure of either
                // request is only logged.
                taskSnapshot.getMetadata().getReference().getDownloadUrl()
                        .addOnSuccessListener(new OnSuccessListener<Uri>() {
                            @Override
                            public void onSuccess(Uri downloadUrl) {
                                LogUtil.debug("url -> " + downloadUrl);
                                downloadUrl.toString();
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception exception) {
                                LogUtil.logException(exception);
                            }
                        });

                // Logged as soon as the upload succeeds, before the download URL request has
                // finished.
                LogUtil.info("success");
            }
        });
    }
}
