/*
 * Abstracts a ZIP source: callers list entries with getEntries, step through them via nextEntry,
 * open each with getInputStream, then close the source.
 */
package net.telrario.office.fc.openxml4j.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;

public interface ZipEntrySource {
    default ZipEntry nextEntry(Enumeration<? extends ZipEntry> zipArchiveEntries) throws IOException {
        return zipArchiveEntries.nextElement();
    }

	void close() throws IOException;

	Enumeration<? extends ZipEntry> getEntries();
	InputStream getInputStream(ZipEntry entry) throws IOException;

}
