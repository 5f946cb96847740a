/*
 * Lets an object be handed an Android Context after construction.
 */
package unnamed;

import android.content.Context;

public interface ContextAttachable {
    void attachContext(Context context);
}
