/*
 * Draws the material switch scaled to 95 percent about its centre, leaving its measured size
 * unchanged.
 */
package net.telrario.officereader.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.google.android.material.materialswitch.MaterialSwitch;

public final class AboutMenuVisibilitySwitch extends MaterialSwitch {

    public AboutMenuVisibilitySwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {
        int save = canvas.save();
        canvas.scale(0.95f, 0.95f, getWidth() / 2.0f, getHeight() / 2.0f);
        super.onDraw(canvas);
        // Restoring to the saved count drops the scale before anything else draws on this canvas.
        canvas.restoreToCount(save);
    }
}
