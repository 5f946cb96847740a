// Stand-in for Firebase's common registrar (its helper is internal in the served artifact): makes a package name
// safe to report as a platform value.
package com.google.firebase;

public final class FirebaseCommonRegistrar {
    public static String a(String value) {
        return value.replace(' ', '_').replace('/', '_');
    }
}
