/*
 * Handles taps and long presses on a search result row. The selection delegate first gets a chance
 * to consume the event, and only then is the document opened or its action sheet shown. The
 * context, listeners, update callback and fragment manager all come from the SearchItemAdapter the
 * listener was built with.
 */
package net.telrario.officereader.ui.adapters;

import android.view.View;

import net.telrario.officereader.R;
import net.telrario.officereader.executors.OpenFileExecutor;
import net.telrario.officereader.model.DocItem;
import net.telrario.officereader.model.DocType;
import net.telrario.officereader.ui.FileActionMenus;
import net.telrario.officereader.ui.adapters.actions.DocItemBottomSheetListenerImpl;
import net.telrario.officereader.ui.selection.FileSelectionDelegate;
import net.telrario.officereader.ui.selection.SelectedFile;

import unnamed.ActionMenuDialog;
import unnamed.StringUtils2;

public final class SearchItemClickListener implements View.OnClickListener, View.OnLongClickListener {
    public final SearchItemAdapter searchAdapter;
    public final DocType docType;
    public final DocItem docItem;

    public SearchItemClickListener(SearchItemAdapter searchAdapter, DocType docType, DocItem docItem) {
        this.searchAdapter = searchAdapter;
        this.docType = docType;
        this.docItem = docItem;
    }

    @Override
    public final void onClick(final View view) {
        FileSelectionDelegate selectionDelegate = searchAdapter.selectionDelegate;
        // A true result means selection mode took the click, so the file is neither reported nor
        // opened.
        if (selectionDelegate.onClick(SelectedFile.from(docItem))) {
            return;
        }
        SearchItemAdapter.OnFileOpenListener fileOpenListener = searchAdapter.fileOpenListener;
        if (fileOpenListener != null) {
            // The listener is only notified; the file is opened below whether or not a listener is
            // set.
            fileOpenListener.onFileOpen(docItem.data);
        }
        OpenFileExecutor.newInstance(searchAdapter.context, docItem.data).execute();
    }

    @Override
    public final boolean onLongClick(final View view) {
        if (searchAdapter.selectionDelegate.onLongClick(SelectedFile.from(docItem))) {
            return true;
        }
        // When the menu is skipped, the method returns false and leaves the long press unconsumed.
        if (!StringUtils2.skipsActionMenu(docType, docItem)) {
            // Falls back to the title when the file name is empty.
            String fileTitle = StringUtils2.isEmpty(docItem.fileName) ? docItem.title : docItem.fileName;
            ActionMenuDialog dialog = FileActionMenus.builder(searchAdapter.context, R.menu.menu_docs_actions, fileTitle, docItem.getSize());

            DocItemBottomSheetListenerImpl sheetListener = new DocItemBottomSheetListenerImpl(searchAdapter.context, docItem, searchAdapter.updateCallback);
            dialog.listener = sheetListener;
            dialog.show(searchAdapter.fragmentManager, "search_item_adapter_dialog");
            return true;
        }
        return false;
    }
}
