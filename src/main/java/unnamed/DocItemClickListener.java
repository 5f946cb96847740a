/*
 * Handles taps and long presses on one document row, giving the adapter's selection delegate first
 * refusal on both. A tap the delegate does not consume opens the item's data; a long press it does
 * not consume shows the document action menu for the item.
 */
package unnamed;

import android.view.View;

import net.telrario.officereader.R;
import net.telrario.officereader.executors.OpenFileExecutor;
import net.telrario.officereader.model.DocItem;
import net.telrario.officereader.model.DocType;
import net.telrario.officereader.ui.FileActionMenus;
import net.telrario.officereader.ui.adapters.DocItemAdapter;
import net.telrario.officereader.ui.adapters.actions.DocItemBottomSheetListenerImpl;
import net.telrario.officereader.ui.selection.SelectedFile;

public final class DocItemClickListener implements View.OnClickListener, View.OnLongClickListener {
   public final DocItem item;
   public final DocType type;
   public final DocItemAdapter adapter;

   public DocItemClickListener(DocItemAdapter adapter, DocType type, DocItem item) {
      this.adapter = adapter;
      this.type = type;
      this.item = item;
   }

   @Override
   public void onClick(View view) {
      // The delegate claims the tap by returning true; only otherwise is the file opened, and only
      // for a non-null item.
      if (!this.adapter.selectionDelegate.onClick(SelectedFile.from(this.item))) {
         if (StringUtils2.isNotNull(this.item)) {
            OpenFileExecutor.newInstance(this.adapter.context, this.item.data).execute();
         }
      }
   }

   @Override
   public boolean onLongClick(View view) {
      if (this.adapter.selectionDelegate.onLongClick(SelectedFile.from(this.item))) {
         return true;
      } else if (StringUtils2.isAnyNull(this.type, this.item)) {
         // Without a type or an item, the long press is left unconsumed by returning false.
         return false;
      } else {
         String title = this.item.fileName;
         // The file name titles the menu, and the item's title is the fallback when the file name
         // is empty.
         if (StringUtils2.isEmpty(title)) {
            title = this.item.title;
         }

         ActionMenuDialog dialog = FileActionMenus.builder(this.adapter.context, R.menu.menu_docs_actions, title, this.item.getSize());
         // The menu's listener gets the context, the item and the adapter's update callback.
         dialog.listener = new DocItemBottomSheetListenerImpl(this.adapter.context, this.item, this.adapter.updateCallback);
         dialog.show(this.adapter.fragmentManager, "doc_item_adapter_dialog");
         return true;
      }
   }
}
