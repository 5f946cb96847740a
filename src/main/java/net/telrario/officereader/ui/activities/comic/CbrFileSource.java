package net.telrario.officereader.ui.activities.comic;

import android.content.Context;

import java.io.IOException;

import net.sf.sevenzipjbinding.SevenZipNativeInitializationException;

import unnamed.ArchiveComicSource;

/// [ArchiveComicSource] for CBR comic archives.
public final class CbrFileSource extends ArchiveComicSource {
    /**
     * Only the name passed to [ArchiveComicSource] differs; all archive handling is inherited.
     */
    public CbrFileSource(Context context, String cachedPath) throws IOException, SevenZipNativeInitializationException {
        super(context, cachedPath, "CBRPageSource");
    }
}
