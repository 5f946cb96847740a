package com.ralderen.utils;

// OrientationUtil under the plural name some screens import.
public final class OrientationUtils extends OrientationUtil {
    private OrientationUtils() {
    }
}
