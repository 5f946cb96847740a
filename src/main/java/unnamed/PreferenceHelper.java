package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

// The app's default shared preferences (the file the preference framework uses).
public final class PreferenceHelper {
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }
}
