package net.telrario.office.common.picture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

import net.telrario.office.thirdpart.wmf.util.WMFUtil;

/** Converts pictures that Android cannot draw (WMF and the like) into PNG files. */
public class PictureConvertManager {
    /** Picture types by id; the index is the id. */
    private static final String[] TYPES = {"png", "jpeg", "wmf", "emf", "pict", "dib", "bmp", "gif", "tiff"};

    public static Integer fromName(String name) {
        String n = name == null ? "" : name.toLowerCase(Locale.ROOT).replace("jpg", "jpeg").replace("tif", "tiff").replace("tifff", "tiff");
        for (int i = 0; i < TYPES.length; i++) if (TYPES[i].equals(n)) return i;
        return -1;
    }

    public static String fromId(Integer id) {
        return id == null || id < 0 || id >= TYPES.length ? null : TYPES[id];
    }

    public static void runConversion(PictureConvertManager manager, String src, String dest, String type) {
        manager.convertPNG(src, dest, type, false);
    }

    /** Writes src as a PNG at dest; false when the picture cannot be decoded. notify is unused by the writer. */
    public boolean convertPNG(String src, String dest, String type, boolean notify) {
        try {
            if ("wmf".equalsIgnoreCase(type)) return WMFUtil.convert(src, dest, 1024, 1024) != null;
            Bitmap bitmap = BitmapFactory.decodeFile(src);
            if (bitmap == null) return false;
            try (OutputStream out = new FileOutputStream(dest)) {
                return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (IOException | RuntimeException | OutOfMemoryError e) {
            return false;
        }
    }
}
