/*
 * Handles a dropdown item click in one of two modes set by kind. Kind 0 targets a DropdownDialog:
 * it selects the clicked row, re-reports the click through the list's own listener when one is
 * set, then dismisses the dialog. Other kinds target a DropdownEditText: the chosen item becomes
 * the field's text, the field's item-click listener is told, and the popup is dismissed last.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

public final class DropdownItemClickListener implements AdapterView.OnItemClickListener {
   public final byte kind;
   public final Object target;

   public DropdownItemClickListener(byte kind, Object target) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final void onItemClick(AdapterView parent, View view, int position, long id) {
      switch(this.kind) {
      case 0:
         DropdownDialog dialog = (DropdownDialog)this.target;
         AdapterView listView = dialog.listView;
         listView.setSelection(position);
         if (listView.getOnItemClickListener() != null) {
            // The id is taken from the dialog's adapter, not from the id argument.
            listView.performItemClick(view, position, dialog.adapter.getItemId(position));
         }

         dialog.dismiss();
         break;
      default:
         DropdownEditText editText = (DropdownEditText)this.target;
         DropdownPopup popup = editText.popup;
         CharSequence text;
         // A negative position names no row, so the popup's selected item stands in while the
         // popup shows, and null otherwise.
         if (position < 0) {
            if (popup.popupWindow.isShowing()) {
               text = DropdownEditText.selectionText(editText, popup.listView.getSelectedItem());
            } else {
               text = DropdownEditText.selectionText(editText, (Object)null);
            }
         } else {
            text = DropdownEditText.selectionText(editText, editText.getAdapter().getItem(position));
         }

         editText.setText(text, false);
         AdapterView.OnItemClickListener listener = editText.getOnItemClickListener();
         if (listener != null) {
            // Without a clicked view or position, report the popup's current selection instead
            if (view == null || position < 0) {
               if (popup.popupWindow.isShowing()) {
                  view = popup.listView.getSelectedView();
               } else {
                  view = null;
               }

               if (popup.popupWindow.isShowing()) {
                  position = popup.listView.getSelectedItemPosition();
               } else {
                  position = -1;
               }

               if (popup.popupWindow.isShowing()) {
                  id = popup.listView.getSelectedItemId();
               } else {
                  id = Long.MIN_VALUE;
               }
            }

            // The parent reported is the popup's list, not the one passed in; -1 and
            // Long.MIN_VALUE are AdapterView's invalid position and invalid row id.
            listener.onItemClick(popup.listView, view, position, id);
         }

         popup.dismiss();
      }

   }
}
