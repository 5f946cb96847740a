/*
 * Creates a ShapeBudget from a Context, a name and a NodeVisitor.
 */
package unnamed;

import android.content.Context;

public interface SessionFactory {
    ShapeBudget create(Context context, String name, NodeVisitor visitor);
}
