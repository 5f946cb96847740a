// Stand-in for Cloud Firestore (not served): a document path whose read fails, as without a network.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class DocumentReference {
    private final String path;

    DocumentReference(String path) {
        this.path = path;
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forException(new IllegalStateException("Firestore unavailable: " + path));
    }
}
