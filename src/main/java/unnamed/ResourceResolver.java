/*
 * Interface with two String lookups against a Context, each returning an int.
 */
package unnamed;

import android.content.Context;

public interface ResourceResolver {
    int getIdentifier(final Context p0, final String p1, final boolean p2);
    
    int hasResource(final Context p0, final String p1);
}
