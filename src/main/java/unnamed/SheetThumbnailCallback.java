package unnamed;

import java.util.function.Consumer;

import net.telrario.office.ss.control.SSControl;
import net.telrario.officereader.ui.activities.ViewOfficeActivity;

/**
 * Answer of the spreadsheet thumbnail cache check (true when a thumbnail is already stored). It
 * is dropped when the activity is gone or the spreadsheet control is no longer the one checked.
 * A stored thumbnail marks the thumbnail as saved and releases the spreadsheet resources; a missing
 * one queues a capture shortly after, once the first sheet has had time to draw. The kind byte is
 * kept for the caller's signature; only one kind exists.
 */
public final class SheetThumbnailCallback implements Consumer<Boolean> {
    /** Delay before the first capture, so the sheet has been drawn. */
    private static final long CAPTURE_DELAY_MS = 1000L;

    private final ViewOfficeActivity activity;
    private final SSControl control;
    private final byte kind;

    public SheetThumbnailCallback(ViewOfficeActivity activity, SSControl control, byte kind) {
        this.activity = activity;
        this.control = control;
        this.kind = kind;
    }

    @Override
    public void accept(Boolean exists) {
        if (activity.spreadsheetControl != control) {
            return;
        }
        activity.thumbnailCheck = null;
        if (activity.isFinishing() || activity.isDestroyed()) {
            activity.releaseSpreadsheetThumbnailResources();
            return;
        }
        if (Boolean.TRUE.equals(exists)) {
            activity.thumbnailSaved = true;
            activity.releaseSpreadsheetThumbnailResources();
            return;
        }
        activity.scheduleSpreadsheetThumbnail(CAPTURE_DELAY_MS);
    }
}
