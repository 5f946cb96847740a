/*
 * Callback that receives the File a user clicked.
 */
package net.telrario.officereader.files;

import java.io.File;

public interface OnClickListener {

    void onClicked(File file);

}
