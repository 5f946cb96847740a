/*
 * Converts an office file into another format by choosing a DocsApiClient call from the source
 * file's extension and the requested target extension. convert() validates the inputs and prepares
 * a destination path; ods sources skip that step, and odsOutputDirectory covers their output
 * folder. It then locks the source file and starts a DocsConversionJob on the main thread, whose
 * doConvert moves the work onto the IO dispatcher. The source tests in read
 * run in order, so a path that matches an earlier test never reaches a later branch. Any pair of
 * source and target that is not supported ends in null.
 */
package net.telrario.officereader.converters;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

import net.telrario.officereader.AppConstants;
import net.telrario.officereader.OfficeApp;
import net.telrario.officereader.R;

import kotlinx.coroutines.Job;

import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.DocsApiClient;
import unnamed.LockedFileChecker;
import unnamed.PermissionHelper;
import unnamed.StringUtils;
import unnamed.TextCharsets;
import unnamed.TextResult;
import unnamed.ToastUtils;

public final class DocsApiConverter extends AbsConverter {

    /**
     * Holder for the static odsOutputDirectory logic; the static method further down delegates to
     * it.
     */
    public static final Companion Companion = new Companion(null);

    /**
     * Target extension with its leading dot; read compares it literally against values
     * like ".pdf", so "pdf" without the dot matches nothing and yields null.
     */
    public final String fileExtension;

    public DocsApiConverter(Activity activity, String srcFilePath, String fileExtension) {
        super();
        this.activity = activity;
        this.srcFilePath = srcFilePath;
        this.fileExtension = fileExtension;
    }

    /** The running conversion job; cancel() cancels it. */
    public Job job;

    /**
     * The blocking conversion step that doConvert runs on the IO dispatcher with the convert key;
     * cancellationCheck throws once the job is cancelled.
     */
    public static final boolean doConvertBlocking(DocsApiConverter converter, String convertKey,
            Runnable cancellationCheck) {
        return new DocsApiConvertCoroutine(converter, convertKey, cancellationCheck).convert();
    }

    public final boolean isOdsSource() {
        return isOdsSource(this);
    }

    public final String getDestExtension() {
        return fileExtension;
    }

    @Override
    public void cancel() {
        super.cancel();
        Job running = job;
        if (running != null) {
            running.cancel(null);
        }
    }

    /**
     * Source-type test on the path alone; convert() treats ods sources differently, accepting only
     * .xlsx and skipping setUpDestFilePath.
     */
    public static final boolean isOdsSource(DocsApiConverter converter) {
        return StringUtils.hasExtension(converter.srcFilePath, "ods");
    }

    /**
     * Dispatches first on the source extension, then on the target; an unmatched target inside a
     * matched branch does not try later branches but falls straight to the final null. Example:
     * "slides.pptx" with ".txt" calls pptxToText and encodes its text with TextCharsets.DEFAULT.
     */
    public static final byte[] read(DocsApiConverter converter) {
        String extension = converter.fileExtension;
        String srcFilePath = converter.srcFilePath;
        // The multi-format set is tested before every single-extension check, so a path in that
        // set is handled only here, with .pptx, .docx or .txt as targets.
        if (StringUtils.hasAnyExtension(srcFilePath, StringUtils.MULTI_FORMAT_EXTENSIONS)) {
            if (srcFilePath != null && extension != null) {
                File file = new File(srcFilePath);
                if (".pptx".equals(extension)) {
                    return new DocsApiClient((byte) 1).multiFormatToPptx(file);
                } else if (".docx".equals(extension)) {
                    return new DocsApiClient((byte) 1).multiFormatToDocx(file);
                } else if (".txt".equals(extension)) {
                    // Text targets return a TextResult; a null result or null text gives null
                    // bytes rather than an empty array.
                    TextResult result = new DocsApiClient((byte) 1).multiFormatToText(file);
                    if (result != null) {
                        String text = result.getText();
                        if (text != null) {
                            return text.getBytes(TextCharsets.DEFAULT);
                        }
                    }
                }
            }
        } else if (StringUtils.hasExtension(srcFilePath, "docx")) {
            // docx sources support only .pdf and .txt here.
            if (".pdf".equals(extension)) {
                return new DocsApiClient((byte) 1).docxToPdf(new File(srcFilePath));
            }
            if (".txt".equals(extension)) {
                TextResult result = new DocsApiClient((byte) 1).docxToText(new File(srcFilePath));
                if (result != null) {
                    String text = result.getText();
                    if (text != null) {
                        return text.getBytes(TextCharsets.DEFAULT);
                    }
                }
            }
        } else if (StringUtils.hasExtension(srcFilePath, "ppt")) {
            if (srcFilePath != null) {
                File file = new File(srcFilePath);
                if (".pptx".equals(extension)) {
                    return new DocsApiClient((byte) 1).pptToPptx(file);
                }
                if (".pdf".equals(extension)) {
                    return new DocsApiClient((byte) 1).pptToPdf(file);
                }
            }
        } else if (StringUtils.hasExtension(srcFilePath, "pptx")) {
            if (srcFilePath != null) {
                File file = new File(srcFilePath);
                if (".pdf".equals(extension)) {
                    return new DocsApiClient((byte) 1).pptxToPdf(file);
                }
                if (".txt".equals(extension)) {
                    TextResult result = new DocsApiClient((byte) 1).pptxToText(file);
                    if (result != null) {
                        String text = result.getText();
                        if (text != null) {
                            return text.getBytes(TextCharsets.DEFAULT);
                        }
                    }
                }
            }
        } else if (StringUtils.hasExtension(srcFilePath, "odt")) {
            if (srcFilePath != null) {
                File file = new File(srcFilePath);
                if (".pdf".equals(extension)) {
                    return new DocsApiClient((byte) 1).odtToPdf(file);
                }
                if (".docx".equals(extension)) {
                    return new DocsApiClient((byte) 1).odtToDocx(file);
                }
            }
        } else if (StringUtils.hasExtension(srcFilePath, "odp")) {
            if (srcFilePath != null) {
                File file = new File(srcFilePath);
                if (".pdf".equals(extension)) {
                    return new DocsApiClient((byte) 1).odpToPdf(file);
                }
                if (".pptx".equals(extension)) {
                    return new DocsApiClient((byte) 1).odpToPptx(file);
                }
            }
        } else if (StringUtils.hasExtension(srcFilePath, "ods")) {
            if (srcFilePath != null) {
                DocsApiClient client = new DocsApiClient((byte) 1);
                File file = new File(srcFilePath);
                // Repeats the ods test on File.getPath and rejects every target except .xlsx
                // straight away.
                if (!StringUtils.hasExtension(file.getPath(), "ods") || !".xlsx".equals(extension)) {
                    return null;
                }
                byte[] bytes = client.odsToXlsx(file);
                // Accept only data that looks like a ZIP archive ("PK\3\4" header, minimum archive size)
                if (bytes != null && bytes.length >= 22 && bytes[0] == 'P' && bytes[1] == 'K' && bytes[2] == 3
                        && bytes[3] == 4) {
                    // Output that fails the ZIP header check is not returned here and reaches the
                    // final null.
                    return bytes;
                }
            }
        } else if (StringUtils.hasAnyExtension(srcFilePath, StringUtils.DOCUMENT_EXTENSIONS)) {
            if (srcFilePath != null) {
                File file = new File(srcFilePath);
                if (".pdf".equals(extension)) {
                    return new DocsApiClient((byte) 1).documentToPdf(file);
                }
                if (".docx".equals(extension)) {
                    return new DocsApiClient((byte) 1).documentToDocx(file);
                }
            }
        } else if (StringUtils.hasExtension(srcFilePath, "doc")) {
            if (".docx".equals(extension)) {
                return new DocsApiClient((byte) 1).docToDocx(new File(srcFilePath));
            }
            if (".pdf".equals(extension)) {
                return new DocsApiClient((byte) 1).docToPdf(new File(srcFilePath));
            }
            if (".txt".equals(extension)) {
                TextResult result = new DocsApiClient((byte) 1).docToText(new File(srcFilePath));
                if (result != null) {
                    String text = result.getText();
                    if (text != null) {
                        return text.getBytes(TextCharsets.DEFAULT);
                    }
                }
            }
        }
        // Result for every unsupported pair, for null client or text results and for rejected ods
        // output.
        return null;
    }

    public static final File odsOutputDirectory(Context context) {
        return Companion.odsOutputDirectory(context);
    }

    @Override
    public void convert() {
        String destFilePath;
        AutoCloseable closeable;
        // Activity, source path and target extension are all required; if any is missing, control
        // drops to the error toast at the end.
        if (this.activity != null && !TextUtils.isEmpty(this.srcFilePath) && !TextUtils.isEmpty(this.fileExtension)) {
            // Reduces to "ods source with any target other than .xlsx", because the second
            // hasExtension test repeats the first; those pairs are rejected before any work is
            // queued.
            if (StringUtils.hasExtension(this.srcFilePath, "ods") && (!StringUtils.hasExtension(this.srcFilePath, "ods") || !".xlsx".equals(this.fileExtension))) {
                ToastUtils.showToast(this.activity, R.string.msg_convert_file_err);
                return;
            }
            // Only non-ods sources get a destination path here; an empty result aborts with the
            // error toast.
            if (!StringUtils.hasExtension(this.srcFilePath, "ods")) {
                setUpDestFilePath(this.fileExtension);
                destFilePath = this.destFilePath;
                if (destFilePath == null || destFilePath.length() == 0) {
                    ToastUtils.showToast(this.activity, R.string.msg_convert_file_err);
                    return;
                }
            }
            // A non-empty convert key from the app is required; null or empty falls through to the
            // final error toast.
            String convertKey = OfficeApp.getApp().getConvertKey();
            if (convertKey != null && convertKey.length() != 0) {
                // The source is locked before launch, and the lock is released when the job
                // completes, however it ends.
                closeable = LockedFileChecker.lockFile(this.srcFilePath);
                job = ConversionJobs.start(new DocsConversionJob(this, convertKey), closeable);
                return;
            }
        }

        ToastUtils.showToast(this.activity, R.string.msg_convert_file_err);
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
        }

        /**
         * On API 30 and above, the shared "Office Reader/Converted Files" folder is used only with
         * all-files access. Below 30 it needs WRITE_EXTERNAL_STORAGE granted (checkSelfPermission
         * returns 0), and on API 29 also legacy storage. Every other case uses "Converted Files"
         * under the app's external files directory, or under the internal files directory when
         * external storage is unavailable.
         */
        public final File odsOutputDirectory(Context context) {
            File externalFilesDir;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                    return new File(Environment.getExternalStorageDirectory(), AppConstants.CONVERT_CHILD_PATH);
                }
            } else if (PermissionHelper.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && (Build.VERSION.SDK_INT != Build.VERSION_CODES.Q || Environment.isExternalStorageLegacy())) {
                return new File(Environment.getExternalStorageDirectory(), AppConstants.CONVERT_CHILD_PATH);
            }
            externalFilesDir = context.getExternalFilesDir((String) null);
            if (externalFilesDir == null) {
                externalFilesDir = context.getFilesDir();
            }
            return new File(externalFilesDir, "Converted Files");
        }
    }
}
