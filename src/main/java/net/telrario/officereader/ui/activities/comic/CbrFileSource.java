package net.telrario.officereader.ui.activities.comic;

import android.content.Context;

import java.io.IOException;

import net.sf.sevenzipjbinding.SevenZipNativeInitializationException;

import unnamed.ArchivePageSource;

/// [ArchivePageSource] for CBR comic archives.
public final class CbrFileSource extends ArchivePageSource {
    /**
     * Only the name passed to [ArchivePageSource] differs; all archive handling is inherited.
     */
    public CbrFileSource(Context context, String cachedPath) throws IOException, SevenZipNativeInitializationException {
        super(context, cachedPath, "CBRPageSource");
    }
}
