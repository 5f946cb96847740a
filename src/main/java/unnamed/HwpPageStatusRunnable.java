// An HWP page report on the main thread: "page_changed" moves the current page (1-based "page"),
// "thumbnail" hands a page image ("pageIndex", "requestId", "dataUrl") to the open thumbnails sheet.
package unnamed;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;

import net.telrario.officereader.ui.activities.ViewHwpActivity;
import net.telrario.officereader.ui.fragments.dialogs.HwpThumbnailDialogFragment;

public final class HwpPageStatusRunnable implements Runnable {
    public final ViewHwpActivity activity;
    public final JSONObject json;
    public final String type;

    public HwpPageStatusRunnable(ViewHwpActivity activity, JSONObject json, String type) {
        this.activity = activity;
        this.json = json;
        this.type = type;
    }

    @Override
    public void run() {
        ViewHwpActivity a = activity;
        if (!a.isCurrentLoadGeneration(json.optInt("loadGeneration", -1)) || !a.documentReady) return;
        if ("page_changed".equals(type)) {
            int page = json.optInt("page", 0);
            if (page < 1 || page > a.pageCount) return;
            a.currentPage = page;
            // The jump that was asked for has arrived.
            if (a.requestedPage == page) a.requestedPage = 0;
            a.updatePagesButton();
            a.updatePageNumberMenu();
            a.updateReadingScrollHandle();
            return;
        }
        Fragment sheet = a.getSupportFragmentManager().findFragmentByTag("hwp_thumbnails");
        if (sheet instanceof HwpThumbnailDialogFragment) {
            ((HwpThumbnailDialogFragment) sheet).onThumbnailResult(json.optInt("pageIndex", -1),
                    json.optLong("requestId", -1L), json.optString("dataUrl", ""));
        }
    }
}
