/*
 * Runs one text-to-PDF conversion inside a coroutine and, on success, offers to open the new PDF.
 * execute shows the converter's progress dialog, runs PdfConversionTask on the IO dispatcher with
 * the caller's Job and a progress TextView, then hides the dialog. If the converter still accepts
 * results, it scans the PDF and shows OpenConvertedDocDialog with a ViewPdfActivity intent. The
 * finally block always hides the dialog and removes the activity from
 * TextToPdfConverter.runningTasks.
 */
package net.telrario.officereader.converters

import android.app.Activity
import android.media.MediaScannerConnection
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import net.telrario.officereader.R
import net.telrario.officereader.ui.activities.ViewPdfActivity
import net.telrario.officereader.utils.DrawableUtils
import unnamed.ErrorLogger
import unnamed.StyledMessage
import unnamed.ToastUtils

internal class ConvertAndOpenContinuation(
    private val converter: TextToPdfConverter,
    private val activity: Activity,
    private val file: File,
    private val lifecycleOwner: LifecycleOwner,
    // Always null: launch supplies the coroutine's completion itself.
    @Suppress("UNUSED_PARAMETER") completion: Any?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = execute(scope)

    suspend fun execute(scope: CoroutineScope) {
        try {
            converter.showConvertingDialog()
            // The scope must carry a Job, or the `!!` throws. The same Job is handed to the task
            // so it can observe cancellation.
            val taskJob = scope.coroutineContext[Job]!!
            taskJob.ensureActive()
            // If md is null, rg is null and the task gets no progress view.
            val rg = converter.md?.findViewById<TextView>(R.id.conversion_progress_message)
            val pdf = withContext(Dispatchers.IO) {
                PdfConversionTask(converter, file, taskJob, activity, rg).invoke()
            }
            converter.hideConvertingDialog()
            // Checked again after the IO work, so a cancel during conversion opens no dialog.
            taskJob.ensureActive()
            if (converter.canDeliverConversionResult()) {
                MediaScannerConnection.scanFile(activity.applicationContext, arrayOf(pdf.path), null, null)
                val targetIntent = ViewPdfActivity.newIntent(activity)
                targetIntent.putExtra("filePath", pdf.path)
                targetIntent.putExtra("dbFilePath", pdf.path)
                val message = StyledMessage.highlightPair(converter.getOpenConvertedFileMessage(file.name, pdf.name), file.name, pdf.name)
                OpenConvertedDocDialog.OpenConvertedDocDialogBuilder(
                    activity,
                    targetIntent,
                    message,
                    DrawableUtils.getColorResId(pdf.path),
                ).build().show()
            }
        } catch (e: CancellationException) {
            // Rethrown so cancellation ends the coroutine and is never shown to the user as a
            // conversion error.
            throw e
        } catch (e: Exception) {
            // If the scope is already cancelled, this throws CancellationException and skips both
            // the log and the toast.
            scope.coroutineContext.ensureActive()
            ErrorLogger.log(e)
            if (!activity.isFinishing && !activity.isDestroyed && lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                ToastUtils.show(activity, R.string.msg_convert_file_err)
            }
        } finally {
            // Repeats the hide because a failure before the earlier hide would otherwise leave the
            // dialog on screen.
            converter.hideConvertingDialog()
            TextToPdfConverter.runningTasks.remove(activity)
        }
    }
}
