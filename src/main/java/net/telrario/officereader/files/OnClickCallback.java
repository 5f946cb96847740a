/*
 * Receives a folder to open. The bottom sheet passes its own folder, which may be null.
 */
package net.telrario.officereader.files;

import java.io.File;

public interface OnClickCallback {

    void onClick(File folder);
}
