/*
 * Runs a document search screen. Text typed into the search view goes to DocViewModel.search, and
 * the view model's observed result list refills docItems. refreshAdapter then filters docItems by
 * the checked category toggle (matching file extensions), sorts a copy by sortOrder and submits it
 * to SearchItemAdapter. File events from FileEventDispatcher patch docItems in place without a new
 * search; the listener is registered in onStart and removed in onDestroy. When TabletSearchLayout
 * is expanded, a tapped result opens in TabletDocumentPreviewController beside the list, and
 * multi-select in FileSelectionController turns that preview off. The saved-state Bundle keeps the
 * query, sort order and checked category, and onStop and onResume decide whether coming back runs
 * a full re-search or only refreshes one thumbnail.
 */
package net.telrario.officereader.ui.activities

import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.speech.RecognizerIntent
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.annotation.StringRes
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.button.MaterialButton
import java.io.File
import net.telrario.officereader.R
import net.telrario.officereader.databinding.ActivitySearchBinding
import net.telrario.officereader.events.FileEventDispatcher
import net.telrario.officereader.model.AbsItem
import net.telrario.officereader.model.DocItem
import net.telrario.officereader.model.DocItemSort
import net.telrario.officereader.ui.FileSearchSortState
import net.telrario.officereader.ui.fragments.SortOptionsDialogFragment
import net.telrario.officereader.ui.SearchCategoryLabel
import net.telrario.officereader.ui.SearchCategorySelectionAnimator
import net.telrario.officereader.ui.activities.search.SearchResultsLayout
import net.telrario.officereader.ui.activities.search.SimpleSearchViewExtListenerImpl
import net.telrario.officereader.ui.activities.search.TabletSearchLayout
import net.telrario.officereader.ui.adapters.SearchItemAdapter
import net.telrario.officereader.ui.adapters.details.ItemDetails
import net.telrario.officereader.ui.listeners.OnUpdateCallback
import net.telrario.officereader.ui.selection.FileSelectionController
import net.telrario.officereader.ui.tablet.DocumentPreviewHost
import net.telrario.officereader.ui.tablet.TabletDocumentPreviewController
import net.telrario.officereader.ui.tablet.TabletPreviewSelection
import net.telrario.officereader.utils.RecyclerViewUtils
import net.telrario.officereader.viewmodel.DocViewModel
import unnamed.ActivityChecks
import unnamed.CollectionUtils2
import unnamed.ErrorLogger
import unnamed.FileExtensions
import unnamed.SearchQueryListener

/**
 * Also serves as the adapter's OnUpdateCallback and as the DocumentPreviewHost that adapter rows
 * ask about the current preview.
 */
class SearchActivity : BaseActivity(), OnUpdateCallback, DocumentPreviewHost {

    /**
     * Passed unchanged to DocItemSort.sort and SortOptionsDialogFragment; restored from the "sort"
     * key and replaced by the dialog's result.
     */
    var sortOrder: Int = 2
    /**
     * Null only until onCreate runs; later reads fall back with ?: "" or orEmpty(), because
     * onRestoreInstanceState can write null back.
     */
    private var query: String? = null
    private var adapter: SearchItemAdapter? = null
    private var resultsLayout: SearchResultsLayout? = null
    private var tabletLayout: TabletSearchLayout? = null
    private var previewController: TabletDocumentPreviewController? = null
    private lateinit var categoryButtons: List<MaterialButton>
    private lateinit var categorySelectionAnimator: SearchCategorySelectionAnimator
    /**
     * Full, unfiltered result of the last search. This same instance goes to the adapter
     * constructor and is only mutated in place, never reassigned; refreshAdapter builds a
     * filtered, sorted copy from it.
     */
    private lateinit var docItems: ArrayList<DocItem>

    private lateinit var viewBinding: ActivitySearchBinding
    private lateinit var viewModel: DocViewModel
    private var selectionController: FileSelectionController? = null
    /**
     * onStart runs every time the screen becomes visible again, so this flag keeps the listener
     * from being added twice.
     */
    private var listenerRegistered: Boolean = false
    /**
     * Set in onStop and consumed in onResume; cleared early when a thumbnail change was already
     * applied while in the background.
     */
    private var reloadOnResume: Boolean = false
    /**
     * Follows file events: cleared when that file is deleted, moved to the new path when it is
     * renamed. When it is non-null at onResume, a single thumbnail refresh replaces the full
     * reload.
     */
    private var pendingThumbnailPath: String? = null

    /**
     * Keeps docItems in step with file changes made elsewhere. Every handler except reading
     * progress returns at once while docItems is uninitialized or empty, so events during or
     * before the first load are ignored.
     */
    private val fileEventListener = object : FileEventDispatcher.Listener {
        override fun onThumbnailReady(data: String) {
            if (!::docItems.isInitialized || docItems.isEmpty()) return
            // A true result means the row now shows the new thumbnail, so the reload planned for
            // the next resume is no longer needed.
            if (adapter?.refreshThumbnail(data) == true) {
                reloadOnResume = false
            }
        }

        override fun onFileDeleted(data: String) {
            if (!::docItems.isInitialized || docItems.isEmpty()) return
            if (data == pendingThumbnailPath) {
                pendingThumbnailPath = null
            }
            // Matches by path and removes only the first match; an unknown path changes nothing.
            val item = docItems.firstOrNull { data == it.data } ?: return
            docItems.remove(item)
            // Counts are refreshed before the list because a category that drops to zero may
            // switch the selection back to All.
            updateCategoryCounts()
            refreshAdapter(docItems)
        }

        override fun onFileRenamed(oldData: String, newData: String) {
            if (!::docItems.isInitialized || docItems.isEmpty()) return
            if (oldData == pendingThumbnailPath) {
                pendingThumbnailPath = newData
            }
            // Updates the first item whose path matches. Every name field gets the bare file name,
            // e.g. newData "/docs/q3.xlsx" gives "q3.xlsx". A rename can change the extension and
            // so the category, which is why counts are rebuilt afterwards.
            for (model in docItems) {
                if (oldData != model.data) continue

                val file = File(newData)
                model.fileName = file.name
                model.title = file.name
                model.displayName = file.name
                model.data = newData
                break
            }
            updateCategoryCounts()
            refreshAdapter(docItems)
        }

        override fun onReadingProgressChanged(data: String, readerType: String) {
            // Refreshes only the reading row for that path in the adapter's current items;
            // readerType is not used here.
            adapter?.let { ItemDetails.refreshReadingRow(it, it.items, data) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // State is restored before any layout is built, because selectCategory and the adapter
        // read these fields.
        sortOrder = savedInstanceState?.getInt("sort", sortOrder) ?: sortOrder
        query = savedInstanceState?.getString(SearchManager.QUERY) ?: ""
        // A missing key falls back to the All toggle.
        checkedCategoryId = savedInstanceState?.getInt(SEARCH_CHECK_ID, R.id.toggle_all) ?: R.id.toggle_all

        val binding = ActivitySearchBinding.inflate(layoutInflater).also { this.viewBinding = it }
        setContentView(binding.root)
        val appBinding = viewBinding

        // Receives two callbacks: one reports whether a multi-select is active, the other
        // re-applies preview mode whenever the layout's expanded state changes.
        tabletLayout = TabletSearchLayout(
            appBinding,
            { selectionController?.isSelecting == true },
            { updatePreviewMode() },
        ).also(TabletSearchLayout::install)
        // Gets savedInstanceState so it can bring back the document that was open in the preview.
        previewController = TabletDocumentPreviewController(
            this,
            tabletLayout!!.previewContainer,
            savedInstanceState,
        )
        selectionController = FileSelectionController.install(
            this,
            viewBinding.root,
            tabletLayout!!.selectionContent,
            viewBinding.appbar.root,
        )
        // The tablet selection panel is tied to the expanded state and can close the whole screen
        // through finish.
        selectionController?.setTabletPanelHost(
            tabletLayout!!.selectionPanelContainer,
            { tabletLayout?.isExpanded == true },
            this::finish,
        )
        // A running selection consumes Back first. Otherwise this callback turns itself off,
        // re-dispatches so the next handler or the default finish runs, and turns itself back on
        // in finally so the next Back press is intercepted again.
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (selectionController?.handleBackPressed() == true) return

                    isEnabled = false
                    try {
                        onBackPressedDispatcher.onBackPressed()
                    } finally {
                        isEnabled = true
                    }
                }
            },
        )

        // The refresh layout serves only as a loading spinner; setRefreshing enables it just while
        // a search runs, so it cannot be pulled by hand.
        viewBinding.refreshLayout.isEnabled = false
        viewBinding.appbar.run {
            // The order here is the order SearchCategorySelectionAnimator receives; each button's
            // view id doubles as the category key in checkedCategoryId and refreshAdapter.
            categoryButtons = listOf(
                toggleAll,
                toggleWord,
                toggleExcel,
                togglePowerpoint,
                toggleOtherOfficeFiles,
                togglePdf,
                toggleEbook,
                toggleText,
                toggleOther,
            )
        }
        categorySelectionAnimator = SearchCategorySelectionAnimator(categoryButtons)
        categoryButtons.forEach { button ->
            button.setOnClickListener {
                selectCategory(it.id, animated = true)
            }
        }
        // Non-animated, so the list is not refreshed here; docItems and the adapter do not exist
        // yet at this point.
        selectCategory(checkedCategoryId, animated = false)

        viewModel = ViewModelProvider(this)[DocViewModel::class.java]
        docItems = ArrayList()

        // Thumbnails start off unless the activity is already resumed, which is normally not the
        // case in onCreate; onResume turns them on.
        adapter = SearchItemAdapter(
            this,
            docItems,
            query,
            this,
            { viewBinding.recyclerview },
            true,
        ).also { it.setThumbnailsActive(lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) }
        RecyclerViewUtils.init(this, viewBinding.recyclerview, adapter, 1)
        // resultsLayout needs the adapter, so it is built after it; onResume,
        // onConfigurationChanged and updatePreviewMode later refresh it.
        resultsLayout = SearchResultsLayout(this, viewBinding.recyclerview, adapter!!)
            .also { it.install() }
        // Runs again now that the adapter exists, because the earlier call from TabletSearchLayout
        // could not reach it.
        updatePreviewMode()

        // The key must match the one SortOptionsDialogFragment answers under (showSortBy).
        supportFragmentManager.setFragmentResultListener(
            "sort_options_result",
            this,
        ) { _, result ->
            if (isFinishing || isDestroyed) return@setFragmentResultListener

            // The current order is kept if the result has no option; the list is then re-sorted
            // with the existing items, without a new search.
            sortOrder =
                result.getInt(
                    SortOptionsDialogFragment.RESULT_OPTION,
                    sortOrder,
                )
            refreshAdapter(docItems)
        }
        // clear plus addAll keep the same list instance that was handed to the adapter, and the
        // counts are rebuilt before the filtered list is submitted.
        viewModel.docItems().observe(this) { items ->
            setRefreshing(false)
            docItems.clear()
            docItems.addAll(items as Collection<DocItem>)
            updateCategoryCounts()
            refreshAdapter(docItems)
        }
        // Only an explicit true acts. The adapter is emptied before docItems is cleared, and the
        // counts drop to zero, which hides every category button except All.
        viewModel
            .loadFailed()
            .observe(
                this,
            ) { failed ->
                if (failed != true) return@observe
                setRefreshing(false)
                adapter?.submitItems(emptyList(), query ?: "")
                setEmptyViewVisible(true)
                docItems.clear()
                updateCategoryCounts()
            }

        FileSearchSortState.bind(viewBinding.appbar.searchviewext, sortOrder)

        // The up arrow is looked up by id inside the search view; if it is absent the call chain
        // stops at ?. and nothing is wired.
        viewBinding
            .appbar
            .searchviewext
            .findViewById<View>(net.telrario.officereader.R.id.imageView_up)
            ?.setOnClickListener { onBackPressedDispatcher.onBackPressed() }

        viewBinding
            .appbar
            .searchviewext
            .sortButton
            .setOnClickListener { showSortBy() }

        viewBinding.appbar.searchviewext.setOnSearchViewListener(SimpleSearchViewExtListenerImpl(this))
        // The text listener is attached only after setQuery, so putting back the restored text
        // does not pass through onQueryTextChange and start a second search.
        viewBinding.appbar.searchviewext.open(false)
        viewBinding.appbar.searchviewext.setQuery(query ?: "", false)
        viewBinding.appbar.searchviewext.setOnQueryTextListener(SimpleSearchViewExtTextListener())
        // Start the first search when nothing has been loaded yet
        if (viewModel.docItems().value == null) {
            query = savedInstanceState?.getString(SearchManager.QUERY) ?: ""
            // The !! cannot fail because the line above falls back to "". An empty query searches
            // with "", which lists all documents just as loadAllDocuments does.
            if (query!!.isEmpty()) {
                query = ""
                setRefreshing(true)

                viewModel.search(mContext, "", 0L)
            } else {
                setRefreshing(true)
                viewModel.search(mContext, query, 0L)
            }
        }
    }

    companion object {
        /**
         * @param context the context used to build the intent
         * @return the Intent for starting the activity
         */
        @JvmStatic
        fun newIntent(context: Context?): Intent {
            // With FLAG_ACTIVITY_CLEAR_TOP, an instance already in the task is reused and the
            // activities above it are closed instead of stacking a second search screen.
            return Intent(context, SearchActivity::class.java)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }

        /**
         * Bundle key for checkedCategoryId.
         */
        const val SEARCH_CHECK_ID: String = "search_check_id"
    }

    /**
     * View id of the checked category toggle; R.id.toggle_all means no filtering. Its initializer
     * runs at construction, before onCreate reads it.
     */
    private var checkedCategoryId: Int = R.id.toggle_all

    /**
     * Reached only for configuration changes the activity handles itself. The expanded state may
     * change, so preview mode and the category labels are re-evaluated.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        tabletLayout?.updateLayout()
        updatePreviewMode()
        resultsLayout?.refresh()
    }

    /**
     * Unknown ids fall back to All, e.g. a saved id that matches none of the buttons. Re-selecting
     * the already checked button returns early. Only a real change of category clears the file
     * selection. The animation plays only when asked and the screen is resumed. The list is
     * refreshed only for animated calls, i.e. user taps and the automatic fallback to All; the
     * non-animated calls come from onCreate and onRestoreInstanceState.
     */
    fun selectCategory(
        categoryId: Int,
        animated: Boolean,
    ) {
        val resolvedCategoryId =
            categoryButtons
                .firstOrNull { button -> button.id == categoryId }
                ?.id
                ?: R.id.toggle_all
        if (checkedCategoryId == resolvedCategoryId && categoryButtons.any { button ->
                button.id == resolvedCategoryId && button.isChecked
            }
        ) {
            return
        }

        if (checkedCategoryId != resolvedCategoryId) {
            selectionController?.clear()
        }
        checkedCategoryId = resolvedCategoryId
        categorySelectionAnimator.select(
            resolvedCategoryId,
            animated && lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED),
        )
        if (animated) {
            if (::docItems.isInitialized) {
                refreshAdapter(docItems)
            }
        }
    }

    /**
     * Same as an empty query: shows the spinner and searches with "" to list every document.
     */
    private fun loadAllDocuments() {
        query = ""
        setRefreshing(true)
        viewModel.search(mContext, "", 0L)
    }

    /**
     * Rows ask for this path to mark the previewed item; it is null whenever the layout is
     * collapsed or a selection is running, so nothing is marked then.
     */
    override fun getDocumentPreviewPath(): String? =
        if (tabletLayout?.isExpanded == true &&
                selectionController?.isSelecting != true
        ) {
            previewController?.selectedPath
        } else {
            null
        }

    /**
     * Returns false without touching the preview when the layout is collapsed, a selection is
     * running, or the path is null or empty. The keyboard is hidden only when the preview really
     * took the document.
     */
    override fun showDocumentPreview(
        path: String?,
        title: String?,
    ): Boolean {
        val handled =
            if (tabletLayout?.isExpanded != true || selectionController?.isSelecting == true || path.isNullOrEmpty()) {
                false
            } else {
                previewController?.showDocument(path, title) == true
            }
        if (handled) ActivityChecks.hideKeyboard(this)
        return handled
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        val searchViewExt = viewBinding.appbar.searchviewext
        // Result of the voice search started by the search view
        if (requestCode == 735 && resultCode == RESULT_OK) {
            // Only the first, top-ranked recognition result is used; a missing or empty list
            // leaves the query unchanged.
            val results = data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
            if (results.isNullOrEmpty()) return

            val spokenText = results[0]
            if (!TextUtils.isEmpty(spokenText)) {
                // Passing true sets the text and submits it, so onQueryTextChange starts the
                // search as if it had been typed.
                searchViewExt.setQuery(spokenText, true)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Home follows the same order as Back: an active selection is closed first, and
                // only otherwise the screen finishes.
                if (selectionController?.handleBackPressed() == true) return true

                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onStart() {
        super.onStart()
        if (!listenerRegistered) {
            FileEventDispatcher.getInstance().addListener(fileEventListener)
            listenerRegistered = true
        }
    }

    /**
     * Thumbnails are re-enabled before either branch. A pending thumbnail path takes priority: it
     * is cleared, the reload flag is dropped, one row is refreshed, and the method returns before
     * the full re-search.
     */
    override fun onResume() {
        super.onResume()
        tabletLayout?.updateLayout()
        previewController?.onResume()
        resultsLayout?.refresh()
        adapter?.setThumbnailsActive(true)
        pendingThumbnailPath?.let { path ->
            pendingThumbnailPath = null
            reloadOnResume = false
            adapter?.refreshThumbnail(path)
            return
        }
        if (reloadOnResume) {
            reloadOnResume = false
            setRefreshing(true)
            // Re-runs the last query so that changes made while the screen was hidden show up; a
            // null query becomes "", which lists everything.
            viewModel.search(mContext, query.orEmpty())
        }
    }

    /**
     * The selection animation is finished before pausing so none keeps running in the background;
     * thumbnails stop loading until onResume.
     */
    override fun onPause() {
        previewController?.onPause()
        if (::categorySelectionAnimator.isInitialized) {
            // The animator may be uninitialized if onCreate did not get this far.
            categorySelectionAnimator.finish()
        }
        adapter?.setThumbnailsActive(false)
        super.onPause()
    }

    override fun onStop() {
        // Reload on return unless only a thumbnail refresh is pending
        reloadOnResume = pendingThumbnailPath == null
        super.onStop()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The query may be null here; putString stores the null as is.
        outState.putString(SearchManager.QUERY, query)
        outState.putInt("sort", sortOrder)
        outState.putInt(SEARCH_CHECK_ID, checkedCategoryId)

        previewController?.saveState(outState)
        super.onSaveInstanceState(outState)
    }

    /**
     * Runs after onStart. The category is re-applied without animation and without refreshing the
     * list, because the list comes from the ViewModel observer.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        query = savedInstanceState.getString(SearchManager.QUERY)
        checkedCategoryId =
            savedInstanceState.getInt(SEARCH_CHECK_ID, R.id.toggle_all)
        selectCategory(checkedCategoryId, animated = false)
    }

    /**
     * Teardown runs before super. The RecyclerView drops its adapter, and the event listener is
     * removed only if it was added, which keeps removal paired with onStart.
     */
    override fun onDestroy() {
        if (::categorySelectionAnimator.isInitialized) {
            categorySelectionAnimator.dispose()
        }
        resultsLayout?.dispose()
        previewController?.close()
        tabletLayout?.close()
        viewBinding.recyclerview.adapter = null
        if (listenerRegistered) {
            FileEventDispatcher.getInstance().removeListener(fileEventListener)
            listenerRegistered = false
        }
        super.onDestroy()
    }

    /**
     * Called back by the adapter. Removal matches the item with remove(), while an update matches
     * the item by id and copies its name fields and path into the instance held in docItems. Both
     * cases end with a recount and a refilter.
     */
    override fun onUpdate(
        actionType: Int,
        item: AbsItem,
    ) {
        if (item is DocItem) {
            // The item was removed
            if (actionType == 2) {
                docItems.remove(item)
                viewModel.refreshItemsCountByDocumentType()
            }
            if (actionType == 1) {
                // Get the instance of the DocItems and update it
                for (model in docItems) {
                    if (model.id == item.id) {
                        model.fileName = item.fileName
                        model.title = item.title
                        model.displayName = item.displayName
                        model.data = item.data

                        break
                    }
                }
            }

            updateCategoryCounts()
            refreshAdapter(docItems)
            if (CollectionUtils2.isEmpty(docItems)) {
                setEmptyViewVisible(true)
            }
        }
    }

    /**
     * Recomputes the counts on the view model and then redraws the toggles from them;
     * updateCategoryButtons reads the counts right after this call.
     */
    fun updateCategoryCounts() {
        viewModel.refreshItemsCountByDocumentType()
        updateCategoryButtons()
    }

    /**
     * Showing the empty view also hides the category row, while hiding it leaves the row
     * untouched; refreshAdapter makes the row visible again. Failures, e.g. viewBinding not yet
     * set, are logged rather than thrown.
     */
    fun setEmptyViewVisible(visible: Boolean) {
        try {
            if (visible) {
                viewBinding.appbar.toggleContainer.visibility = View.GONE

                viewBinding.emptyView.visibility = View.VISIBLE
            } else {
                viewBinding.emptyView.visibility = View.GONE
            }
        } catch (e: Exception) {
            ErrorLogger.log(e)
        }
    }

    override fun shouldApplyImeInsetsToContent(): Boolean {
        return true
    }

    /**
     * The layout is enabled only while refreshing, so it works as a pure progress indicator.
     * Errors are logged the same way as in setEmptyViewVisible.
     */
    fun setRefreshing(doRefresh: Boolean) {
        try {
            if (doRefresh) {
                viewBinding.refreshLayout.isEnabled = true
                viewBinding.refreshLayout.isRefreshing = true
            } else {
                viewBinding.refreshLayout.isRefreshing = false
                viewBinding.refreshLayout.isEnabled = false
            }
        } catch (e: Exception) {
            ErrorLogger.log(e)
        }
    }

    /**
     * Opens the dialog with the current order; the choice comes back through the
     * "sort_options_result" listener registered in onCreate.
     */
    fun showSortBy() {
        if (isFinishing || isDestroyed) return

        SortOptionsDialogFragment
            .newInstance(
                sortOrder,
                "search",
            ).show(supportFragmentManager, SortOptionsDialogFragment.TAG)
    }

    /**
     * All is always shown. Each other category is hidden when its count is 0, and if it was the
     * checked one, selection falls back to All with animation, which also refreshes the list.
     * Otherwise the category is shown with its labelled count. For example, with PDF checked and
     * the last PDF deleted, pdfCount becomes 0, PDF is hidden and the list switches to All.
     * current is read once at the start, so only the originally checked category can trigger the
     * fallback.
     */
    private fun updateCategoryButtons() {
        val current = checkedCategoryId

        viewBinding.appbar.toggleAll.text =
            buildCategoryLabel(R.string.lbl_all, viewModel.allCount)

        if (viewModel.wordCount == 0) {
            viewBinding.appbar.toggleWord.visibility = View.GONE
            if (current == viewBinding.appbar.toggleWord.id) {
                selectCategory(viewBinding.appbar.toggleAll.id, animated = true)
            }
        } else {
            viewBinding.appbar.toggleWord.visibility = View.VISIBLE

            viewBinding.appbar.toggleWord.text =
                buildCategoryLabel(R.string.lbl_word, viewModel.wordCount)
        }
        if (viewModel.excelCount == 0) {
            viewBinding.appbar.toggleExcel.visibility = View.GONE
            if (current == viewBinding.appbar.toggleExcel.id) {
                selectCategory(viewBinding.appbar.toggleAll.id, animated = true)
            }
        } else {
            viewBinding.appbar.toggleExcel.visibility = View.VISIBLE

            viewBinding.appbar.toggleExcel.text =
                buildCategoryLabel(R.string.lbl_excel, viewModel.excelCount)
        }
        if (viewModel.pptCount == 0) {
            viewBinding.appbar.togglePowerpoint.visibility = View.GONE
            if (current == viewBinding.appbar.togglePowerpoint.id) {
                selectCategory(viewBinding.appbar.toggleAll.id, animated = true)
            }
        } else {
            viewBinding.appbar.togglePowerpoint.visibility = View.VISIBLE

            viewBinding.appbar.togglePowerpoint.text =
                buildCategoryLabel(R.string.lbl_powerpoint, viewModel.pptCount)
        }
        if (viewModel.otherOfficeCount == 0) {
            viewBinding.appbar.toggleOtherOfficeFiles.visibility = View.GONE
            if (current == viewBinding.appbar.toggleOtherOfficeFiles.id) {
                selectCategory(viewBinding.appbar.toggleAll.id, animated = true)
            }
        } else {
            viewBinding.appbar.toggleOtherOfficeFiles.visibility = View.VISIBLE

            viewBinding.appbar.toggleOtherOfficeFiles.text =
                buildCategoryLabel(R.string.lbl_other_office_files, viewModel.otherOfficeCount)
        }
        if (viewModel.pdfCount == 0) {
            viewBinding.appbar.togglePdf.visibility = View.GONE
            if (current == viewBinding.appbar.togglePdf.id) {
                selectCategory(viewBinding.appbar.toggleAll.id, animated = true)
            }
        } else {
            viewBinding.appbar.togglePdf.visibility = View.VISIBLE

            viewBinding.appbar.togglePdf.text =
                buildCategoryLabel(R.string.lbl_pdf, viewModel.pdfCount)
        }
        if (viewModel.ebookCount == 0) {
            viewBinding.appbar.toggleEbook.visibility = View.GONE
            if (current == viewBinding.appbar.toggleEbook.id) {
                selectCategory(viewBinding.appbar.toggleAll.id, animated = true)
            }
        } else {
            viewBinding.appbar.toggleEbook.visibility = View.VISIBLE

            viewBinding.appbar.toggleEbook.text =
                buildCategoryLabel(R.string.lbl_ebook, viewModel.ebookCount)
        }
        if (viewModel.textCount == 0) {
            viewBinding.appbar.toggleText.visibility = View.GONE
            if (current == viewBinding.appbar.toggleText.id) {
                selectCategory(viewBinding.appbar.toggleAll.id, animated = true)
            }
        } else {
            viewBinding.appbar.toggleText.visibility = View.VISIBLE

            viewBinding.appbar.toggleText.text =
                buildCategoryLabel(R.string.lbl_text, viewModel.textCount)
        }
        if (viewModel.otherCount == 0) {
            viewBinding.appbar.toggleOther.visibility = View.GONE
            if (current == viewBinding.appbar.toggleOther.id) {
                selectCategory(viewBinding.appbar.toggleAll.id, animated = true)
            }
        } else {
            viewBinding.appbar.toggleOther.visibility = View.VISIBLE

            viewBinding.appbar.toggleOther.text =
                buildCategoryLabel(R.string.lbl_other, viewModel.otherCount)
        }
    }

    /**
     * When expanded, the count goes inline with the label; otherwise the label uses the standard
     * format.
     */
    fun buildCategoryLabel(
        @StringRes labelRes: Int,
        count: Int,
    ): CharSequence =
        if (tabletLayout?.isExpanded == true) {
            SearchCategoryLabel.formatInline(this, labelRes, count)
        } else {
            SearchCategoryLabel.format(this, labelRes, count)
        }

    /**
     * TabletSearchLayout calls this before the buttons, view model and adapter exist, hence the
     * isInitialized checks and the null-safe calls. In preview mode a tapped row goes to
     * showDocumentPreview, labels shrink to one line, and labels are rebuilt in the matching
     * format once results have been loaded.
     */
    private fun updatePreviewMode() {
        val inPreviewMode = tabletLayout?.isExpanded == true
        adapter?.setPreviewMode(
            inPreviewMode,
            { item -> showDocumentPreview(item.data, item.getDisplayName()) },
        )
        if (::categoryButtons.isInitialized) {
            categoryButtons.forEach { button ->
                button.maxLines = if (inPreviewMode) 1 else 2
            }
            if (::viewModel.isInitialized && viewModel.docItems().value != null) {
                updateCategoryButtons()
            }
        }
        if (::viewBinding.isInitialized) {
            // Re-marks the previewed row, which after a collapse or a started selection means
            // marking none.
            TabletPreviewSelection.refresh(
                viewBinding.recyclerview,
                getDocumentPreviewPath(),
            )
        }
        resultsLayout?.refresh()
    }

    /**
     * The items argument only decides between the empty and the non-empty branch; filtering reads
     * the docItems field, which every caller here passes. An empty list also closes the preview.
     */
    fun refreshAdapter(items: ArrayList<DocItem>) {
        if (CollectionUtils2.isEmpty(items)) {
            previewController?.clear()
            setEmptyViewVisible(true)

            adapter?.submitItems(emptyList(), query ?: "")
        } else {
            setEmptyViewVisible(false)
            viewBinding.appbar.toggleContainer.visibility = View.VISIBLE

            val newItems = ArrayList<DocItem>()
            // All copies every item. Each other toggle keeps items whose file name has an
            // extension in its lists. Files that match no list appear only under All.
            if (checkedCategoryId == R.id.toggle_all) {
                newItems.addAll(docItems)
            } else {
                if (!docItems.isEmpty()) {
                    when (checkedCategoryId) {
                        R.id.toggle_word -> {
                            for (item in docItems) {
                                if (FileExtensions.hasExtensionIn(item.fileName, FileExtensions.msWordFormats)) {
                                    newItems.add(item)
                                }
                            }
                        }

                        // Spreadsheets share this category with delimited formats.
                        R.id.toggle_excel -> {
                            for (item in docItems) {
                                if (FileExtensions.hasExtensionIn(item.fileName, FileExtensions.spreadsheetFormats) ||
                                    FileExtensions.hasExtensionIn(item.fileName, FileExtensions.delimitedFormats) ) {
                                    newItems.add(item)
                                }
                            }
                        }

                        R.id.toggle_powerpoint -> {
                            for (item in docItems) {
                                if (FileExtensions.hasExtensionIn(item.fileName, FileExtensions.presentationFormats)) {
                                    newItems.add(item)
                                }
                            }
                        }

                        R.id.toggle_other_office_files -> {
                            for (item in docItems) {
                                if (FileExtensions.hasExtensionIn(item.fileName, FileExtensions.openFormats)) {
                                    newItems.add(item)
                                }
                            }
                        }

                        R.id.toggle_pdf -> {
                            for (item in docItems) {
                                if (FileExtensions.hasExtensionIn(item.fileName, FileExtensions.pdfFormats)) {
                                    newItems.add(item)
                                }
                            }
                        }

                        // Ebook covers four list groups: epub, ebook, fb2 and djvu.
                        R.id.toggle_ebook -> {
                            for (item in docItems) {
                                if (FileExtensions.hasExtensionIn(item.fileName, FileExtensions.epubFormats) ||
                                    FileExtensions.hasExtensionIn(item.fileName, FileExtensions.ebookFormats) ||
                                    FileExtensions.hasExtensionIn(item.fileName, FileExtensions.fb2Formats) ||
                                    FileExtensions.hasExtensionIn(item.fileName, FileExtensions.djvuFormats) ) {
                                    newItems.add(item)
                                }
                            }
                        }

                        // Text is the broadest category; besides plain text it takes markup,
                        // notebooks, code, web archives and mail formats.
                        R.id.toggle_text -> {
                            for (item in docItems) {
                                val fileName = item.fileName
                                if (FileExtensions.hasExtensionIn(fileName, FileExtensions.textFormats) || FileExtensions.hasExtensionIn(fileName, FileExtensions.htmlFormats) || FileExtensions.hasExtensionIn(fileName, FileExtensions.markdownFormats) ||
                                    FileExtensions.hasExtensionIn(fileName, FileExtensions.rtfFormats) || FileExtensions.hasExtensionIn(fileName, FileExtensions.jupyterFormats) ||
                                    FileExtensions.hasExtensionIn(fileName, FileExtensions.pgnFormats) || FileExtensions.hasExtensionIn(fileName, FileExtensions.mathmlFormats) ||
                                    FileExtensions.hasExtensionIn(fileName, FileExtensions.codeFormats) || FileExtensions.hasExtensionIn(fileName, FileExtensions.mhtFormats) ||
                                    FileExtensions.hasExtensionIn(fileName, FileExtensions.emailFormats) || FileExtensions.hasExtensionIn(fileName, FileExtensions.outlookFormats)
                                ) {
                                    newItems.add(item)
                                }
                            }
                        }

                        // Other currently holds only comic formats.
                        R.id.toggle_other -> {
                            for (item in docItems) {
                                if (FileExtensions.hasExtensionIn(item.fileName, FileExtensions.comicFormats)) {
                                    newItems.add(item)
                                }
                            }
                        }

                        else -> {
                            newItems.addAll(docItems)
                        }
                    }
                }
            }

            // Sorting happens on this copy, so docItems keeps the order in which it was loaded.
            val displayedItems = ArrayList<DocItem>(newItems)
            val selectedPath = previewController?.selectedPath
            // The preview closes when its file is no longer in view, e.g. a PDF open in the
            // preview while the user switches to Word.
            if (selectedPath != null && displayedItems.none { item -> item.data == selectedPath }) {
                previewController?.clear()
            }
            // A category with no matches still goes through sorting and submit, so the adapter
            // ends up empty and the empty view is shown.
            if (CollectionUtils2.isEmpty(displayedItems)) {
                setEmptyViewVisible(true)
            }
            DocItemSort.sort(displayedItems, sortOrder)

            adapter?.submitItems(displayedItems, query ?: "")
        }
    }

    /**
     * Search runs on every change of the text; submit only hides the keyboard, and submitting
     * empty text is not consumed.
     */
    inner class SimpleSearchViewExtTextListener : SearchQueryListener {
        override fun onQueryTextSubmit(query: String?): Boolean {
            if (CollectionUtils2.isEmptyText(query)) {
                return false
            }
            ActivityChecks.hideKeyboard(this@SearchActivity)
            return true
        }

        override fun onQueryTextChange(newText: String?): Boolean {
            // Identical text is ignored, so setting the same query again does not clear the
            // selection or search twice.
            if (query.orEmpty() == newText) {
                return true
            }
            // Any real change clears the multi-select before the results are replaced. Empty text
            // lists all documents; any other text searches for it.
            selectionController?.clear()
            query = newText
            if (CollectionUtils2.isEmptyText(newText)) {
                loadAllDocuments()
            } else {
                setRefreshing(true)
                viewModel.search(mContext, query)
            }

            return true
        }

        /**
         * Consumes the clear action without doing anything here.
         */
        override fun onQueryTextCleared(): Boolean {
            return true
        }
    }
}
