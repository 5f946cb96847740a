/*
 * Deletes the named preferences file through Context and returns whether the platform reports
 * success.
 */
package unnamed;

import android.content.Context;

public abstract class SharedPreferencesUtils {
	public static final boolean deleteSharedPreferences(Context context, String name) {
		return context.deleteSharedPreferences(name);
	}
}
