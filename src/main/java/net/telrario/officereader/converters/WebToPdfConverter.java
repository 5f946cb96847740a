/*
 * Prints the contents of a WebView to a PDF file and offers to open the result. convert checks its
 * inputs and derives destFilePath through setUpDestFilePath(".pdf"). It then hands the WebView to
 * WebViewPrinter, whose callback reports the outcome. Failure shows a toast and cancellation does
 * nothing. Success grants access to the file and shows a dialog that opens it in the PDF viewer.
 */
package net.telrario.officereader.converters;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import java.io.File;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.ViewPdfActivity;
import net.telrario.officereader.utils.DrawableUtils;

import unnamed.ContentUriGrant;
import unnamed.ErrorLogger;
import unnamed.FailureCallback;
import unnamed.StyledText;
import unnamed.StyledTextFactory;
import unnamed.ToastUtils;
import unnamed.WebViewPrinter;

// Prints the content of a WebView to a PDF file.
public final class WebToPdfConverter extends AbsConverter {

    public final WebView webView;

    public WebToPdfConverter(Activity activity, String srcFilePath, WebView webView) {
        this.activity = activity;
        this.srcFilePath = srcFilePath;
        this.webView = webView;
    }

    @Override
    public void convert() {
        // Any null or empty input ends the conversion with the generic error toast, and nothing is
        // printed.
        if(activity == null || webView == null || srcFilePath == null || srcFilePath.length() == 0) {
            ToastUtils.showError(activity, R.string.msg_convert_file_err);
            return;
        }

        // Fills the inherited destFilePath from srcFilePath with a ".pdf" extension. It is checked
        // next because it can still be empty.
        setUpDestFilePath(".pdf");

        if (destFilePath == null || destFilePath.length() == 0) {
            ToastUtils.showError(activity, R.string.msg_convert_file_err);
            return;
        }

        WebViewPrinter.printWebView(activity, webView, destFilePath, new FailureCallback() {
            @Override
            public void failure(String errorMsg) {
                // An empty message falls back to the generic error string. Otherwise the printer's
                // own message is shown as a toast.
                if (errorMsg.length() == 0) {
                    ToastUtils.showError(activity, R.string.msg_convert_file_err);
                } else {
                    ToastUtils.showToast(activity, errorMsg, false);
                }
            }

            @Override
            public void cancelled() {
            }

            @Override
            public void success(String filePath) {
                // An empty path is reported as a failed conversion even though success was
                // signalled.
                if (filePath.length() == 0) {
                    ToastUtils.showToast(activity, activity.getString(R.string.msg_convert_file_err), false);
                    return;
                }

                ContentUriGrant.grantAccessPath(activity, filePath);

                try {
                    String srcName = new File(srcFilePath).getName();
                    String destName = new File(filePath).getName();
                    // The text comes from the inherited helper. The two names are then passed with
                    // it to StyledTextFactory.
                    String message = getOpenConvertedFileMessage(srcName, destName);

                    // The output is always a PDF, so the viewer is fixed here, unlike the
                    // extension-based choice in ConvertDocTask.
                    Intent intent = ViewPdfActivity.newIntent(WebToPdfConverter.this.activity);
                    intent.putExtra("filePath", filePath);
                    intent.putExtra("dbFilePath", filePath);

                    StyledText open = StyledTextFactory.build(message, srcName, destName);
                    new OpenConvertedDocDialog.OpenConvertedDocDialogBuilder(WebToPdfConverter.this.activity, intent, open, DrawableUtils.getColorResId(filePath)).build().show();

                } catch (Exception e) {
                    // Errors after printing are only logged, and the PDF stays on disk.
                    ErrorLogger.log(e);
                }
            }
        });
    }

}
