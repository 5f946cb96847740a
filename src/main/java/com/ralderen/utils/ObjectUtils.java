package com.ralderen.utils;

// ObjectUtil under the plural name some screens import, with the not-null check they use.
public final class ObjectUtils extends ObjectUtil {
    private ObjectUtils() {
    }

    public static boolean isNotNull(Object value) {
        return value != null;
    }
}
