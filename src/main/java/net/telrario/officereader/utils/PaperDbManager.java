/*
 * Initialises the Paper database once per process with the application context. Double-checked
 * locking on the volatile flag means later calls skip the lock. Using the application context
 * keeps an Activity passed in from being held.
 */
package net.telrario.officereader.utils;

import android.content.Context;

import io.paperdb.Paper;

public class PaperDbManager {

    public static volatile boolean initialized = false;
    public static final Object LOCK = new Object();

    public static void init(Context context) {
        if (!initialized) {
            synchronized (LOCK) {
                if (!initialized) {
                    // Initialize Paper DB with application context
                    Paper.init(context.getApplicationContext());
                    initialized = true;
                }
            }
        }
    }
}
