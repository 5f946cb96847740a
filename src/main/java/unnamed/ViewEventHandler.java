/*
 * Three callbacks that take raw HashMaps: one for arguments alone, one for arguments with an
 * Android Context and View, and one for returned objects.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import java.util.HashMap;

/**
 * Handler that receives maps of arguments, optionally together with a context and a view.
 */
public interface ViewEventHandler {
    void handleEvent(HashMap arguments);

    void handleViewEvent(HashMap arguments, Context context, View view);

    void handleResult(HashMap returnObjects);
}
