/*
 * Reads pivot-table details for one sheet of a workbook file on whichever thread calls accept,
 * then reports the outcome through the fragment's Handler. The token given to accept goes, with
 * the executor, to the progress callback and to whichever task is posted. A successful scan posts
 * a result task holding the table list and the drill target view. Any other exception posts an
 * error task, and an interrupted read posts nothing.
 */
package unnamed;

import android.os.Handler;
import android.view.View;

import java.io.File;
import java.io.InterruptedIOException;
import java.util.List;
import java.util.function.LongConsumer;

import net.telrario.office.fc.xls.Reader.PivotTableDetails;
import net.telrario.office.system.LatestTaskExecutor;
import net.telrario.officereader.ui.fragments.dialogs.PivotDetailsDialogFragment;

public final class PivotDiscoveryTask implements LongConsumer {

    public final PivotDetailsDialogFragment fragment;
    public final String filePath;
    public final String sheetName;
    public final LatestTaskExecutor executor;
    public final View anchorView;

    public PivotDiscoveryTask(PivotDetailsDialogFragment fragment, String reportingFilePath, String sheetName, LatestTaskExecutor executor, View drillTargetView) {
        this.fragment = fragment;
        this.filePath = reportingFilePath;
        this.sheetName = sheetName;
        this.executor = executor;
        this.anchorView = drillTargetView;
    }

    @Override
    public final void accept(long executionToken) {
        String filePath = this.filePath;
        String indicesSheetName = this.sheetName;
        LatestTaskExecutor executor = this.executor;
        View drillTargetView = this.anchorView;
        PivotDetailsDialogFragment fragment = this.fragment;
        // Both outcomes reach the fragment only by posting to this Handler, never by touching the
        // fragment directly from this thread.
        Handler handler = fragment.handler;
        try {
            // If this throws InterruptedIOException, no task is posted at all, so the fragment
            // hears neither a result nor an error for this token.
            List<PivotTableDetails.Table> tables = PivotTableDetails.discover(new File(filePath), indicesSheetName, new PivotDiscoveryCallback(executor, executionToken, (byte) 1));
            handler.post(new PivotResultTask(fragment, executor, executionToken, drillTargetView, tables, (byte) 3));
        } catch (InterruptedIOException interrupt) {
        } catch (Exception error) {
            handler.post(new PivotErrorTask(fragment, executor, executionToken, drillTargetView, (byte) 1));
        }
    }

}
