package net.telrario.officereader.ui.activities.comic;

import android.content.Context;

import java.io.IOException;

import net.sf.sevenzipjbinding.SevenZipNativeInitializationException;

import unnamed.ArchiveComicSource;

/// [ArchiveComicSource] for CBZ comic archives.
public final class CbzFileSource extends ArchiveComicSource {
    /**
     * Only the name passed to [ArchiveComicSource] differs; all archive handling is inherited.
     */
    public CbzFileSource(Context context, String cachedPath) throws IOException, SevenZipNativeInitializationException {
        super(context, cachedPath, "CBZPageSource");
    }
}
