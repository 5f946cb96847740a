/*
 * Routes a view click to one of twenty handlers chosen by the selector byte, using the two stored
 * objects as that handler's inputs. Each case casts first and second to the types it needs, so
 * every instance must be built with a selector and a pair that match. Most cases check state first
 * (dialog showing, fragment attached, adapter position still valid), so a click that arrives after
 * the UI has changed does nothing. Any selector other than 0 to 19 goes to the default case, which
 * treats the pair as a menu item and its menu.
 */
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

public final class DispatchingClickListener2 implements View.OnClickListener {
    /**
     * Input to the chosen handler; its real type depends on selector, and a pair that doesn't
     * match gives a ClassCastException on click.
     */
    public final Object first;
    public final Object second;
    /**
     * Picks the case in onClick and is fixed at construction, so one instance always runs the same
     * handler.
     */
    public final byte selector;

    public DispatchingClickListener2(Object first, Object second, byte selector) {
        this.selector = selector;
        this.first    = first;
        this.second   = second;
    }

    @Override
    public final void onClick(View view) {
        switch (selector) {
            case 19: {
                TabletHomeLayout layout = (TabletHomeLayout) this.first;
                Runnable action = (Runnable) this.second;
                // Runs the action only while the layout is open, expanded and not previewing;
                // previewing is asked at click time, not cached.
                if (!layout.closed && layout.expanded && !layout.previewing.getAsBoolean()) {
                    action.run();
                }
                break;
            }
            case 18: {
                TabletDocumentPreviewController controller = (TabletDocumentPreviewController) this.first;
                HostActivity activity = (HostActivity) this.second;
                // Sharing uses the controller's selectedPath, so it is skipped when no preview is
                // active.
                if (controller.isPreviewActive()) {
                    ShareItemExecutor.newInstance(activity, controller.selectedPath).execute();
                }
                break;
            }
            case 17: {
                Dialog dialog = (Dialog) this.first;
                Runnable action = (Runnable) this.second;
                // Skips the action if the dialog was dismissed before the click is handled.
                if (dialog.isShowing()) {
                    action.run();
                }
                break;
            }
            case 16: {
                ActionNotifier notifier = (ActionNotifier) this.first;
                ((View.OnClickListener) this.second).onClick(view);
                // Runs after the wrapped listener, so an exception thrown by that listener skips
                // this notification.
                notifier.notifyAction(1);
                break;
            }
            case 15: {
                SearchItemAdapter.ItemViewHolder holder = (SearchItemAdapter.ItemViewHolder) this.first;
                SearchItemClickListener clickListener = (SearchItemClickListener) this.second;

                // holder.outer is the holder's adapter; its flag, listener and items are read at
                // click time, so the lookup sees the current list.
                var adapter = holder.outer;
                boolean previewMode = adapter.previewMode;
                var list = adapter.items;
                // Outside preview mode, or with no preview listener, the click goes to clickListener
                // instead.
                if (previewMode && adapter.previewListener != null) {
                    DocItem docItem = null;

                    // An empty or null dataPath leaves docItem null, so nothing is previewed and
                    // clickListener is not called either.
                    if (!TextUtils.isEmpty(holder.dataPath)) {
                        // The bound position is tried first and kept only if the item there still
                        // has the holder's path, since after a list update the position can point
                        // at another item.
                        int pos = holder.getBindingAdapterPosition();
                        boolean matched = false;
                        if (pos >= 0 && pos < list.size()) {
                            docItem = list.get(pos);
                            matched = TextUtils.equals(holder.dataPath, docItem.data);
                        }

                        // Otherwise look for the only item with the same path.
                        if (!matched) {
                            docItem = null;

                            int i = 0;

                            // A second match makes the path ambiguous, so docItem is reset and the
                            // loop stops: paths [a, b, a] with dataPath a preview nothing, while
                            // [a, b] with dataPath b picks the item at index 1.
                            while (i < list.size()) {
                                DocItem item2 = list.get(i);
                                if (TextUtils.equals(holder.dataPath, item2.data)) {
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

                    // The selection delegate sees the click first; the preview opens only when it
                    // returns false.
                    if (docItem != null && !adapter.selectionDelegate.onClick(SelectedFile.from(docItem))) {
                        adapter.previewListener.onFilePreview(docItem);
                    }
                } else {
                    clickListener.onClick(view);
                }
                break;
            }
            case 14: {
                SearchActivity activity = (SearchActivity) this.first;
                View button = (MaterialButton) this.second;
                // The clicked button's view id identifies the category to select.
                activity.selectCategory(button.getId(), true);
                break;
            }
            case 13: {
                PageRendererAdapter adapter = (PageRendererAdapter) this.first;
                PageRendererAdapter.PageViewHolder holder = (PageRendererAdapter.PageViewHolder) this.second;
                int pos;

                // A right-page holder reports its stored boundPosition; other holders use the
                // adapter position, which is -1 when unbound.
                if (holder.rightPage) {
                    pos = holder.boundPosition;
                } else {
                    pos = holder.getBindingAdapterPosition();
                }

                // Clicks after shutdown, or on an unbound holder (-1), are dropped.
                if (!adapter.shutDown && pos != -1) {
                    adapter.appContext.onClicked(pos);
                }
                break;
            }
            case 12: {
                boolean[] flag = (boolean[]) this.first;
                PrintExportTask task = (PrintExportTask) this.second;
                // XOR with true flips the shared flag (false to true and back) before the task
                // runs, so the task sees the new value.
                flag[0] ^= true;
                task.run();
                break;
            }
            case 11: {
                LanguagePickerDialogFragment fragment = (LanguagePickerDialogFragment) this.first;
                LanguagePickerDialogFragment.LanguageOption option = (LanguagePickerDialogFragment.LanguageOption) this.second;

                // The click is ignored unless the fragment is attached and has a view, because
                // requireView would otherwise throw.
                if (fragment.isAdded() && fragment.getView() != null) {
                    // The pending code is stored first, then the options are rebound with the
                    // configuration's first locale, so the view shows the new choice.
                    fragment.pendingLanguage = option.code;
                    View rootView = fragment.requireView();
                    Resources resources = fragment.getResources();
                    Locale locale = resources.getConfiguration().getLocales().get(0);
                    fragment.bindOptions(rootView, locale);
                }
                break;
            }
            case 10: {
                SwitchingConsumer consumer = (SwitchingConsumer) this.first;
                String value = (String) this.second;
                consumer.accept(value);
                break;
            }
            case 9: {
                PopupWindow popup = (PopupWindow) this.first;
                DispatchingIntConsumer consumer = (DispatchingIntConsumer) this.second;
                // The popup is dismissed before the consumer gets 3.
                popup.dismiss();
                consumer.accept(3);
                break;
            }
            case 8: {
                ComponentDialog dialog = (ComponentDialog) this.first;
                Runnable action = (Runnable) this.second;
                // Acts only on a showing dialog whose lifecycle is at least RESUMED, and dismisses
                // it before the action runs.
                if (dialog.isShowing() && dialog.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    dialog.dismiss();
                    action.run();
                }
                break;
            }
            case 7: {
                SelectedFilesAdapter adapter = (SelectedFilesAdapter) this.first;
                ReviewItemHolder holder = (ReviewItemHolder) this.second;
                var list = adapter.items;

                int pos = holder.getBindingAdapterPosition();
                // canRemove gates removal; the position check rejects unbound holders (-1) and
                // positions past the end after the list shrank.
                if (adapter.canRemove && pos != -1 && pos < list.size()) {
                    SelectedFile selectedFile  = (SelectedFile) list.get(pos);
                    adapter.removeListener.accept(selectedFile);
                }
                break;
            }
            case 6: {
                FileSelectionDelegate delegate = (FileSelectionDelegate) this.first;
                View itemView = (View) this.second;
                // boundFiles maps item views to their files; with no entry, or when the delegate's
                // onLongClick returns false, the view's normal click is performed instead.
                SelectedFile selectedFile = delegate.boundFiles.get(itemView);
                if (selectedFile == null || !delegate.onLongClick(selectedFile)) {
                    itemView.performClick();
                }
                break;
            }
            case 5: {
                View sourceView = (View) this.first;
                String text = (String) this.second;
                // Copies the text given at construction, using the clicked view's context.
                new CopyTextExecutor(sourceView.getContext(), text).execute();
                break;
            }
            case 4: {
                EditMdActivity activity = (EditMdActivity) this.first;
                String script = (String) this.second;
                // JSONObject.quote wraps script in quotes and escapes quotes, backslashes and
                // control characters, so a"b becomes "a\"b" inside format(...).
                activity.evaluateScript("format(" + JSONObject.quote(script) + ")");
                break;
            }
            case 3: {
                ContentItemAdapter.ItemViewHolder holder = (ContentItemAdapter.ItemViewHolder) this.first;
                ContentItemAdapter adapter = (ContentItemAdapter) this.second;
                int pos = holder.getBindingAdapterPosition();
                ContentItem item = null;
                // An unbound holder (-1) or a null item list leaves item null, and a null item
                // makes the click do nothing.
                if (pos != -1) {
                    var list = adapter.getItems();
                    if (list != null) {
                        item = (ContentItem) ListUtils.getOrNull(pos, list);
                    }
                }

                if (item != null) {
                    PdfDocument.Bookmark bookmark = item.item;
                    if (bookmark != null) {
                        // A bookmark listener, when set, gets the whole bookmark and takes the
                        // place of the page listener.
                        if (adapter.bookmarkClickListener != null) {
                            adapter.bookmarkClickListener.clicked(bookmark);
                        } else {
                            long pageIdx = bookmark.getPageIdx();
                            // Keeping pageIdx within 0..2147483646 makes the int cast exact and
                            // stops the +1 from overflowing: pageIdx 0 is reported as page 1, and
                            // 2147483646 as 2147483647.
                            if (0L <= pageIdx && pageIdx < 2147483647L) {
                                OnItemClickListener itemListener = adapter.itemClickListener;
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
                IntConsumer consumer = (IntConsumer) this.first;
                RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) this.second;
                // Only bound holders reach the consumer; a -1 position is skipped.
                int pos = holder.getBindingAdapterPosition();
                if (pos != -1) {
                    consumer.accept(pos);
                }
                break;
            }
            case 1: {
                BreadCrumbsAdapter adapter = (BreadCrumbsAdapter) this.first;
                BreadCrumbsView.Tab tab = (BreadCrumbsView.Tab) this.second;
                var list = adapter.tabs;
                int index = tab.getIndex();
                // The tab must still sit at its own index in tabs, compared by identity, so a tab
                // removed or moved by a later list change is ignored.
                if (index >= 0 && index < list.size() && list.get(index) == tab) {
                    adapter.breadCrumbsView.selectAt(index);
                }
                break;
            }
            case 0: {
                AboutFragment fragment = (AboutFragment) this.first;
                Runnable action = (Runnable) this.second;
                // Runs the action only while the fragment is attached and its activity exists and
                // is neither finishing nor destroyed.
                if (fragment.isAdded() &&
                        fragment.getActivity() != null &&
                        !fragment.getActivity().isFinishing() &&
                        !fragment.getActivity().isDestroyed()) {
                    action.run();
                }
                break;
            }
            default:
                // Reached for every selector outside 0 to 19, negative bytes included; first must
                // then be a MenuItem and second a Menu.
                MenuItem item = (MenuItem) this.first;
                Menu menu = (Menu) this.second;

                // Hidden or disabled items are not triggered; flags 0 runs the item's action with
                // no extra flags.
                if (item.isVisible() && item.isEnabled()) {
                    menu.performIdentifierAction(item.getItemId(), 0);
                }
        }
    }
}
