package net.telrario.officereader.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

/**
 * The colour of a viewer's page counter: the document type's colour, lightened at night so the
 * counter stays readable on the dark toolbar.
 */
public final class ViewerPageCounterColors {
    static final float NIGHT_LIGHTEN = 0.35f;

    private ViewerPageCounterColors() {
    }

    public static int formatColor(Context context, int color) {
        int night = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return night == Configuration.UI_MODE_NIGHT_YES ? ColorUtils.blendARGB(color, Color.WHITE, NIGHT_LIGHTEN) : color;
    }
}
