package net.telrario.officereader.ui.activities.comic;

import java.util.concurrent.FutureTask;

import unnamed.PageLoadCallable;

// Page load that removes itself from the source's pending tasks once finished
public final class PageLoadTask extends FutureTask{

	public final BitmapSource source;
	public final int          position;

	public PageLoadTask(int position, BitmapSource.PageCallback callback , BitmapSource source){
		super(new PageLoadCallable(position,callback,source)); //Callable , this is FutureTask's constructor
		this.source   = source;
		this.position = position;
	}

	@Override
	public final void done(){
		// The two-argument remove only deletes the entry if it still maps to this task, so a newer
		// task for the same position stays. Runs on completion, failure or cancellation.
		source.pendingTasks.remove(position,this);
	}
}
