package unnamed;

import android.view.View;

import java.util.HashMap;

// The spreadsheet print or export task running for each view; guarded by LOCK.
public final class PrintTaskRegistry {
    public static final Object LOCK = new Object();
    public static final HashMap<View, PrintTaskHolder> tasksByView = new HashMap<>();
}
