/*
 * Rasterizes a PDF through the converter behind a progress dialog and then offers to open the
 * output in ViewPdfActivity. The steps run in this order: show the dialog, convert, hide the
 * dialog, check that the result can be delivered, grant read access, and show the open dialog.
 * Cancellation is rethrown, and the finally block hides the dialog again on every exit.
 */
package net.telrario.officereader.converters

import android.content.Intent
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import java.io.File
import net.telrario.officereader.R
import net.telrario.officereader.ui.activities.ViewPdfActivity
import net.telrario.officereader.utils.DrawableUtils
import unnamed.ContentUriGrant
import unnamed.ErrorLogger
import unnamed.StyledMessage
import unnamed.ToastHelper

internal class PdfRasterizeJob(
    private val converter: PdfToRasterizePdfConverter,
) : ConversionJob {

    override suspend fun run(scope: CoroutineScope) {
        val c = converter
        try {
            c.showConvertingDialog()
            scope.coroutineContext.ensureActive()
            val isConverted = c.doConvert()
            scope.coroutineContext.ensureActive()
            c.hideConvertingDialog()

            if (!c.canDeliverConversionResult()) {
                return
            }

            val activity = c.activity
            if (!isConverted) {
                ToastHelper.showToast(activity, R.string.msg_convert_file_err)
                return
            }

            ContentUriGrant.grantRead(activity, c.destFilePath)

            val srcFileName = c.srcFileName
            // Only the source file name is highlighted in the message; the destination name is
            // just the last segment of destFilePath.
            val message =
                StyledMessage.highlight(c.getOpenConvertedFileMessage(srcFileName, File(c.destFilePath).name), srcFileName)

            val launchIntent = ViewPdfActivity.newIntent(c.activity).apply {
                putExtra("dbFilePath", c.destFilePath)
                putExtra("filePath", c.destFilePath)
                // Assigning flags replaces any flags that newIntent set and leaves only
                // FLAG_ACTIVITY_CLEAR_TOP. With that flag, if a ViewPdfActivity is already in the
                // task, it is reused and the activities above it are closed.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
            // Unlike the document job, this dialog is always shown once delivery is allowed, and
            // its color comes from the destination path.
            OpenConvertedDocDialog.OpenConvertedDocDialogBuilder(
                c.activity,
                launchIntent,
                message,
                DrawableUtils.getColorResId(c.destFilePath)
            ).build().show()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Every failure that is not a cancellation is logged; the toast still depends on
            // canDeliverConversionResult.
            ErrorLogger.log(e)
            if (c.canDeliverConversionResult()) {
                ToastHelper.showToast(c.activity, R.string.msg_convert_file_err)
            }
        } finally {
            c.hideConvertingDialog()
        }
    }
}
