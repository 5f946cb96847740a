// Stand-in for Firebase Storage (not served): an upload, which the stand-in refuses.
package com.google.firebase.storage;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.Executor;

import unnamed.TransferTask;

public final class UploadTask extends TransferTask {
    private final Task<TaskSnapshot> task;

    public UploadTask(Exception refusal) {
        this.task = Tasks.forException(refusal);
    }

    /** The upload runs as the task above; this side only carries the cancel that the viewer calls when it closes. */
    @Override
    protected Object doInBackground(Object... params) {
        return null;
    }

    public UploadTask addOnFailureListener(OnFailureListener listener) {
        task.addOnFailureListener(listener);
        return this;
    }

    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        task.addOnSuccessListener(listener);
        return this;
    }

    /** Called when the upload ends, refused or not. */
    public UploadTask addResultListener(Executor executor, OnCompleteListener<TaskSnapshot> listener) {
        task.addOnCompleteListener(executor, listener);
        return this;
    }

    public UploadTask addSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        return addOnSuccessListener(listener);
    }

    public static final class TaskSnapshot {
        private final StorageMetadata metadata;

        TaskSnapshot(StorageMetadata metadata) {
            this.metadata = metadata;
        }

        public StorageMetadata getMetadata() {
            return metadata;
        }
    }
}
