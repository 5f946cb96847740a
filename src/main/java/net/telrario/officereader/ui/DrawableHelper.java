package net.telrario.officereader.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import unnamed.Log2;
import unnamed.Preconditions2;

/**
 * Fluent helper. tint() must succeed before get() or applyTo() has a drawable to hand out.
 */
public class DrawableHelper {
    public final Context context;
    public Drawable sourceDrawable;
    public Drawable resultDrawable;
    public int tintColor;

    public DrawableHelper(Context context) {
        this.context = context;
    }

    public static DrawableHelper withContext(Context context) {
        return new DrawableHelper(context);
    }

    public DrawableHelper withDrawable(int resourceId) {
        sourceDrawable = context.getDrawable(resourceId);
        return this;
    }

    public DrawableHelper withDrawable(Drawable drawable) {
        sourceDrawable = drawable;
        return this;
    }

    public DrawableHelper withColor(int value, @Nullable Resources.Theme theme) {
        tintColor = value;
        return this;
    }

    public DrawableHelper withColor(int id) {
        this.tintColor = context.getResources().getColor(id, null);
        return this;
    }

    /**
     * Returns null instead of this when the drawable or color is missing, so a chained call after
     * it throws.
     */
    public DrawableHelper tint() {
        if (sourceDrawable == null) {
            Preconditions2.fail("drawable is null");
            return null;
        }

        // A color of 0 counts as unset, so fully transparent black cannot be used as a tint.
        if (tintColor == 0) {
            Log2.error("color is not set");
            return null;
        }

        // mutate() keeps the tint from reaching other drawables that share this constant state.
        // SRC_IN keeps the shape's alpha and replaces its color.
        Drawable xDrawable = sourceDrawable.mutate();
        xDrawable.setTint(tintColor);
        xDrawable.setTintMode(PorterDuff.Mode.SRC_IN);
        resultDrawable = xDrawable;

        return this;
    }

    public Drawable get() {
        if (resultDrawable == null) {
            Preconditions2.fail("background is null");
            return null;
        }
        return resultDrawable;
    }

    public void applyTo(ImageView imageView) {
        if (resultDrawable != null) {
            imageView.setImageDrawable(resultDrawable);
        } else {
            Preconditions2.fail("background is null");
        }
    }

    public void applyTo(MenuItem menuItem) {
        if (resultDrawable != null) {
            menuItem.setIcon(resultDrawable);
        } else {
            Preconditions2.fail("background is null");
        }
    }
}
