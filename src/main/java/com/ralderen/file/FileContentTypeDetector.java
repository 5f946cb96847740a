/*
 * Guesses a file's real extension from its content. A magic-number match gives a first answer.
 * When that answer is empty or a generic zip or doc, the file is opened as an OOXML zip and then
 * as an OLE2 compound file to tell Word, Excel and PowerPoint apart. The interrupt flag is polled
 * between these slow reads so a cancelled caller can stop early.
 */
package com.ralderen.file;

import android.os.Looper;

import com.j256.simplemagic.ContentInfo;
import com.j256.simplemagic.ContentInfoUtil;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Locale;
import java.util.zip.ZipFile;

import org.apache.poi.poifs.filesystem.POIFSFileSystem;

import unnamed.CancellationChecks;
import unnamed.FileNameJoiner;
import unnamed.MainThreadGuard;
import unnamed.PathNameExtractor;

public final class FileContentTypeDetector {

    private FileContentTypeDetector() {
    }

    /**
     * Only reads the flag, which isInterrupted leaves set, so every later check in the same call
     * sees it too.
     */
    private static void checkCancelled() throws InterruptedIOException {
        if (!Thread.currentThread().isInterrupted()) {
            return;
        }
        CancellationChecks.throwCancelled("Detection cancelled");
    }

    public static String detectExtension(String file) throws IOException {
        Looper mainLooper = Looper.getMainLooper();
        // On the main looper thread no content is read; once MainThreadGuard.guard returns, the
        // result is null, which detectFileName treats like no extension.
        if (mainLooper != null && Looper.myLooper() == Looper.getMainLooper()) {
            MainThreadGuard.guard("File content detection must run off the main thread");
            return null;
        }
        checkCancelled();
        ContentInfo match = MagicHolder.UTIL.findMatch(file);
        checkCancelled();
        String[] ext = match != null ? match.getFileExtensions() : null;
        String extension = ext != null && ext.length != 0 ? ext[0].toLowerCase(Locale.ROOT) : "";
        // Example: an .xlsx package matched as "zip" goes to detectOfficeContainer, finds
        // xl/workbook.xml and returns "xlsx"; if the probe finds nothing, the plain "zip" is kept.
        if (extension.isEmpty() || "zip".equals(extension) || "doc".equals(extension)) {
            String officeExtension = detectOfficeContainer(new File(file));
            if (!officeExtension.isEmpty()) {
                return officeExtension;
            }
        }
        return extension;
    }

    public static String detectFileName(String path) throws IOException {
        String extension = detectExtension(path);
        // The path comes back unchanged when no extension is found; a path already ending in a dot
        // gets an empty separator so no second dot is added.
        return extension == null || extension.isEmpty()
                ? path
                : FileNameJoiner.join(PathNameExtractor.extractName(path), path.endsWith(".") ? "" : ".", extension);
    }

    private static String detectOfficeContainer(File file) throws IOException {
        checkCancelled();
        try (ZipFile zip = new ZipFile(file)) {
            if (null != zip.getEntry("word/document.xml")) {
                return "docx";
            }
            if (null != zip.getEntry("xl/workbook.xml")) {
                return "xlsx";
            }
            if (null != zip.getEntry("ppt/presentation.xml")) {
                return "pptx";
            }

        } catch (IOException ignored) {
        }
        checkCancelled();
        // Opened read-only; I/O and runtime parse failures both mean "not OLE2" and fall through
        // to the empty result, and PowerPoint is tested before Word.
        try (POIFSFileSystem fs = new POIFSFileSystem(file, true)) {
            if (fs.getRoot().hasEntry("PowerPoint Document")) {
                return "ppt";
            }
            if (fs.getRoot().hasEntry("WordDocument")) {
                return "doc";
            }
            if (fs.getRoot().hasEntry("Workbook") || fs.getRoot().hasEntry("Book")) {
                return "xls";
            }

        } catch (IOException | RuntimeException ignored) {
        }
        checkCancelled();
        return "";
    }

    // 嵌套类只在首次访问 UTIL 时才会被加载
    public static final class MagicHolder {
        /**
         * The JVM initialises a class once even under concurrent first access, so all callers
         * share one ContentInfoUtil.
         */
        public static final ContentInfoUtil UTIL = new ContentInfoUtil();

        private MagicHolder() {
        }
    }
}
