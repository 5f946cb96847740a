/*
 * A WorkManager worker that keeps a live data list of document items passed to its constructor.
 * doWork reports success at once without reading or changing that list.
 */
package net.telrario.officereader.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.ArrayList;

import net.telrario.officereader.model.DocItem;

public class SearchWorker extends Worker {

    private MutableLiveData<ArrayList<DocItem>> docItems;

    public SearchWorker(@NonNull Context context, @NonNull WorkerParameters workerParams, MutableLiveData<ArrayList<DocItem>> docItems) {
        super(context, workerParams);

        this.docItems = docItems;
    }

    @NonNull
    @Override
    public Result doWork() {
        return Result.success();
    }
}
