// Stand-in for Firebase Storage (not served): the stored object an upload produced.
package com.google.firebase.storage;

public final class StorageMetadata {
    private final StorageReference reference;

    StorageMetadata(StorageReference reference) {
        this.reference = reference;
    }

    public StorageReference getReference() {
        return reference;
    }
}
