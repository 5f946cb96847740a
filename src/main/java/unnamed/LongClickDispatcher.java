/*
 * Routes a long click to one of thirteen behaviours chosen by kind, with target holding what that
 * behaviour needs: a list view holder, an editor activity or another view. Each branch casts
 * target to the type it expects, so a kind paired with the wrong target throws ClassCastException
 * only when the click happens. Returning true tells the view the long click was consumed. Only the
 * view-forwarding branch and the page-thumbnail branch can return false.
 */
package unnamed;

import android.view.View;

import com.shockwave.pdfium.PdfDocument;

import java.util.ArrayList;

import net.telrario.officereader.model.BookmarkItemItem;
import net.telrario.officereader.ui.activities.edit.EditCodeActivity;
import net.telrario.officereader.ui.activities.edit.EditHtmlActivity;
import net.telrario.officereader.ui.activities.edit.EditHwpActivity;
import net.telrario.officereader.ui.activities.edit.EditIpynbActivity;
import net.telrario.officereader.ui.activities.edit.EditLargeTextActivity;
import net.telrario.officereader.ui.activities.edit.EditMdActivity;
import net.telrario.officereader.ui.activities.edit.EditPdfActivity;
import net.telrario.officereader.ui.activities.edit.EditRtfActivity;
import net.telrario.officereader.ui.activities.edit.EditXsvActivity;
import net.telrario.officereader.ui.adapters.BookmarkItemItemAdapter;
import net.telrario.officereader.ui.adapters.ChapterContentAdapter;
import net.telrario.officereader.ui.adapters.ThumbnailViewPDFItemAdapter;
import net.telrario.officereader.ui.listeners.OnItemClickListener;

public final class LongClickDispatcher implements View.OnLongClickListener {
    public final byte kind;
    public final Object target;

    public LongClickDispatcher(byte kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onLongClick(View view) {
        switch (kind) {
            case 0: {
                // Shows the bookmark's name as a toast through the adapter's context; the click is
                // consumed even when the item or its name is null and nothing is shown.
                BookmarkItemItemAdapter.ItemViewHolder holder = (BookmarkItemItemAdapter.ItemViewHolder) target;
                BookmarkItemItem data = holder.getItem();
                if (data != null) {
                    String name = data.name;
                    if (name != null) {
                        ToastUtils.show(((BookmarkItemItemAdapter) holder.getBindingAdapter()).context, name);
                    }
                }
                return true;
            }
            case 1: {
                ChapterContentAdapter.Holder holder = (ChapterContentAdapter.Holder) target;
                // A negative index skips the adapter lookup and leaves bookmark null, so no toast
                // appears, yet the click is still consumed.
                int position = holder.boundSourceIndex;
                ChapterContentAdapter adapter = (ChapterContentAdapter) holder.getBindingAdapter();
                PdfDocument.Bookmark bookmark = null;
                if (position >= 0) {
                    bookmark = adapter.getBookmark(position);
                }
                if (bookmark != null && bookmark.getTitle() != null) {
                    ToastUtils.show(adapter.context, bookmark.getTitle());
                }
                return true;
            }
            case 2: {
                // Kinds 2 through 10 all open their editor activity's file menu and differ only in
                // the class that target is cast to.
                EditCodeActivity activity = (EditCodeActivity) target;
                activity.showFileMenu();
                return true;
            }
            case 3: {
                EditHtmlActivity activity = (EditHtmlActivity) target;
                activity.showFileMenu();
                return true;
            }
            case 4: {
                EditHwpActivity activity = (EditHwpActivity) target;
                activity.showFileMenu();
                return true;
            }
            case 5: {
                EditIpynbActivity activity = (EditIpynbActivity) target;
                activity.showFileMenu();
                return true;
            }
            case 6: {
                EditLargeTextActivity activity = (EditLargeTextActivity) target;
                activity.showFileMenu();
                return true;
            }
            case 7: {
                EditMdActivity activity = (EditMdActivity) target;
                activity.showFileMenu();
                return true;
            }
            case 8: {
                EditPdfActivity activity = (EditPdfActivity) target;
                activity.showFileMenu();
                return true;
            }
            case 9: {
                EditRtfActivity activity = (EditRtfActivity) target;
                activity.showFileMenu();
                return true;
            }
            case 10: {
                EditXsvActivity activity = (EditXsvActivity) target;
                activity.showFileMenu();
                return true;
            }
            case 11: {
                // Hands the gesture to another view and returns whatever that view's own
                // long-click handling reports.
                return ((View) target).performLongClick();
            }
            default: {
                ThumbnailViewPDFItemAdapter.ItemViewHolder holder = (ThumbnailViewPDFItemAdapter.ItemViewHolder) target;
                // The adapter position is mapped through adapter.positions before it reaches the
                // listener: with positions [4, 7, 9] and position 2, the listener receives 9.
                int position = holder.getBindingAdapterPosition();
                ThumbnailViewPDFItemAdapter adapter = (ThumbnailViewPDFItemAdapter) holder.getBindingAdapter();
                OnItemClickListener listener = adapter.pageLongClickListener;
                ArrayList<Integer> items = adapter.positions;
                // The click is left unconsumed when no listener is set, when the holder is unbound
                // (-1), or when the position is past the end of positions.
                if (listener != null && position != -1 && position < items.size()) {
                    listener.clicked(items.get(position));
                } else {
                    return false;
                }
                return true;
            }
        }
    }
}
