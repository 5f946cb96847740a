/*
 * Builds a JSON palette of hex colours for the editor document, resolved against a context whose
 * night mode is forced to the requested theme. The themeKey form asks RememberService.isDarkMode
 * and then defers to the boolean form. context() copies the configuration and swaps only the night
 * bits, so colours come from the day or night resource set regardless of the system setting.
 */
package net.telrario.officereader.ui.edit;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

import net.telrario.officereader.R;
import net.telrario.officereader.services.RememberService;

import org.json.JSONException;
import org.json.JSONObject;

public final class EditorDocumentAppearance {
    public static boolean isDark(Context context, String themeKey) {
        return new RememberService(context).isDarkMode(themeKey);
    }

    public static JSONObject theme(Context context, String themeKey) throws JSONException {
        return theme(context, isDark(context, themeKey));
    }

    public static JSONObject theme(Context context, boolean dark) throws JSONException {
        Context activeContext = context(context, dark);
        return new JSONObject()
                .put("background", colorHex(activeContext, R.color.colorBackground))
                .put("text", colorHex(activeContext, R.color.textColorPrimary))
                .put("secondary", colorHex(activeContext, R.color.textColorSecondary))
                .put("accent", colorHex(activeContext, R.color.sort_option_selected_foreground))
                .put("line", colorHex(activeContext, R.color.colorDivider))
                .put("surface", colorHex(activeContext, R.color.fabBackground))
                .put("paper", colorHex(activeContext, R.color.colorViewerNightPage))
                .put("outside", colorHex(activeContext, R.color.colorOfficePagedCanvas));
    }

    public static Context context(Context context, boolean dark) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        // Clears the night-mode bits and sets YES or NO, leaving the other uiMode bits as they
        // were.
        configuration.uiMode = (configuration.uiMode & ~Configuration.UI_MODE_NIGHT_MASK)
                | (dark ? Configuration.UI_MODE_NIGHT_YES
                : Configuration.UI_MODE_NIGHT_NO);
        return context.createConfigurationContext(configuration);
    }

    public static String colorHex(Context context, int color) {
        // Masking to the low 24 bits drops alpha, so 0xFF102030 becomes "#102030" and 0x0000FF
        // pads to "#0000FF"; Locale.US keeps the hex digits ASCII.
        return String.format(Locale.US, "#%06X", 0xFFFFFF & context.getColor(color));
    }
}
