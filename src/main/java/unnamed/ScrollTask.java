/*
 * Runs one OfficeScrollHandle action picked by the kind byte; kinds other than 0 and 1 refresh
 * progress from the page.
 */
package unnamed;

import android.os.SystemClock;

import net.telrario.officereader.ui.views.OfficeScrollHandle;

public final class ScrollTask implements Runnable
{
	public final byte kind;
	public final OfficeScrollHandle handle;

	public ScrollTask(final OfficeScrollHandle handle, byte kind)
	{
		this.kind = kind;
		this.handle = handle;
	}

	@Override
	public void run()
	{
		switch (kind)
		{
			case 1:
			{
				handle.updateTouchDelegate();
				break;
			}
			case 0:
			{
				handle.applyDeferredProgress();
				break;
			}
			default:
			{
				// Since && binds before ||, this skips while dragging, or when progress was set
				// under 1000 ms ago.
				if (handle.dragging || handle.progressSet
					&& SystemClock.uptimeMillis() - handle.lastUpdateTime < 1000L)
					return;
				handle.updateProgressFromPage();
				break;
			}
		}
	}
}
