/*
 * Writes conversion output to a temporary file in the destination's own directory, then moves it
 * over the destination in one atomic step. Readers see either the old file or the complete new
 * one. writeBinary gives the action a raw stream, and write wraps it in a buffered UTF-8 writer.
 * cancellationCheck runs before the temp file is made, after the action, and before the move.
 * Being a Runnable, it can abort only by throwing. If the parent directory can't be found or
 * created, each method logs a warning and returns without writing.
 */
package net.telrario.officereader.converters;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import unnamed.Logger2;

public final class AtomicConversionOutput
{
    @FunctionalInterface
    public interface Action
    {
        void write(Writer out) throws IOException;

    }
    @FunctionalInterface
    public interface BinaryAction {
        void write(OutputStream out) throws IOException;
    }
    public static void writeBinary(File destFile, Runnable cancellationCheck, BinaryAction action) throws IOException
    {
        // The parent is resolved from the canonical path so the temp file lands in the same
        // directory, and so on the same filesystem, which ATOMIC_MOVE needs.
        File parent = destFile.getCanonicalFile().getParentFile();
        if (parent == null) {
            Logger2.warn("Cannot create conversion directory");
            return;
        }
        if (!parent.isDirectory()) {
            if (!parent.mkdirs()) {
                Logger2.warn("Cannot create conversion directory");
                return;
            }
        }

        cancellationCheck.run();
        File temp = File.createTempFile(".conversion-", ".tmp", parent);
        try {
            try (FileOutputStream out = new FileOutputStream(temp)) {
                action.write(out);
                cancellationCheck.run();
                out.flush();
                // Syncing before the move forces the bytes to storage, so the destination name
                // never points at data that hasn't reached the disk yet.
                out.getFD().sync();
            }
            cancellationCheck.run();
            Files.move(temp.toPath(), destFile.toPath(),
                    StandardCopyOption.ATOMIC_MOVE,
                    StandardCopyOption.REPLACE_EXISTING);
        } finally {
            // After a successful move the temp path no longer exists and this does nothing. After
            // a failure or a cancellation it removes the leftover file.
            Files.deleteIfExists(temp.toPath());
        }
    }

    public static void write(File destFile, Runnable cancellationCheck, Action action) throws IOException {
        File parent = destFile.getCanonicalFile().getParentFile();
        if (parent == null) {
            Logger2.warn("Cannot create conversion directory");
            return;
        }
        if (!parent.isDirectory()) {
            if (!parent.mkdirs()) {
                Logger2.warn("Cannot create conversion directory");
                return;
            }
        }

        cancellationCheck.run();
        File temp = File.createTempFile(".conversion-", ".tmp", parent);
        try {
            try (FileOutputStream fileOut = new FileOutputStream(temp);
                 Writer out = new BufferedWriter(new OutputStreamWriter(
                         fileOut, StandardCharsets.UTF_8))) {
                action.write(out);
                cancellationCheck.run();
                // The writer is flushed before syncing fileOut, because sync only covers bytes the
                // buffered writer has already passed down.
                out.flush();
                fileOut.getFD().sync();
            }
            cancellationCheck.run();
            Files.move(temp.toPath(), destFile.toPath(), StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
        } finally {
            Files.deleteIfExists(temp.toPath());
        }
    }

}
