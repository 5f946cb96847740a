package unnamed;

import android.app.Dialog;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupWindow;

import androidx.activity.ComponentDialog;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.shockwave.pdfium.PdfDocument;

import java.util.Locale;
import java.util.function.IntConsumer;

import net.telrario.officereader.executors.CopyTextExecutor;
import net.telrario.officereader.executors.ShareItemExecutor;
import net.telrario.officereader.files.widget.BreadCrumbsAdapter;
import net.telrario.officereader.files.widget.BreadCrumbsView;
import net.telrario.officereader.model.ContentItem;
import net.telrario.officereader.model.DocItem;
import net.telrario.officereader.ui.activities.SearchActivity;
import net.telrario.officereader.ui.activities.comic.PageRendererAdapter;
import net.telrario.officereader.ui.activities.edit.EditMdActivity;
import net.telrario.officereader.ui.adapters.ContentItemAdapter;
import net.telrario.officereader.ui.adapters.SearchItemAdapter;
import net.telrario.officereader.ui.adapters.SearchItemClickListener;
import net.telrario.officereader.ui.fragments.AboutFragment;
import net.telrario.officereader.ui.fragments.LanguagePickerDialogFragment;
import net.telrario.officereader.ui.listeners.OnItemClickListener;
import net.telrario.officereader.ui.selection.FileSelectionDelegate;
import net.telrario.officereader.ui.selection.SelectedFile;
import net.telrario.officereader.ui.tablet.TabletDocumentPreviewController;
import net.telrario.officereader.ui.tablet.TabletHomeLayout;

import org.json.JSONObject;

/**
 * The selector picks a case, and that case casts first and second to fixed types. A mismatched
 * pair throws ClassCastException only when the view is clicked.
 */
public final class DispatchingClickListener2 implements View.OnClickListener {
    public final Object first;
    public final Object second;
    public final byte selector;

    public DispatchingClickListener2(Object first, Object second, byte selector) {
        this.selector = selector;
        this.first    = first;
        this.second   = second;
    }

    @Override
    public final void onClick(View view) {
        byte _selector = this.selector;

        // Any selector without a case, including negatives and values above 19, falls to default
        // and is treated as a MenuItem and Menu pair.
        switch (_selector) {
            case 19: {
                TabletHomeLayout x = (TabletHomeLayout) this.first;
                Runnable y = (Runnable) this.second;
                // Runs the action only while the layout is open and expanded and no preview is
                // showing.
                if (!x.closed && x.expanded && !x.previewing.getAsBoolean()) {
                    y.run();
                }
                break;
            }
            case 18: {
                TabletDocumentPreviewController x = (TabletDocumentPreviewController) this.first;
                HostActivity y = (HostActivity) this.second;
                if (x.isPreviewActive()) {
                    ShareItemExecutor.newInstance(y, x.selectedPath).execute();
                }
                break;
            }
            case 17: {
                Dialog x = (Dialog) this.first;
                Runnable y = (Runnable) this.second;
                if (x.isShowing()) {
                    y.run();
                }
                break;
            }
            case 16: {
                ActionNotifier x = (ActionNotifier) this.first;
                ((View.OnClickListener) this.second).onClick(view);
                x.notifyAction(1);
                break;
            }
            case 15: {
                SearchItemAdapter.ItemViewHolder x = (SearchItemAdapter.ItemViewHolder) this.first;
                SearchItemClickListener y = (SearchItemClickListener) this.second;

                var v = x.outer;
                boolean previewMode = v.previewMode;
                var list = v.items;
                // Outside preview mode, or with no preview listener, the click goes to y instead.
                if (previewMode && v.previewListener != null) {
                    DocItem docItem = null;

                    if (!TextUtils.isEmpty(x.dataPath)) {
                        // The adapter position can be -1 or stale, so it is trusted only when in
                        // range and the item's path still matches.
                        int pos = x.getBindingAdapterPosition();
                        boolean matched = false;
                        if (pos >= 0 && pos < list.size()) {
                            docItem = list.get(pos);
                            matched = TextUtils.equals(x.dataPath, docItem.data);
                        }

                        // Otherwise look for the only item with the same path.
                        if (!matched) {
                            docItem = null;

                            int i = 0;

                            while (i < list.size()) {
                                DocItem item2 = list.get(i);
                                if (TextUtils.equals(x.dataPath, item2.data)) {
                                    // A second item with the same path clears the match and stops
                                    // the search. If two items share a path, nothing is previewed.
                                    if (docItem != null) {
                                        docItem = null;
                                        break;
                                    }

                                    docItem = item2;
                                }

                                ++i;
                            }
                        }
                    }

                    // The selection delegate handles the click first, and a preview opens only if
                    // it returns false. An empty dataPath leaves docItem null, so the click does
                    // nothing.
                    if (docItem != null && !v.selectionDelegate.onClick(SelectedFile.from(docItem))) {
                        v.previewListener.onFilePreview(docItem);
                    }
                } else {
                    y.onClick(view);
                }
                break;
            }
            case 14: {
                SearchActivity x = (SearchActivity) this.first;
                View y = (MaterialButton) this.second;
                SearchActivity.Companion companion = SearchActivity.Companion;
                x.selectCategory(y.getId(), true);
                break;
            }
            case 13: {
                PageRendererAdapter x = (PageRendererAdapter) this.first;
                PageRendererAdapter.PageViewHolder y = (PageRendererAdapter.PageViewHolder) this.second;
                int pos;

                // A right-hand page reports its stored boundPosition instead of the adapter
                // position. A result of -1 suppresses the click.
                if (y.rightPage) {
                    pos = y.boundPosition;
                } else {
                    pos = y.getBindingAdapterPosition();
                }

                if (!x.shutDown && pos != -1) {
                    x.appContext.onClicked(pos);
                }
                break;
            }
            case 12: {
                boolean[] x = (boolean[]) this.first;
                PrintExportTask y = (PrintExportTask) this.second;
                // The shared flag is flipped before the task runs, so the task sees the new value.
                // A second click flips it back.
                x[0] ^= true;
                y.run();
                break;
            }
            case 11: {
                LanguagePickerDialogFragment x = (LanguagePickerDialogFragment) this.first;
                LanguagePickerDialogFragment.LanguageOption y = (LanguagePickerDialogFragment.LanguageOption) this.second;

                if (x.isAdded() && x.getView() != null) {
                    x.pendingLanguage = y.code;
                    View rootView = x.requireView();
                    Resources resources = x.getResources();
                    // Uses the first locale of the current configuration.
                    Locale locale = resources.getConfiguration().getLocales().get(0);
                    x.bindOptions(rootView, locale);
                }
                break;
            }
            case 10: {
                SwitchingConsumer x = (SwitchingConsumer) this.first;
                String y = (String) this.second;
                x.accept(y);
                break;
            }
            case 9: {
                PopupWindow x = (PopupWindow) this.first;
                DispatchingIntConsumer y = (DispatchingIntConsumer) this.second;
                // The popup is dismissed before the consumer receives 3.
                x.dismiss();
                y.accept(3);
                break;
            }
            case 8: {
                ComponentDialog x = (ComponentDialog) this.first;
                Runnable y = (Runnable) this.second;
                // Acts only while the dialog is showing and the owner's state compares at or above
                // RESUMED. Dismissal happens before the action runs.
                if (x.isShowing() && x.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    x.dismiss();
                    y.run();
                }
                break;
            }
            case 7: {
                SelectedFilesAdapter x = (SelectedFilesAdapter) this.first;
                ReviewItemHolder y = (ReviewItemHolder) this.second;
                var list = x.items;

                int size = y.getBindingAdapterPosition();
                // Both bounds are checked because the position can be -1 or past the end after a
                // removal.
                if (x.canRemove && size != -1 && size < list.size()) {
                    SelectedFile selectedFile  = (SelectedFile) list.get(size);
                    x.removeListener.accept(selectedFile);
                }
                break;
            }
            case 6: {
                FileSelectionDelegate x = (FileSelectionDelegate) this.first;
                View y = (View) this.second;
                SelectedFile selectedFile = x.boundFiles.get(y);
                // Falls back to a plain click when the view has no bound file or onLongClick
                // returns false.
                if (selectedFile == null || !x.onLongClick(selectedFile)) {
                    y.performClick();
                }
                break;
            }
            case 5: {
                View x = (View) this.first;
                String y = (String) this.second;
                new CopyTextExecutor(x.getContext(), y).execute();
                break;
            }
            case 4: {
                EditMdActivity x = (EditMdActivity) this.first;
                String y = (String) this.second;
                // JSONObject.quote wraps y in quotes and escapes quotes, backslashes and control
                // characters, so a"b becomes "a\"b" inside format(...).
                x.evaluateScript("format(" + JSONObject.quote(y) + ")");
                break;
            }
            case 3: {
                ContentItemAdapter.ItemViewHolder x = (ContentItemAdapter.ItemViewHolder) this.first;
                ContentItemAdapter x1 = (ContentItemAdapter) this.second;
                int pos = x.getBindingAdapterPosition();
                ContentItem item = null;
                if (pos != -1) {
                    var list = x1.getItems();
                    if (list != null) {
                        // getOrNull leaves item null when pos is past the end of the list.
                        item = (ContentItem) ListUtils.getOrNull(pos, list);
                    }
                }

                if (item != null) {
                    PdfDocument.Bookmark bookmark = item.item;
                    if (bookmark != null) {
                        // A bookmark listener takes precedence, and the page listener is used only
                        // when none is set.
                        if (x1.bookmarkClickListener != null) {
                            x1.bookmarkClickListener.clicked(bookmark);
                        } else {
                            long pageIdx = bookmark.getPageIdx();
                            // The upper bound keeps the int cast and the +1 from overflowing. A
                            // 0-based pageIdx of 0 is reported as page 1, and 2147483646 as
                            // 2147483647.
                            if (0L <= pageIdx && pageIdx < 2147483647L) {
                                OnItemClickListener itemListener = x1.itemClickListener;
                                if (itemListener != null) {
                                    itemListener.clicked((int) bookmark.getPageIdx() + 1);
                                }
                            }
                        }
                    }
                }
                break;
            }
            case 2: {
                IntConsumer x = (IntConsumer) this.first;
                RecyclerView.ViewHolder y1 = (RecyclerView.ViewHolder) this.second;
                int pos = y1.getBindingAdapterPosition();
                if (pos != -1) {
                    x.accept(pos);
                }
                break;
            }
            case 1: {
                BreadCrumbsAdapter x1 = (BreadCrumbsAdapter) this.first;
                BreadCrumbsView.Tab y1 = (BreadCrumbsView.Tab) this.second;
                var list = x1.tabs;
                int index = y1.getIndex();
                // The identity check skips the click if the list has changed and another tab now
                // sits at this index.
                if (index >= 0 && index < list.size() && list.get(index) == y1) {
                    x1.breadCrumbsView.selectAt(index);
                }
                break;
            }
            case 0: {
                AboutFragment x = (AboutFragment) this.first;
                Runnable y = (Runnable) this.second;
                // Runs only while the fragment is attached and its activity is neither finishing
                // nor destroyed.
                if (x.isAdded() &&
                        x.getActivity() != null &&
                        !x.getActivity().isFinishing() &&
                        !x.getActivity().isDestroyed()) {
                    y.run();
                }
                break;
            }
            default:
                MenuItem x = (MenuItem) this.first;
                Menu y = (Menu) this.second;

                // Invisible or disabled items are ignored. The action is performed with flags 0.
                if (x.isVisible() && x.isEnabled()) {
                    y.performIdentifierAction(x.getItemId(), 0);
                }
        }
    }
}
