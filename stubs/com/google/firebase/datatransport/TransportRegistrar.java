// Stand-in for Firebase's data transport registrar: no event transport is served here, so each factory
// (a: default, b: legacy, c: proto) returns null, which its components take as "no transport".
package com.google.firebase.datatransport;

public final class TransportRegistrar {
    public static Object a(Object container) {
        return null;
    }

    public static Object b(Object container) {
        return null;
    }

    public static Object c(Object container) {
        return null;
    }
}
