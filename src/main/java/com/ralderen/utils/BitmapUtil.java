package com.ralderen.utils;

import android.graphics.Bitmap;

// Scales a bitmap down so that its longer side is at most the given size, keeping its shape.
public class BitmapUtil {

    public static Bitmap resize(Bitmap bitmap, int maxSize) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int longer = Math.max(width, height);
        if (maxSize <= 0 || longer <= maxSize) return bitmap;
        float scale = maxSize / (float) longer;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), true);
    }
}
