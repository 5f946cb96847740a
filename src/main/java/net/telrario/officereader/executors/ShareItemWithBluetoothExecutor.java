package net.telrario.officereader.executors;

import android.content.Context;

/** Shares a file straight to the system Bluetooth app: a ShareItemExecutor aimed at its package. */
public final class ShareItemWithBluetoothExecutor {
    public static final String BLUETOOTH_PACKAGE = "com.android.bluetooth";

    private ShareItemWithBluetoothExecutor() {
    }

    public static ShareItemExecutor newInstance(Context context, String sharePath) {
        return ShareItemExecutor.newInstance(context, sharePath, BLUETOOTH_PACKAGE);
    }
}
