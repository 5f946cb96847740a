package net.telrario.advancedasynctask;

import android.os.AsyncTask;

// The app's background task: work in doInBackground, results and progress on the main thread.
public abstract class AdvancedAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
