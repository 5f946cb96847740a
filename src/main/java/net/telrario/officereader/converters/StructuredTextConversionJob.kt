/*
 * Converts a structured text file into a text file and offers to open it in ViewCodeActivity. The
 * conversion runs on Dispatchers.IO and receives that block's coroutine scope. Its resulting path
 * is stored back on the converter before the dialog is hidden. Every exit, including cancellation
 * and early return, hides the dialog and removes the activity from
 * StructuredTextConverter.runningTasks.
 */
package net.telrario.officereader.converters

import android.app.Activity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import net.telrario.officereader.R
import net.telrario.officereader.ui.activities.ViewCodeActivity
import net.telrario.officereader.utils.DrawableUtils
import unnamed.ContentUriGrant
import unnamed.ErrorLogger
import unnamed.StyledMessage
import unnamed.ToastHelper
import java.io.File

internal class StructuredTextConversionJob(
    private val converter: StructuredTextConverter,
    private val activity: Activity,
    private val filePath: String,
    private val lifecycleOwner: LifecycleOwner,
) : ConversionJob {

    override suspend fun run(scope: CoroutineScope) {
        val c = converter
        val activity = activity
        val filePath = filePath

        try {
            c.showConvertingDialog()
            scope.coroutineContext.ensureActive()
            val destFile = withContext(Dispatchers.IO) { c.convertToText(filePath, this) }
            scope.coroutineContext.ensureActive()

            c.destFilePath = destFile.path

            c.hideConvertingDialog()
            // A third cancellation check here stops the job before it grants access or builds any
            // UI if cancellation arrived while the dialog was being hidden.
            scope.coroutineContext.ensureActive()

            if (!c.canDeliverConversionResult()) {
                return
            }

            ContentUriGrant.grantAccessPath(activity.applicationContext, destFile.path)

            val srcFileName = File(filePath).name
            val destFileName = destFile.name

            val launchIntent = ViewCodeActivity.newIntent(activity)
            launchIntent.putExtra("filePath", destFile.path)
            launchIntent.putExtra("dbFilePath", destFile.path)

            val message = c.getOpenConvertedFileMessage(srcFileName, destFileName)
            val styledMessage = StyledMessage.highlightPair(message, srcFileName, destFileName)

            OpenConvertedDocDialog.OpenConvertedDocDialogBuilder(
                activity,
                launchIntent,
                styledMessage,
                DrawableUtils.getColorResId(filePath)
            ).build().show()

        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ErrorLogger.log(e)
            // The error toast appears only while the activity is neither finishing nor destroyed
            // and the lifecycle owner is at least STARTED. A failure after the screen has gone to
            // the background is therefore logged without a toast.
            if (!activity.isFinishing && !activity.isDestroyed &&
                lifecycleOwner.lifecycle.currentState >= Lifecycle.State.STARTED
            ) {
                ToastHelper.showToast(activity, R.string.msg_convert_file_err)
            }
        } finally {
            c.hideConvertingDialog()
            // This runs on success, failure and cancellation alike, so the activity has no entry
            // left in runningTasks once the job ends, whatever the outcome.
            StructuredTextConverter.runningTasks.remove(activity)
        }
    }
}
