// Stand-in for Firebase Storage's component registrar (not served): provides the storage stand-in.
package com.google.firebase.storage;

public final class StorageRegistrar {
    public static Object a(StorageRegistrar registrar, Object container) {
        return FirebaseStorage.getInstance();
    }
}
