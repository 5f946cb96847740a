/*
 * Runs a document conversion in the background through the Cloudmersive conversion API and then
 * offers to open the result. onPreExecute shows a progress dialog tied to this task.
 * doInBackground picks a conversion from the source extension and the target DocType, writes the
 * text or bytes to destFilePath and returns a Long: 0 on any failure, otherwise a character or
 * byte count. onPostExecute and onCancelled release the handle acquired in the constructor and
 * finish the dialog. On success, onPostExecute grants access to the output and shows a dialog that
 * opens it in a viewer chosen by its extension.
 */
package net.telrario.officereader.converters;

import com.cloudmersive.client.invoker.ApiClient;
import com.cloudmersive.client.invoker.Configuration;
import com.cloudmersive.client.invoker.auth.ApiKeyAuth;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CancellationException;

import net.telrario.officereader.OfficeApp;
import net.telrario.officereader.R;
import net.telrario.officereader.model.DocType;
import net.telrario.officereader.ui.activities.ViewOfficeActivity;
import net.telrario.officereader.ui.activities.ViewPdfActivity;
import net.telrario.officereader.ui.activities.ViewTextActivity;
import net.telrario.officereader.utils.DrawableUtils;

import unnamed.AsyncTaskBase;
import unnamed.BinaryContent;
import unnamed.ConnectivityUtils;
import unnamed.ContentUriGrant;
import unnamed.DocumentConverter;
import unnamed.DocumentUtils;
import unnamed.ErrorLogger;
import unnamed.FileExtensions;
import com.ralderen.utils.FileUtil;
import com.ralderen.utils.StreamUtil;
import unnamed.Item;
import unnamed.ProgressListener;
import unnamed.StringUtils2;
import unnamed.StyledText;
import unnamed.StyledTextFactory;
import unnamed.TextContent;
import unnamed.ToastUtils;

// Converts a document through the conversion API in the background.
public final class ConvertDocTask extends AsyncTaskBase {

    /**
     * Used for the progress dialog, toasts, string resources and the viewer intents built in
     * onPostExecute.
     */
    public final Context context;
    public final DocType docType;
    public final String srcFilePath;
    public final String srcExtension;
    public final String destFilePath;
    /**
     * Acquired from DocumentUtils in the constructor and released by closeQuietly. That method
     * runs in doInBackground's finally block and again in onCancelled or onPostExecute, so the
     * handle can be closed more than once.
     */
    public final AutoCloseable closeable;
    /**
     * Assigned in onPreExecute and null before then, which is why both UI callbacks check it
     * before calling finish.
     */
    public ConversionProgressDialog progressDialog;

    public ConvertDocTask(Context context, DocType docType, String srcFilePath, String destFilePath) {
        this.context = context;
        this.docType = docType;
        this.srcFilePath = srcFilePath;
        // Compared case-insensitively against bare names such as "pdf" and "docx" in
        // doInBackground.
        srcExtension = FileUtil.getExtension(srcFilePath, false);
        this.destFilePath = destFilePath;
        closeable = DocumentUtils.acquireDecryptedHandle(srcFilePath);
    }

    /**
     * Covers both task cancellation and an interrupted worker thread. The CancellationException is
     * caught in doInBackground, which turns it into a result of 0 without logging.
     */
    public final void throwIfCancelled() {
        if (isCancelled() || Thread.currentThread().isInterrupted()) {
            throw new CancellationException();
        }
    }

    /**
     * Close errors are logged rather than thrown, so cleanup in a finally block or UI callback
     * cannot raise a new exception.
     */
    public final void closeQuietly() {
        try {
            StreamUtil.close(closeable);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Text results go through the same AtomicConversionOutput path as binary results, with a
     * listener bound to this task.
     */
    public final void writeText(File output, String text) throws IOException {
        AtomicConversionOutput.write(output, new ProgressListener(this, (byte) 1), new TextContent(text));
    }

    @Override
    public final Object doInBackground(Object[] params) {
        // The result is read in onPostExecute, where 0 shows the error toast. Any other value
        // counts as success, for example 3 for the text "abc" or 2048 for a 2048-byte DOCX.
        String extension = srcExtension;

        try {
            throwIfCancelled();

            byte[] resultBytes = null;
            File input = new File(srcFilePath);
            File output = new File(destFilePath);
            String apiKey = OfficeApp.getApp().getConvertKey();

            // A missing or empty key returns 0 before the server is contacted, so the user sees
            // the generic conversion error.
            if (StringUtils2.isEmpty(apiKey)) {
                return 0L;
            }

            // configures the shared API client
            ApiClient client = Configuration.getDefaultApiClient();
            // 600000 ms is ten minutes. The timeout and key are set on the library's default
            // client, which other users of Configuration also get.
            client.setReadTimeout(600000);
            ((ApiKeyAuth) client.getAuthentication("Apikey")).setApiKey(apiKey);

            DocumentConverter converter = new DocumentConverter((byte) 1);

            // PDF to TEXT writes and returns at once. Word and PowerPoint targets only fill
            // resultBytes, and any other target leaves it null, which yields 0 below.
            if ("pdf".equalsIgnoreCase(extension)) {
                if (docType == DocType.TEXT) {
                    Item pdfTxtItem = converter.convertPdfToTxt(input);
                    // A result that fails isValid is treated as a failed conversion, and nothing
                    // is written.
                    if (!pdfTxtItem.isValid()) {
                        return 0L;
                    }
                    writeText(output, pdfTxtItem.getText());
                    // For text output the count is characters of the extracted text, not bytes
                    // written.
                    return (long) pdfTxtItem.getText().length();
                } else if (docType == DocType.MS_WORD) {
                    resultBytes = converter.convertPdfToDocx(input);
                } else if (docType == DocType.MS_POWERPOINT) {
                    resultBytes = converter.convertPdfToPptx(input);
                }

            }

            // DOC, XLSX and PPTX use separate ifs for PDF and TEXT. Since docType has a single
            // value, at most one branch runs.
            if ("doc".equalsIgnoreCase(extension)) {
                if (docType == DocType.PDF) {
                    resultBytes = converter.convertDocToPdf(input);
                }

                if (docType == DocType.TEXT) {
                    Item docTxtItem = converter.convertDocToTxt(input);
                    if (!docTxtItem.isValid()) {
                        return 0L;
                    }
                    writeText(output, docTxtItem.getText());
                    return (long) docTxtItem.getText().length();
                }
            }

            if ("docx".equalsIgnoreCase(extension)) {
                if (docType == DocType.PDF) {
                    resultBytes = converter.convertDocxToPdf(input);
                } else if (docType == DocType.TEXT) {
                    Item docxTxtItem = converter.convertDocxToTxt(input);
                    if (!docxTxtItem.isValid()) {
                        return 0L;
                    }
                    writeText(output, docxTxtItem.getText());
                    return (long) docxTxtItem.getText().length();
                }
            }

            // XLS and PPT support only PDF as a target. Any other target falls through with
            // resultBytes still null.
            if ("xls".equalsIgnoreCase(extension) && docType == DocType.PDF) {
                resultBytes = converter.convertXlsToPdf(input);
            }

            if ("xlsx".equalsIgnoreCase(extension)) {
                if (docType == DocType.PDF) {
                    resultBytes = converter.convertXlsxToPdf(input);
                }

                if (docType == DocType.TEXT) {
                    Item xlsxTxtItem = converter.convertXlsxToTxt(input);
                    if (!xlsxTxtItem.isValid()) {
                        return 0L;
                    }
                    writeText(output, xlsxTxtItem.getText());
                    return (long) xlsxTxtItem.getText().length();
                }
            }

            if ("ppt".equalsIgnoreCase(extension) && docType == DocType.PDF) {
                resultBytes = converter.convertPptToPdf(input);
            }

            if ("pptx".equalsIgnoreCase(extension)) {
                if (docType == DocType.PDF) {
                    resultBytes = converter.convertPptxToPdf(input);
                }

                if (docType == DocType.TEXT) {
                    Item pptxTxtItem = converter.convertPptxToTxt(input);
                    if (!pptxTxtItem.isValid()) {
                        return 0L;
                    }
                    writeText(output, pptxTxtItem.getText());
                    return (long) pptxTxtItem.getText().length();
                }
            }

            // Reached with null when no branch matched the extension and target pair, for example
            // an "xls" source requested as TEXT, or an unlisted extension.
            if (resultBytes == null) {
                return 0L;
            }

            AtomicConversionOutput.writeBinary(output, new ProgressListener(this, (byte) 1), new BinaryContent((byte) 0, resultBytes));
            output.getAbsolutePath();

            return (long) resultBytes.length;
        } catch (CancellationException e) {
            return 0L;
        } catch (Exception e) {
            // Other exceptions are logged and fall through to the final return of 0.
            ErrorLogger.log(e);
        } finally {
            // Runs on every return path, including the early returns of 0.
            closeQuietly();
        }
        return 0L;
    }

    @Override
    public final void onCancelled() {
        // The dialog is finished here because a cancelled task ends in this callback instead of
        // the success path.
        super.onCancelled();
        closeQuietly();
        if (progressDialog != null) {
            progressDialog.finish();
        }
    }

    @Override
    public final void onPostExecute(Object result) {
        Long fileSize = (Long) result;
        closeQuietly();

        // The dialog is finished before the early returns below, so it closes whatever the
        // outcome.
        if (progressDialog != null) {
            progressDialog.finish();
        }

        if (isCancelled()) return;
        if (progressDialog != null && progressDialog.isCancellationRequested()) return;
        // Without an active network the method returns silently, showing neither the error toast
        // nor the open dialog.
        if (!ConnectivityUtils.isConnected(ConnectivityUtils.getActiveNetwork(context))) return;

        if(fileSize.longValue() == 0L) {
            ToastUtils.showMessage(context, R.string.msg_convert_file_err);
            return;
        }

        final String filePath = destFilePath;
        // Access is granted before the intent is built, so the viewer activity can read the new
        // file.
        ContentUriGrant.grantAccess(context, new File(filePath));

        try {
            String srcName = new File(srcFilePath).getName();
            String destName = new File(filePath).getName();

            String message = context.getString(R.string.msg_convert_file_success, srcName, destName);
            message += " " + context.getString(R.string.msg_convert_file_open);

            // Builds the message with the source and destination names passed in alongside it.
            StyledText open = StyledTextFactory.build(message, srcName, destName);

            // ViewOfficeActivity is the default. PDF or text extensions switch the viewer, for
            // example "report.pdf" opens in ViewPdfActivity.
            Intent intent = ViewOfficeActivity.newIntent(context);
            if (FileExtensions.hasExtensionIn(filePath, FileExtensions.pdfFormats)) {
                intent = ViewPdfActivity.newIntent(context);
            } else if (FileExtensions.hasExtensionIn(filePath, FileExtensions.textFormats)) {
                intent = ViewTextActivity.newIntent(context);
            }

            // The same path is passed under both extras.
            intent.putExtra("filePath", filePath);
            intent.putExtra("dbFilePath", filePath);

            new OpenConvertedDocDialog.OpenConvertedDocDialogBuilder(context, intent, open, DrawableUtils.getColorResId(filePath)).build().show();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
        // Binds the progress dialog to this task through the listener.
        ProgressListener listener = new ProgressListener(this, (byte) 0);
        progressDialog = ConversionProgressDialog.show(this.context, srcFilePath, listener);
    }

}
