/*
 * Walks a directory tree without recursion, counting regular files and summing their sizes into a
 * FolderSizeInfo. When part of the tree cannot be read or measured, the walk carries on and marks
 * the result incomplete. Two parallel stacks hold each open directory's stream and its iterator:
 * entering a directory pushes both and finishing one pops both, so the stacks always have equal
 * size. The cancel callback and the thread's interrupt flag are checked before the walk and before
 * each entry. The finally block closes every stream still open on any exit.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.concurrent.CancellationException;

public abstract class DirectorySizes {
    /**
     * UTF-8 continuation bytes are 0x80–0xBF, which are -128 to -65 as signed bytes, so anything
     * above -65 is not one; for example 'A' (65) or the lead byte 0xC3 (-61).
     */
    public static boolean isNotContinuationByte(byte b) {
        return b > -65;
    }

    public static FolderSizeInfo computeSize(File folderRoot, Cancellation cancelControl) throws IOException {
        FolderSizeInfo stats = new FolderSizeInfo();
        ArrayDeque<DirectoryStream<Path>> activeStreams = new ArrayDeque<>();
        ArrayDeque<Iterator<Path>> itStack = new ArrayDeque<>();

        try {
            if (!cancelControl.getAsBoolean() && !Thread.currentThread().isInterrupted()) {
                // NOFOLLOW_LINKS makes a symlink to a directory fail this check, so the root must
                // be a real directory.
                if (!Files.isDirectory(folderRoot.toPath(), LinkOption.NOFOLLOW_LINKS)) {
                    throw new IOException("Folder is unavailable");
                }

                DirectoryStream<Path> initialStream = Files.newDirectoryStream(folderRoot.toPath());
                try {
                    Iterator<Path> it = initialStream.iterator();
                    activeStreams.push(initialStream);
                    itStack.push(it);
                } catch (RuntimeException error) {
                    // The stream is not yet on the stack, so the finally block would not see it;
                    // it is closed here before rethrowing.
                    initialStream.close();
                    throw error;
                }

                while (!itStack.isEmpty()) {
                    if (cancelControl.getAsBoolean() || Thread.currentThread().isInterrupted()) {
                        throw new CancellationException();
                    }

                    Path entry;
                    try {
                        Iterator<Path> currentIt = itStack.peek();
                        // An exhausted iterator means this directory is finished, so its iterator
                        // and stream are popped together.
                        if (!currentIt.hasNext()) {
                            itStack.pop();
                            activeStreams.pop().close();
                            continue;
                        }
                        entry = currentIt.next();
                    } catch (RuntimeException error) {
                        // A failure while iterating abandons the rest of this one directory and
                        // flags the result, rather than failing the whole walk.
                        stats.incomplete = true;
                        itStack.pop();
                        activeStreams.pop().close();
                        continue;
                    }

                    try {
                        BasicFileAttributes attrs = Files.readAttributes(entry, BasicFileAttributes.class, new LinkOption[]{LinkOption.NOFOLLOW_LINKS});

                        if (attrs.isDirectory()) {
                            // Depth is capped at 64 open directories, so deeper subtrees are
                            // skipped and the result is flagged.
                            if (activeStreams.size() >= 64) {
                                stats.incomplete = true;
                                continue;
                            }

                            DirectoryStream<Path> childStream = Files.newDirectoryStream(entry);
                            try {
                                Iterator<Path> childIt = childStream.iterator();
                                activeStreams.push(childStream);
                                itStack.push(childIt);
                                continue;
                            } catch (RuntimeException error) {
                                // Closes the child stream before rethrowing because it has not
                                // been pushed; the RuntimeException then leaves the method.
                                childStream.close();
                                throw error;
                            }
                        }

                        // Symlinks and other special entries are neither counted nor followed.
                        if (!attrs.isRegularFile()) {
                            continue;
                        }

                        stats.fileCount += 1L;
                        long tSize = Math.max(0L, attrs.size());
                        long size2 = stats.totalBytes;
                        // Saturating add: with totalBytes at Long.MAX_VALUE - 10 and a 20-byte
                        // file, 20 > 10, so the total is pinned at Long.MAX_VALUE and flagged.
                        if (tSize > Long.MAX_VALUE - size2) {
                            stats.totalBytes = Long.MAX_VALUE;
                            stats.incomplete = true;
                            continue;
                        }
                        stats.totalBytes = size2 + tSize;
                        continue;
                    } catch (IOException | SecurityException e) {
                    }

                    // Reached only when reading attributes or opening a child directory throws
                    // IOException or SecurityException.
                    stats.incomplete = true;
                }

                return stats;
            }

            // Cancellation or an interrupt was seen before the walk began.
            throw new CancellationException();
        } finally {
            // Close failures are swallowed so that they do not replace the method's own result or
            // exception.
            while (!activeStreams.isEmpty()) {
                try {
                    activeStreams.pop().close();
                } catch (IOException ignored) {
                }
            }

        }
    }
}
