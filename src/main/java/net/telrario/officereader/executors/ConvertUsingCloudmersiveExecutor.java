/*
 * Converts a document into another format through the Cloudmersive conversion client and opens the
 * result. execute first builds the output path on the calling thread with prepareOutputPath. That
 * step chooses the extension from the target DocType and deletes any file already at the path, and
 * execute then starts CloudmersiveConvertTask with it. In doInBackground the task picks the API
 * call from the source file's extension and the target type, writes the reply to the output path
 * and returns its length, while a cancellable progress dialog is shown. onPostExecute treats a
 * length of zero as failure and otherwise opens the file in the PDF or office viewer by its
 * extension; onCancelled deletes the output file.
 */
package net.telrario.officereader.executors;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cloudmersive.client.ConvertDocumentApi;
import com.cloudmersive.client.invoker.ApiClient;
import com.cloudmersive.client.invoker.Configuration;
import com.cloudmersive.client.invoker.auth.ApiKeyAuth;
import com.cloudmersive.client.model.TextConversionResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;

import net.telrario.advancedasynctask.AdvancedAsyncTask;
import net.telrario.advancedasynctask.TaskExecutor;
import net.telrario.common.utils.ContextUtil;
import com.ralderen.utils.FileUtil;
import com.ralderen.utils.LogUtil;
import com.ralderen.utils.ObjectUtil;
import com.ralderen.utils.ToastUtil;
import net.telrario.officereader.AppConstants;
import net.telrario.officereader.OfficeApp;
import net.telrario.officereader.R;
import net.telrario.officereader.model.DocType;
import net.telrario.officereader.ui.activities.ViewOfficeActivity;
import net.telrario.officereader.ui.activities.ViewPdfActivity;
import net.telrario.officereader.utils.DialogUtil;

public class ConvertUsingCloudmersiveExecutor extends AbsExecutor {

    /**
     * Serves as the Context for the task's dialog, toasts and activity start.
     */
    private Activity activity;
    /**
     * The target format; it picks the output extension and, together with the source extension,
     * which conversion call runs.
     */
    private DocType docType;
    private String filePath;

    private static String hashOf(String text) {
        // Returns the decimal form of String.hashCode, for example "97" for the text "a".
        return String.valueOf(text.hashCode());
    }

    /**
     * Builds the base name plus the target extension in the conversion folder under external
     * storage, creating the folder if absent. A file already at that path is deleted here, before
     * any conversion has run.
     */
    private String prepareOutputPath() throws Exception{
        String raw = new File(filePath).getName();
        String baseName = FileUtil.getBaseName(raw);

        File extFolder = Environment.getExternalStorageDirectory();
        File rootFolder = new File(extFolder, AppConstants.CONVERT_CHILD_PATH);
        if (!rootFolder.exists()) {
            rootFolder.mkdirs();
        }

        String ext;
        // Any target other than Word, PowerPoint or PDF, including DocType.TEXT, gets .txt;
        // MS_POWERPOINT, for example, gives the base name plus .pptx.
        if (docType == DocType.MS_WORD) ext = ".docx";
        else if (docType == DocType.MS_POWERPOINT) ext = ".pptx";
        else if (docType == DocType.PDF) ext = ".pdf";
        else ext = ".txt";

        File out = new File(rootFolder, baseName + ext);

        if (out.exists()){
            out.delete();
        }

        // getCanonicalPath can throw IOException, which reaches the catch in execute.
        return out.getCanonicalPath();

    }

    public static ConvertUsingCloudmersiveExecutor newInstance(Activity activity, DocType docType, String filePath) {
        ConvertUsingCloudmersiveExecutor executor = new ConvertUsingCloudmersiveExecutor();
        executor.activity = activity;
        executor.docType = docType;
        executor.filePath = filePath;
        return executor;
    }

    @Override
    public void execute() {
        if (ObjectUtil.isNull(activity, filePath)) return;
        try{
            // Runs on the calling thread, so folder creation and the deletion happen before the
            // background task starts; any exception here is logged and no task is started.
            String storagePath = prepareOutputPath();
            if (ObjectUtil.isEmpty(storagePath)){
                ToastUtil.showMessage(activity, R.string.msg_convert_file_err);
                return;
            }
            TaskExecutor.execute(new CloudmersiveConvertTask(activity, docType, filePath, storagePath));
        }catch (Exception e){
            LogUtil.error(e);
        }

    }

    /**
     * The Long result is the count of bytes or characters written to outputPath, and 0 means
     * nothing was produced.
     */
    static class CloudmersiveConvertTask extends AdvancedAsyncTask<String, String, Long> {
        private MaterialDialog progressDialog;
        private final Context context;
        private final DocType docType;
        private final String filePath;
        private final String extension;
        private final String outputPath;

        public CloudmersiveConvertTask(Context context, DocType docType, String filePath, String outputPath) {
            this.context = context;
            this.docType = docType;
            this.filePath = filePath;
            // Each branch in doInBackground compares this to a bare name such as pdf or docx,
            // ignoring case.
            this.extension = FileUtil.getExtension(filePath, false);
            this.outputPath = outputPath;
        }

        private void onNegativeClick(@NonNull MaterialDialog dialog, @NonNull DialogAction whichButton) {
            // Requests cancellation; onCancelled then dismisses the dialog and deletes the output
            // file.
            this.cancel(true);
        }

        @Override
        protected Long doInBackground(String... strings) {
            try {

                File inputFile = new File(filePath);
                File outputFile = new File(outputPath);

                // With no conversion key configured the task returns 0 at once, which
                // onPostExecute reports as an error.
                String apiKey = OfficeApp.getApp().getConvertKey();
                if (ObjectUtil.isEmpty(apiKey)) return 0L;

                // The timeout and key are set on the shared default client, and the no-argument
                // ConvertDocumentApi built next uses that default client, so this setup has to
                // come first.
                ApiClient client = Configuration.getDefaultApiClient();
                client.setReadTimeout(600000); // 10 min
                // The cast requires the Apikey authentication entry to be an ApiKeyAuth; anything
                // else throws into the catch below.
                ApiKeyAuth key = (ApiKeyAuth) client.getAuthentication("Apikey");
                key.setApiKey(apiKey);
                ConvertDocumentApi apiClient = new ConvertDocumentApi();

                // Stays null unless a binary conversion runs; text conversions never reach the
                // save below because each one returns inside its own branch.
                byte [] converted = null;

                // PDF
                if ("pdf".equalsIgnoreCase(extension)) {
                    // Text output is written with FileWriter from the returned string, and the
                    // count returned is in characters, not bytes; a 1,200-character result returns
                    // 1200. An unsuccessful result returns 0 without writing anything.
                    if (docType == DocType.TEXT) {
                        TextConversionResult pdfToTxtResult = apiClient.convertDocumentPdfToTxt(inputFile, null);
                        if (pdfToTxtResult.isSuccessful()) {
                            try (FileWriter fw = new FileWriter(outputFile)) {
                                fw.write(pdfToTxtResult.getTextResult());
                            }
                            return (long) pdfToTxtResult.getTextResult().length();
                        }
                        return 0L;
                    }

                    if (docType == DocType.MS_WORD ) {
                        converted = apiClient.convertDocumentPdfToDocx(inputFile);
                    }

                    if (docType == DocType.MS_POWERPOINT) {
                        converted = apiClient.convertDocumentPdfToPptx(inputFile);
                    }
                }

                // DOC
                if ("doc".equalsIgnoreCase(extension)) {
                    if (docType == DocType.PDF ) {
                        converted = apiClient.convertDocumentDocToPdf(inputFile);
                    }

                    if (docType == DocType.TEXT) {
                        TextConversionResult pdfToTextResult = apiClient.convertDocumentDocToTxt(inputFile);
                        if (pdfToTextResult.isSuccessful()) {
                            try (FileWriter fw = new FileWriter(outputFile)) {
                                fw.write(pdfToTextResult.getTextResult());
                            }
                            return (long) pdfToTextResult.getTextResult().length();
                        }
                        return 0L;
                    }
                }

                // DOCX
                if ("docx".equalsIgnoreCase(extension)) {
                    if (docType == DocType.PDF ) {
                        converted = apiClient.convertDocumentDocxToPdf(inputFile);
                    }

                    if (docType == DocType.TEXT) {
                        TextConversionResult docxToTextResult = apiClient.convertDocumentDocxToTxt(inputFile, null);
                        if (docxToTextResult.isSuccessful()) {
                            try (FileWriter fw = new FileWriter(outputFile)) {
                                fw.write(docxToTextResult.getTextResult());
                            }
                            return (long) docxToTextResult.getTextResult().length();
                        }
                        return 0L;
                    }
                }

                // XLS
                if ("xls".equalsIgnoreCase(extension) &&  docType == DocType.PDF ) {
                    // xls and ppt sources only have a PDF target here; any other pairing, such as
                    // xls to TEXT or ppt to MS_WORD, leaves converted null.
                    converted = apiClient.convertDocumentXlsToPdf(inputFile);
                }

                // XLSX
                if ("xlsx".equalsIgnoreCase(extension)) {
                    if (docType == DocType.PDF ) {
                        converted = apiClient.convertDocumentXlsxToPdf(inputFile);
                    }

                    if (docType == DocType.TEXT ) {
                        TextConversionResult xlsxToTextResult = apiClient.convertDocumentXlsxToTxt(inputFile);
                        if (xlsxToTextResult.isSuccessful()) {
                            try (FileWriter fw = new FileWriter(outputFile)) {
                                fw.write(xlsxToTextResult.getTextResult());
                            }
                            return (long) xlsxToTextResult.getTextResult().length();
                        }
                        return 0L;
                    }

                }

                // PPT
                if ("ppt".equalsIgnoreCase(extension)
                        &&  docType == DocType.PDF ) {
                    converted = apiClient.convertDocumentPptToPdf(inputFile);
                }

                // PPTX
                if ("pptx".equalsIgnoreCase(extension)) {
                    if (docType == DocType.PDF ) {
                        converted = apiClient.convertDocumentPptxToPdf(inputFile);
                    }

                    if (docType == DocType.TEXT ) {
                        TextConversionResult pptxToTextResult = apiClient.convertDocumentPptxToTxt(inputFile);
                        if (pptxToTextResult.isSuccessful() ) {
                            try (FileWriter fw = new FileWriter(outputFile)) {
                                fw.write(pptxToTextResult.getTextResult());
                            }
                            return (long) pptxToTextResult.getTextResult().length();
                        }
                        return 0L;
                    }
                }

                // Any pair of extension and target not matched above ends here with 0, for example
                // a txt source or a pdf to pdf request.
                if (converted == null) return 0L;

                // saving to file
                try (FileOutputStream fos = new FileOutputStream(outputFile)) {
                    // FileOutputStream replaces any file at outputPath, and try-with-resources
                    // closes it even if the write throws.
                    fos.write(converted);
                }

                LogUtil.debug("result path: " + outputFile.getAbsolutePath());
                LogUtil.debug("result size: " + converted.length);
                // For binary output the result is the byte length of the reply, so an empty reply
                // also returns 0.
                return (long) converted.length;

            } catch (Exception e) {
                LogUtil.error(e);
            }

            // Any exception from the API calls or the file writes lands here, and 0 sends
            // onPostExecute down its error path.
            return 0L;
        }


        @Override
        protected void onPostExecute(Long result) {
            DialogUtil.dismiss(progressDialog);

            LogUtil.debug("result size: "+ result);
            // Comparing the Long with 0 unboxes it. Zero covers a missing key, an unsupported
            // pair, an unsuccessful or empty text result, an empty reply and any exception.
            if (result == 0) {
                ToastUtil.showMessage(context, R.string.msg_convert_file_err);
                return;
            }

            try {
                String convertedFileName = new File(filePath).getName();
                String outputFileName = new File(outputPath).getName();
                ToastUtil.showText(context, context.getString(R.string.msg_convert_file_success, convertedFileName, outputFileName));

                String outputExtension = FileUtil.getExtension(outputPath, false);

                Intent intent = ViewOfficeActivity.newIntent(context);
                // The viewer follows the output's extension rather than the source's: a pdf target
                // opens ViewPdfActivity, while docx, pptx and txt open ViewOfficeActivity.
                if ("pdf".equalsIgnoreCase(outputExtension)) {
                    intent = ViewPdfActivity.newIntent(context);
                }

                intent.putExtra("filePath", outputPath);
                intent.putExtra("dbFilePath", outputPath);
                context.startActivity(intent);
            }catch (Exception e) {
                LogUtil.error(e);
            }
        }


        @Override
        protected void onCancelled() {
            super.onCancelled();

            try {
                DialogUtil.dismiss(progressDialog);
                File file = new File(outputPath);
                // Deletes the file at outputPath, including anything written before cancellation;
                // the return value of delete is not checked.
                file.delete();
            }catch (Exception e) {
                LogUtil.error(e);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ContextUtil.prepare(context);
            try {
                progressDialog = new MaterialDialog.Builder(context)
                        .content(R.string.lbl_converting_wait)
                        .progress(true, 0)
                        .progressIndeterminateStyle(true)
                        .canceledOnTouchOutside(false)
                        .negativeText(R.string.lbl_cancel)
                        .onNegative((dialog, which) -> onNegativeClick(dialog, which))
                        .build();
                // A failure to build or show the dialog is only logged.
                DialogUtil.showMaterialDialog(progressDialog);
            } catch (Exception e) {
                LogUtil.error(e);
            }
        }
    }
}
