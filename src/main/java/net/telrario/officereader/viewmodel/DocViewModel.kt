/*
 * Holds one screen's document list and refills it by document type, by debounced search, or by a
 * home refresh. Every job runs in viewModelScope with a shared handler that logs the error,
 * reports failure to homeRefreshPolicy while it is loading, and hands true to loadFailedData.
 * Loads use loadJob, while search and home refresh share searchJob, so starting either cancels the
 * pending one. The per-type counters are filled only when refreshItemsCountByDocumentType is
 * called, from whatever the documents holder returns at that moment.
 */
package net.telrario.officereader.viewmodel

import android.content.Context
import android.os.SystemClock
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.telrario.officereader.model.DocItem
import net.telrario.officereader.model.DocType
import net.telrario.officereader.repository.LocalFileRepository
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import unnamed.ErrorLogger
import unnamed.FileTypeDetector
import androidx.lifecycle.MutableLiveData

class DocViewModel : ViewModel() {
    private var loadJob: Job? = null
    /**
     * Search and home refresh both use this slot, so each cancels the other.
     */
    private var searchJob: Job? = null

    private val documents = MutableLiveData<Any>()
    private val loadFailedData = MutableLiveData(false)

    val homeRefreshPolicy = DocumentListRefreshPolicy()

    private val exceptionHandler =
        object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                ErrorLogger.log(exception)
                // The policy's failed is called only while it reports isLoading, so failures of
                // plain loads or searches leave it untouched.
                if (homeRefreshPolicy.isLoading) homeRefreshPolicy.failed()
                loadFailedData.value = true
            }
        }

    var allCount: Int = 0
        private set
    var wordCount: Int = 0
        private set
    var excelCount: Int = 0
        private set
    var pptCount: Int = 0
        private set
    var otherOfficeCount: Int = 0
        private set
    var pdfCount: Int = 0
        private set
    var ebookCount: Int = 0
        private set
    var textCount: Int = 0
        private set
    var otherCount: Int = 0
        private set

    companion object {
        const val SEARCH_DEBOUNCE_MILLIS = 300L

        // Searches run one at a time on the IO pool.
        private val searchDispatcher = Dispatchers.IO.limitedParallelism(1)
    }

    fun cancelSearch() {
        searchJob?.cancel()
        searchJob = null
    }

    fun docItems(): MutableLiveData<Any> {
        return documents
    }

    fun load(context: Context?, docType: DocType) {
        // The previous load is cancelled even when context is null, in which case nothing new
        // starts.
        loadJob?.cancel()
        context?.let {
            // The failure flag is cleared before each new attempt, so a stale failure is not shown
            // alongside fresh results.
            loadFailedData.value = false
            loadJob =
                viewModelScope.launch(exceptionHandler) {
                    documents.value = doLoad(it, docType)
                }
        }
    }

    private suspend fun doLoad(context: Context, docType: DocType) =
        withContext(Dispatchers.IO) { loadDocuments(context, docType) }

    private suspend fun doSearch(context: Context, query: String) =
        withContext(searchDispatcher) { searchDocuments(context, query) }

    fun loadFailed(): MutableLiveData<Boolean> {
        return loadFailedData
    }

    fun refreshItemsCountByDocumentType() {
        // Zeroed first, so a null list leaves every counter at 0.
        allCount = 0
        wordCount = 0
        excelCount = 0
        pptCount = 0
        otherOfficeCount = 0
        pdfCount = 0
        ebookCount = 0
        textCount = 0
        otherCount = 0

        (documents.value as ArrayList<DocItem>?)?.let {
            allCount = it.size
            for (item in it) {
                val fileName = item.fileName
                // The first matching branch wins, so each file is counted once and allCount equals
                // the sum of the other counters. Excel and spreadsheet types both add to
                // excelCount, and four ebook groups add to ebookCount. A name matching no group is
                // counted as text. For example, three files (Word, PDF, unmatched) give allCount 3
                // and wordCount, pdfCount and textCount 1 each.
                when {
                    FileTypeDetector.matches(fileName, FileTypeDetector.WORD_TYPES) -> wordCount++
                    FileTypeDetector.matches(fileName, FileTypeDetector.EXCEL_TYPES) -> excelCount++
                    FileTypeDetector.matches(fileName, FileTypeDetector.SPREADSHEET_TYPES) -> excelCount++
                    FileTypeDetector.matches(fileName, FileTypeDetector.POWERPOINT_TYPES) -> pptCount++
                    FileTypeDetector.matches(fileName, FileTypeDetector.OTHER_OFFICE_TYPES) -> otherOfficeCount++
                    FileTypeDetector.matches(fileName, FileTypeDetector.PDF_TYPES) -> pdfCount++
                    FileTypeDetector.matches(fileName, FileTypeDetector.EBOOK_TYPES) -> ebookCount++
                    FileTypeDetector.matches(fileName, FileTypeDetector.MORE_EBOOK_TYPES) -> ebookCount++
                    FileTypeDetector.matches(fileName, FileTypeDetector.EXTRA_EBOOK_TYPES) -> ebookCount++
                    FileTypeDetector.matches(fileName, FileTypeDetector.OTHER_EBOOK_TYPES) -> ebookCount++
                    FileTypeDetector.matches(fileName, FileTypeDetector.OTHER_TYPES) -> otherCount++
                    else -> textCount++
                }
            }
        }
    }

    @JvmOverloads
    fun search(context: Context?, query: String?, delayTimeMillis: Long = SEARCH_DEBOUNCE_MILLIS) {
        // The previous search is cancelled before checking inputs, so a null context or query just
        // stops the pending search.
        searchJob?.cancel()
        context?.applicationContext?.let { appContext ->
            query?.let {
                loadFailedData.value = false
                searchJob =
                    viewModelScope.launch(exceptionHandler) {
                        // This is the debounce. A call within 300 ms cancels this job during the
                        // delay, so only the last query of a burst runs. For example, calls at 0
                        // ms and 200 ms run one search at 500 ms.
                        delay(delayTimeMillis)
                        documents.value = doSearch(appContext, query)
                    }
            }
        }
    }

    fun refreshHomeDocuments(context: Context, refresh: Boolean): Boolean {
        // The policy decides from the current elapsed time and the refresh flag. On refusal,
        // nothing is cancelled or reset.
        if (!homeRefreshPolicy.tryStart(SystemClock.elapsedRealtime(), refresh)) return false

        val appContext = context.applicationContext
        // Replaces any pending search, since the refresh takes over the searchJob slot.
        searchJob?.cancel()
        loadFailedData.value = false

        searchJob =
            viewModelScope.launch(exceptionHandler) {
                refreshDocuments(appContext)
            }.also { job ->
                job.invokeOnCompletion { cause ->
                    if (cause is CancellationException) homeRefreshPolicy.failed()
                }
            }
        // True means a refresh was actually started.
        return true
    }

    // Documents of one type tab, read from the media store.
    private fun loadDocuments(context: Context, docType: DocType): ArrayList<DocItem> =
        LocalFileRepository(context).docItems(docType) ?: ArrayList()

    // Documents whose names contain every word of the query (all documents for an empty query).
    @Suppress("UNCHECKED_CAST")
    private suspend fun searchDocuments(context: Context, query: String): ArrayList<DocItem> =
        (suspendCoroutineUninterceptedOrReturn<Any?> { LocalFileRepository(context).searchItems(query, it) }
            as ArrayList<DocItem>?) ?: ArrayList()

    // Reloads the home tab's list of all documents under the refresh policy.
    private suspend fun refreshDocuments(context: Context) {
        documents.value = doSearch(context, "")
        homeRefreshPolicy.succeeded(SystemClock.elapsedRealtime())
    }
}

/**
 * When the home list may rescan storage: one scan at a time, and a finished scan stays fresh for a
 * minute unless a refresh is forced or the list was invalidated (a file was deleted or renamed).
 */
class DocumentListRefreshPolicy {
    var isLoading = false
        private set
    private var valid = false
    private var loadedAt = 0L

    fun tryStart(nowMillis: Long, refresh: Boolean): Boolean {
        if (isLoading) return false
        if (!refresh && valid && nowMillis - loadedAt < FRESH_MILLIS) return false
        isLoading = true
        return true
    }

    fun succeeded(nowMillis: Long) {
        isLoading = false
        valid = true
        loadedAt = nowMillis
    }

    fun failed() {
        isLoading = false
        valid = false
    }

    fun invalidate() {
        valid = false
    }

    companion object {
        const val FRESH_MILLIS = 60_000L
    }
}
