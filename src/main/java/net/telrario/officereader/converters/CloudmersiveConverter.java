/*
 * Converts a source document by working out an output path in the shared conversion folder and
 * running a ConvertDocTask through AsyncTaskRunner. convert(DocType, String) stores its arguments
 * and calls convert(). That method returns silently if the activity, type or path is null, and
 * shows an error toast when no destination can be computed. This class uses its own hostActivity
 * and sourcePath fields and never sets the inherited activity or srcFilePath. Exceptions are
 * logged, not rethrown.
 */
package net.telrario.officereader.converters;

import android.app.Activity;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

import net.telrario.officereader.AppConstants;
import net.telrario.officereader.R;
import net.telrario.officereader.model.DocType;

import unnamed.AppUtils;
import unnamed.AsyncTaskRunner;
import unnamed.ErrorLogger;
import unnamed.FileExtensions2;
import unnamed.Logger2;
import unnamed.StringUtils2;
import unnamed.ToastHelper;

public class CloudmersiveConverter extends AbsConverter {
    public DocType docType;
    public String sourcePath;
    public final Activity hostActivity;


    public CloudmersiveConverter(Activity activity) {
        this.hostActivity = activity;
    }

    public static CloudmersiveConverter newInstance(Activity ctx) {
        return new CloudmersiveConverter(ctx);
    }

    public final String computeDestPath() throws IOException {
        String srcFileName = new File(sourcePath).getName();
        srcFileName = FileExtensions2.stripExtension(srcFileName);

        File dir = new File(Environment.getExternalStorageDirectory(), AppConstants.CONVERT_CHILD_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // MS_WORD gives ".docx", MS_POWERPOINT ".pptx" and PDF ".pdf". Every other type falls
        // through to ".txt".
        String extension = DocType.MS_WORD == docType
                ? ".docx" :
                (DocType.MS_POWERPOINT == docType ? ".pptx"
                        : (DocType.PDF == docType ? ".pdf"
                        : ".txt"));

        File out = new File(dir, AppUtils.joinFileName(srcFileName, extension));
        // This is the same canonical identity check as in AbsConverter, but here it returns null
        // instead of throwing, and convert turns that null into an error toast.
        if (out.getCanonicalFile().equals(new File(sourcePath).getCanonicalFile())) {
            Logger2.warn("Source and destination are identical");
            return null;
        }
        return out.getCanonicalPath();
    }

    @Override
    public void convert() {
        // Validation
        if (StringUtils2.anyNull(this.hostActivity, this.docType, this.sourcePath)) {
            return;
        }

        try {
            String destPath = computeDestPath();
            if (StringUtils2.isNullOrEmpty(destPath)) {
                ToastHelper.showError(hostActivity, R.string.msg_convert_file_err);
                return;
            }

            ConvertDocTask createPdfTask = new ConvertDocTask(hostActivity, docType, sourcePath, destPath);
            try {
                // If execute throws, the task is closed before the exception propagates to the
                // outer catch, where it is logged.
                AsyncTaskRunner.execute(createPdfTask, null);
            } catch (RuntimeException ignored) {
                createPdfTask.closeQuietly();
                throw ignored;
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    public void convert(DocType docType, String sourcePath) {
        this.docType = docType;
        this.sourcePath = sourcePath;
        convert();
    }
}
