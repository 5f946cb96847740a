/*
 * Gives provider subclasses the MediaStore Files content URI of the external volume, the base URI
 * for their queries.
 */
package net.telrario.officereader.services.providers;

import android.net.Uri;
import android.provider.MediaStore;

public abstract class AbsProvider {

    protected Uri getExternalFilesContentUri() {
        return MediaStore.Files.getContentUri("external");
    }
}
