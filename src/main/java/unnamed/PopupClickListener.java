/* A list row's menu button: shows the row's action menu (a long press starts the selection instead). */
package unnamed;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import net.telrario.officereader.R;
import net.telrario.officereader.model.DocItem;
import net.telrario.officereader.model.DocType;
import net.telrario.officereader.ui.FileActionMenus;
import net.telrario.officereader.ui.adapters.DocItemAdapter;
import net.telrario.officereader.ui.adapters.SearchItemAdapter;
import net.telrario.officereader.ui.adapters.actions.DocItemBottomSheetListenerImpl;

/**
 * Any adapter that is not a DocItemAdapter is cast to SearchItemAdapter; these are the only two
 * kinds the click handles.
 */
public final class PopupClickListener implements View.OnClickListener {
    public final Object adapter;
    public final DocType docType;
    public final DocItem item;

    public PopupClickListener(Object adapter, DocType docType, DocItem item) {
        this.adapter = adapter;
        this.docType = docType;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        // When isAnyNull reports the type or the item as missing, the click is ignored and no menu
        // appears.
        if (StringUtils2.isAnyNull(docType, item)) {
            return;
        }
        // The menu title is the file name, or the item's title when the name is empty as
        // StringUtils2.isEmpty judges it.
        String title = StringUtils2.isEmpty(item.fileName) ? item.title : item.fileName;
        ActionMenuDialog dialog;
        FragmentManager fragmentManager;
        // Both branches build the same menu resource with the same title and size. Only the
        // context, update callback and fragment manager come from the adapter in use, so the
        // actions report their changes back to the list that showed the row.
        if (adapter instanceof DocItemAdapter) {
            DocItemAdapter docs = (DocItemAdapter) adapter;
            dialog = FileActionMenus.builder(docs.context, R.menu.menu_docs_actions, title, item.getSize());
            dialog.listener = new DocItemBottomSheetListenerImpl(docs.context, item, docs.updateCallback);
            fragmentManager = docs.fragmentManager;
        } else {
            SearchItemAdapter search = (SearchItemAdapter) adapter;
            dialog = FileActionMenus.builder(search.context, R.menu.menu_docs_actions, title, item.getSize());
            dialog.listener = new DocItemBottomSheetListenerImpl(search.context, item, search.updateCallback);
            fragmentManager = search.fragmentManager;
        }
        // The tag names the dialog inside the fragment manager it is shown in.
        dialog.show(fragmentManager, "doc_item_adapter_dialog");
    }
}
