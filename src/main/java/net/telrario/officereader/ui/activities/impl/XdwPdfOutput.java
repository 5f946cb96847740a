/*
 * Publishes a converted PDF into a chosen folder without overwriting an existing file. The bytes
 * are first written to a hidden temporary file in that folder. A free name is then reserved by
 * creating it empty, and the temporary file is moved over that reservation. The caller's
 * checkpoint runs between steps so the conversion can be aborted. Any failure removes both the
 * temporary file and the reserved name before the error is rethrown.
 */
package net.telrario.officereader.ui.activities.impl;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import net.telrario.officereader.converters.AtomicConversionOutput;

import unnamed.CodeUtils;
import unnamed.ConsoleListener;
import unnamed.Logger2;

public final class XdwPdfOutput {
    /**
     * Copies pdf into outputDir as "<stem>.pdf" or a suffixed variant, via a temporary file.
     * Returns null for invalid input, when the directory cannot be made, or when no output name is
     * free. checkpoint runs between
     * steps and may throw to abort. Anything thrown is rethrown after cleanup.
     */
    public static File publish(File pdf, File outputDir, String fileName,
            Runnable checkpoint) throws IOException {
        if (pdf == null || !pdf.isFile() || pdf.length() == 0 ||
                outputDir == null || fileName == null || fileName.isEmpty() ||
                checkpoint == null) {
            Logger2.log("Invalid PDF conversion output");
            return null;
        }
        checkpoint.run();
        File parent = outputDir.getCanonicalFile();
        // The second isDirectory check covers the folder being created by someone else between the
        // first check and mkdirs, since mkdirs then returns false.
        if (!parent.isDirectory() && !parent.mkdirs() && !parent.isDirectory()) {
            Logger2.log("Cannot create conversion directory");
            return null;
        }
        checkpoint.run();
        File source = new File(fileName);
        String name = source.getName();
        int dot = name.lastIndexOf('.');
        // Example: "report.v2.xdw" gives the stem "report.v2". For ".hidden" the dot is at index
        // 0, so the whole name is kept.
        String stem = dot > 0 ? name.substring(0, dot) : name;
        if (stem.isEmpty() || ".".equals(stem) || "..".equals(stem)) stem = "document";
        // Trim whole code points until the UTF-8 name fits
        while (stem.getBytes(StandardCharsets.UTF_8).length > 220) {
            // offsetByCodePoints steps back one whole code point, so a surrogate pair is never
            // split.
            stem = stem.substring(0, stem.offsetByCodePoints(stem.length(), -1));
        }

        // Created inside the target folder so that the later ATOMIC_MOVE stays on one file system.
        File temporary = File.createTempFile(".xdw-conversion-", ".tmp", parent);
        File publishedPdf = null;
        try {
            AtomicConversionOutput.writeBinary(temporary, checkpoint,
                    new ConsoleListener(pdf, checkpoint, (byte) 1));
            checkpoint.run();
            // Index 1 uses the bare stem and later indexes add a suffix built from the index.
            // createNewFile checks and creates atomically, so two publishers never reserve the
            // same name. After 10,000 taken names the method gives up.
            for (int index = 1; index <= 10_000; index++) {
                checkpoint.run();
                String suffix = index == 1 ? "" :
                        CodeUtils.concatIntStrings(index, " (", ")");
                File candidate = new File(parent, CodeUtils.concatThree(stem, suffix, ".pdf"));
                if (candidate.createNewFile()) {
                    publishedPdf = candidate;
                    break;
                }
            }
            if (publishedPdf == null) {
                Logger2.log("Cannot allocate an unused converted PDF filename");
                Files.deleteIfExists(temporary.toPath());
                return null;
            }
            checkpoint.run();
            // REPLACE_EXISTING is required because the chosen name now exists as an empty
            // reservation file.
            Files.move(temporary.toPath(), publishedPdf.toPath(),
                    StandardCopyOption.ATOMIC_MOVE,
                    StandardCopyOption.REPLACE_EXISTING);
        } catch (Throwable e) {
            // The nested finally removes the reserved name even if deleting the temporary file
            // throws.
            try {
                Files.deleteIfExists(temporary.toPath());
            } finally {
                if (publishedPdf != null) {
                    Files.deleteIfExists(publishedPdf.toPath());
                }
            }
            throw e;
        }
        // After a successful move the temporary path no longer exists, so this normally deletes
        // nothing.
        Files.deleteIfExists(temporary.toPath());
        return publishedPdf;
    }
}
