/*
 * Loads one email document at a time on a background thread and publishes its progress as State
 * objects. Each load cancels the previous task, passes the previous result to a shared cleanup
 * thread, publishes a loading state and gives the new task the incremented loadId. onCleared stops
 * loading and releases the last result the same way.
 */
package net.telrario.officereader.viewmodels;

import android.app.Application;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import androidx.lifecycle.AndroidViewModel;
import unnamed.DispatchRunnable3;
import unnamed.DispatchTask3;
import unnamed.EmlDocument;
import unnamed.MutableState;
import unnamed.ObservableState;

public final class EmlViewModel extends AndroidViewModel {
	/**
	 * Static, so one cleanup thread is shared by every instance; it is not shut down here.
	 */
	public static final ExecutorService cleanupExecutor =
			Executors.newSingleThreadExecutor();
	public final ExecutorService loadExecutor =
			Executors.newSingleThreadExecutor();
	public final MutableState stateFlow = new MutableState();
	public String path;
	public Future<?> loadTask;
	public EmlDocument loadedResult;
	public int loadId;
	public boolean cleared;

	public EmlViewModel(Application application) {
		super(application);
	}

	public ObservableState getState() {
		return stateFlow;
	}

	public synchronized void load(String nextPath) {
		// Repeating the current path does not restart loading; after clearing every call is
		// ignored.
		if (cleared || nextPath.equals(path)) return;
		path = nextPath;
		int currentLoad = ++loadId;
		if (loadTask != null) loadTask.cancel(true);
		if (loadedResult != null)
			cleanupExecutor.execute(
					new DispatchRunnable3((byte) 1, loadedResult));
		loadedResult = null;
		stateFlow.set(new State(path, null, null));
		loadTask = loadExecutor.submit(new DispatchTask3(this, nextPath, currentLoad, (byte) 4));
	}

	@Override
	public synchronized void onCleared() {
		cleared = true;
		// Incremented so the loadId of any task still running no longer matches.
		loadId++;
		if (loadTask != null) loadTask.cancel(true);
		loadExecutor.shutdownNow();
		if (loadedResult != null)
			cleanupExecutor.execute(
					new DispatchRunnable3((byte) 1, loadedResult));
		loadedResult = null;
	}

	public static final class State {
		public final String path;
		public final EmlDocument result;
		public final Exception error;

		public State(String path, EmlDocument result, Exception error) {
			this.path = path;
			this.result = result;
			this.error = error;
		}

		/**
		 * Loading means neither result nor error is set, which is the state load publishes.
		 */
		public boolean loading() { return result == null && error == null; }
	}
}
