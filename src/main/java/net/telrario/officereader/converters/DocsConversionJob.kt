/*
 * Runs one document conversion behind a progress dialog and then offers to open the result. The
 * converter supplies the paths, the conversion and the check on whether the result may still be
 * shown. The job calls them in a fixed order: show the dialog, convert, hide the dialog, check
 * delivery, grant read access, build the viewer intent and show the open dialog. Cancellation is
 * checked around the conversion, and the finally block hides the dialog on every exit, so
 * hideConvertingDialog must tolerate being called twice.
 */
package net.telrario.officereader.converters

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import net.telrario.officereader.R
import net.telrario.officereader.ui.activities.ViewOfficeActivity
import net.telrario.officereader.ui.activities.ViewPdfActivity
import net.telrario.officereader.ui.activities.ViewTextActivity
import net.telrario.officereader.utils.DrawableUtils
import unnamed.ContentUriGrant
import unnamed.ErrorLogger
import unnamed.StyledMessage
import unnamed.ToastHelper
import java.io.File

internal class DocsConversionJob(
    private val converter: DocsApiConverter,
    private val srcPath: String,
) : ConversionJob {

    override suspend fun run(scope: CoroutineScope) {
        val c = converter
        try {
            c.showConvertingDialog()
            scope.coroutineContext.ensureActive()
            val isConverted = c.doConvert(srcPath)
            scope.coroutineContext.ensureActive()
            c.hideConvertingDialog()

            // When the result can no longer be delivered, the job ends quietly, with no toast and
            // no dialog.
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
            // ODS sources take the name from the destination path; other sources build it from
            // destExtension.
            val destFileName = if (c.isOdsSource()) File(c.destFilePath).name else c.getDestFileName(c.destExtension)

            // The viewer is chosen by destExtension: ".pdf" opens ViewPdfActivity, ".txt" opens
            // ViewTextActivity, and any other value keeps ViewOfficeActivity.
            var launchIntent = ViewOfficeActivity.newIntent(c.activity)
            if (".pdf" == c.destExtension) {
                launchIntent = ViewPdfActivity.newIntent(c.activity)
            } else if (".txt" == c.destExtension) {
                launchIntent = ViewTextActivity.newIntent(c.activity)
            }
            launchIntent.putExtra("filePath", c.destFilePath)
            launchIntent.putExtra("dbFilePath", c.destFilePath)

            val message = c.getOpenConvertedFileMessage(srcFileName, destFileName)
            // A null message skips the open dialog, so the file is converted but the user gets no
            // prompt.
            if (message != null) {
                val styledMessage = StyledMessage.highlightPair(message, srcFileName, destFileName)
                OpenConvertedDocDialog.OpenConvertedDocDialogBuilder(
                    c.activity,
                    launchIntent,
                    styledMessage,
                    DrawableUtils.getColorResId(c.srcFilePath)
                ).build().show()
            }
        } catch (e: CancellationException) {
            // This is rethrown before the general catch because CancellationException is itself an
            // Exception and would otherwise be logged and toasted as a conversion failure.
            throw e
        } catch (e: Exception) {
            // Failures from ODS sources are not logged, but the toast rule below still applies to
            // them.
            if (!c.isOdsSource()) {
                ErrorLogger.log(e)
            }
            if (c.canDeliverConversionResult()) {
                ToastHelper.showToast(c.activity, R.string.msg_convert_file_err)
            }
        } finally {
            c.hideConvertingDialog()
        }
    }
}
