package net.telrario.officereader.utils;

import net.telrario.officereader.utils.validators.FileTypeValidator;

/** DrawableUtil under the name most screens use, with the file-type icon lookup beside it. */
public final class DrawableUtils extends DrawableUtil {
    private DrawableUtils() {
    }

    /** The icon of the file's type, or 0 when the type is unknown. */
    public static int getImageResourceId(String fileName) {
        return FileTypeValidator.getImageResourceId(fileName);
    }
}
