/*
 * Loads one page of a pivot table from a file each time it receives a long token, then reports the
 * outcome on the fragment's handler. The read runs on whichever thread calls accept, with 100 as
 * the page size argument and progress sent through PageProgress. The token n is forwarded
 * unchanged, together with the executor, to the progress, result and error objects.
 */
package unnamed;

import android.os.Handler;
import android.view.View;

import java.io.File;
import java.io.InterruptedIOException;
import java.util.function.LongConsumer;

import net.telrario.office.fc.xls.Reader.PivotTableDetails;
import net.telrario.office.system.LatestTaskExecutor;
import net.telrario.officereader.ui.fragments.dialogs.PivotDetailsDialogFragment;

public final class PivotPageLoader implements LongConsumer {
	public final PivotDetailsDialogFragment fragment;
	public final File file;
	public final PivotTableDetails.Table table;
	public final int pageIndex;
	public final LatestTaskExecutor executor;
	public final View view;

	public PivotPageLoader(final PivotDetailsDialogFragment pivotDetailsDialogFragment, final File file, final PivotTableDetails.Table table, final int pageIndex, final LatestTaskExecutor executor, final View view) {
		this.fragment = pivotDetailsDialogFragment;
		this.file = file;
		this.table = table;
		this.pageIndex = pageIndex;
		this.executor = executor;
		this.view = view;
	}

	@Override
	public final void accept(final long n) {
		final File file = this.file;
		final PivotTableDetails.Table table = this.table;
		final int pageIndex = this.pageIndex;
		final LatestTaskExecutor executor = this.executor;
		final View view = this.view;
		final PivotDetailsDialogFragment fragment = this.fragment;
		final Handler uiHandler = fragment.handler;
		try {
			final PivotTableDetails.Page readPage = PivotTableDetails.readPage(file, table, pageIndex, 100, new PivotDiscoveryCallback(executor, n, (byte) 0));
			uiHandler.post(new PivotResultTask(fragment, executor, n, view, readPage, (byte) 2));
		} catch (InterruptedIOException ex) {
		} catch (Exception ex2) {
			// Any other failure posts an error runnable instead of throwing out of accept.
			uiHandler.post(new PivotResultTask(fragment, executor, n, view, null, (byte) 0));
		}
	}
}
