package net.telrario.officereader.repository;

import android.net.Uri;
import android.provider.MediaStore;

/**
 * Where local documents are listed from: the media store's files table on external storage, with
 * the columns the repositories read; every file row is taken and the file name decides.
 */
public abstract class AbsRepository {

    public Uri getExternalFilesContentUri() {
        return MediaStore.Files.getContentUri("external");
    }

    public String[] getProjection() {
        return new String[] {"_id", "title", "_display_name", "_data", "mime_type"};
    }

    public String getSelection() {
        return null;
    }
}
