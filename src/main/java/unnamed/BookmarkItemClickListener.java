/*
 * Handles two click actions on a bookmark row, selected by kind. Kind 0 passes the bookmark's page
 * number to the adapter's item click listener. Any other kind opens the bookmark options dialog,
 * with rename, delete and close buttons. It does so only if the item is still bound under the
 * adapter's current generation, the popup button is attached, the activity is alive, and neither
 * the options dialog nor the rename dialog is showing. The adapter's optionsDialog field is the
 * shared state that tracks the open options dialog.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.WeakHashMap;

import net.telrario.officereader.R;
import net.telrario.officereader.model.BookmarkItemItem;
import net.telrario.officereader.ui.adapters.BookmarkItemItemAdapter;
import net.telrario.officereader.ui.listeners.OnItemClickListener;
import net.telrario.officereader.utils.DialogUtils;

public final class BookmarkItemClickListener implements View.OnClickListener
{
    /**
     * 0 selects page navigation; every other value selects the options dialog.
     */
    public final byte kind;
    public final BookmarkItemItemAdapter.ItemViewHolder holder;
    
    public BookmarkItemClickListener(final BookmarkItemItemAdapter.ItemViewHolder holder, final byte kind) {
        this.kind = kind;
        this.holder = holder;
    }
    
    @Override
    public final void onClick(final View view) {
        switch (this.kind) {
            default: {
                final int type_ITEM = BookmarkItemItemAdapter.ItemViewHolder.TYPE_ITEM;
                final BookmarkItemItem item = this.holder.getItem();
                if (item != null) {
                    final BookmarkItemItemAdapter adapter = this.holder.adapter;
                    final View popupButton = this.holder.popupButton;
                    final Context context = adapter.context;
                    // The generation is read once. It is used for the binding check here, and the
                    // same value is passed to the options handler.
                    final int generation = adapter.generation;
                    BookmarkItemItemAdapter.resetViewState(popupButton);
                    if (adapter.isItemBound(item, generation) && popupButton.isAttachedToWindow() && adapter.isActivityAlive()) {
                        final Dialog optionsDialog = adapter.optionsDialog;
                        // Returns silently while either bookmark dialog is already showing, so at
                        // most one of them is opened from this path.
                        if (optionsDialog == null || !optionsDialog.isShowing()) {
                            final Dialog renameDialog = adapter.renameDialog;
                            if (renameDialog == null || !renameDialog.isShowing()) {
                                final MessageDialogBuilder messageDialogBuilder = new MessageDialogBuilder(context, R.style.BookmarkDialogTheme);
                                final DialogParams mAlert = (DialogParams)messageDialogBuilder.params;
                                final View inflate = LayoutInflater.from(mAlert.context).inflate(R.layout.dialog_bookmark_options, null);
                                final int layoutDirection = context.getResources().getConfiguration().getLayoutDirection();
                                final WeakHashMap viewMap = ThemeUtils.viewMap;
                                inflate.setLayoutDirection(layoutDirection);
                                mAlert.view = inflate;
                                final Dialog2 dialog = messageDialogBuilder.create();
                                final TextView textView = (TextView)inflate.findViewById(R.id.bookmark_options_name);
                                final String name = item.name;
                                String string;
                                // A null, empty or whitespace-only name such as "  " falls back to
                                // the generic bookmark label.
                                if (name != null && !name.trim().isEmpty()) {
                                    string = item.name;
                                }
                                else {
                                    string = context.getString(R.string.lbl_bookmark);
                                }
                                textView.setText(string);
                                ((TextView)inflate.findViewById(R.id.bookmark_options_page)).setText(context.getString(R.string.thumbnail_page, Integer.valueOf(item.pageNumber)));
                                ThemeUtils.setPaneTitle(inflate, context.getString(R.string.bookmark_options));
                                // The one-element array gives the handler a mutable boolean that
                                // it can share; it starts false.
                                final boolean[] array = { false };
                                final BookmarkOptionsHandler optionsHandler = new BookmarkOptionsHandler(adapter, array, dialog, item, generation, popupButton);
                                // The rename and delete buttons share one handler and are told
                                // apart by byte 0 and byte 1.
                                inflate.findViewById(R.id.bookmark_options_rename).setOnClickListener(new BookmarkOptionsClickListener(optionsHandler, (byte)0));
                                inflate.findViewById(R.id.bookmark_options_delete).setOnClickListener(new BookmarkOptionsClickListener(optionsHandler, (byte)1));
                                inflate.findViewById(R.id.bookmark_options_close).setOnClickListener(v -> dialog.dismiss());
                                dialog.setOnDismissListener(new BookmarkDialogDismissListener(adapter, dialog, popupButton, (byte)0));
                                final Window window = dialog.getWindow();
                                if (window != null) {
                                    // The keyboard stays hidden when the options dialog opens.
                                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                                }
                                // The dialog is recorded before it is shown, so the field already
                                // refers to it while it opens.
                                adapter.optionsDialog = dialog;
                                DialogUtils.showGuarded(dialog);
                                // If showing did not succeed, the field is cleared, but only while
                                // it still holds this dialog, so a dialog recorded meanwhile is
                                // kept.
                                if (!dialog.isShowing() && adapter.optionsDialog == dialog) {
                                    adapter.optionsDialog = null;
                                }
                            }
                        }
                    }
                }
                break;
            }
            case 0: {
                final int type_ITEM2 = BookmarkItemItemAdapter.ItemViewHolder.TYPE_ITEM;
                final BookmarkItemItem item2 = this.holder.getItem();
                if (item2 != null) {
                    final int pageNumber = item2.pageNumber;
                    // Page numbers of 0 or less are ignored; a positive number is passed on
                    // unchanged.
                    if (pageNumber > 0) {
                        final OnItemClickListener itemClickListener = this.holder.adapter.itemClickListener;
                        if (itemClickListener != null) {
                            itemClickListener.clicked(pageNumber);
                        }
                    }
                }
                break;
            }
        }
    }
}
