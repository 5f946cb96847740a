package net.telrario.common.utils;

import android.content.Context;

import unnamed.ConnectivityUtils;

/** Whether the device has an internet connection now. */
public final class NetworkUtil {
    public static boolean isConnected(Context context) {
        return ConnectivityUtils.isConnected(ConnectivityUtils.getActiveNetwork(context));
    }
}
