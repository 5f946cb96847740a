// Stand-in for the data transport runtime's alarm receiver (its field is internal in the served artifact): counts
// the alarms it received; no upload runs behind it.
package com.google.android.datatransport.runtime.scheduling.jobscheduling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmManagerSchedulerBroadcastReceiver extends BroadcastReceiver {
    public static int a;

    @Override
    public void onReceive(Context context, Intent intent) {
        a++;
    }
}
