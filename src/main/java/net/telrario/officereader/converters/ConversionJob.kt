@file:JvmName("ConversionJobs")

package net.telrario.officereader.converters

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** A conversion's steps, run as one coroutine on the main thread; each job moves its slow work off it. */
interface ConversionJob {
    suspend fun run(scope: CoroutineScope)
}

private val conversions = CoroutineScope(SupervisorJob() + Dispatchers.Main)

/** Starts the job; release, if given, is closed when the job completes, however it ends. */
fun start(job: ConversionJob, release: AutoCloseable?): Job {
    val running = conversions.launch { job.run(this) }
    if (release != null) running.invokeOnCompletion { runCatching { release.close() } }
    return running
}

/** Runs the docs API conversion on the IO dispatcher; true once the output file is written. */
suspend fun DocsApiConverter.doConvert(convertKey: String): Boolean = withContext(Dispatchers.IO) {
    val context = coroutineContext
    DocsApiConverter.doConvertBlocking(this@doConvert, convertKey) { context.ensureActive() }
}

/** Rasterizes the PDF on the IO dispatcher; true once the output file is written. */
suspend fun PdfToRasterizePdfConverter.doConvert(): Boolean = withContext(Dispatchers.IO) {
    val context = coroutineContext
    // Checked before each page, so a cancel stops between pages.
    PdfToRasterizePdfConverter.loadRasterizedPdfFilePath(this@doConvert) { context.ensureActive() } != null
}
