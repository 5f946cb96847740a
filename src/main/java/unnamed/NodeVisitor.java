package unnamed;

import android.content.Context;

/**
 * Answers the versions a module lookup weighs (SessionFactory): the local version of a named
 * module and its remote one. ViewThemeHelper's instance answers its budget and 0.
 */
public interface NodeVisitor {
    int getBudget(Context context, String name);

    int resolveFlags(Context context, String name, boolean flag);
}
