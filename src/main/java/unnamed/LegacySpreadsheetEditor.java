/*
 * Rewrites a legacy compound-document spreadsheet with one root-level stream's content replaced.
 * It also holds two unrelated helpers: a null-safe equality test and a lazily created shared
 * session holder. rebuildWithReplacement checks a memory budget and copies the whole tree through
 * copyEntries into a new file system. It then serializes the copy and rejects or patches it by
 * comparing the directory entries of the source and rebuilt bytes.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;

import net.telrario.office.util.DocumentReadMemoryGuard;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.DocumentEntry;
import org.apache.poi.poifs.filesystem.DocumentInputStream;
import org.apache.poi.poifs.filesystem.Entry;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

public abstract class LegacySpreadsheetEditor {

    /**
     * Shared holder set by getInstance; it is null until the first call.
     */
    public static SharedSessionHolder instance;

    /**
     * True when both are the same reference, including both null. A null first argument with a
     * non-null second gives false without calling equals.
     */
    public static boolean equalsNullSafe(Object a, Object a2) {
        return a == a2 || a != null && a.equals(a2);
    }

    public static byte[] rebuildWithReplacement(byte[] src, POIFSFileSystem fileSystem, String targetEntryName, byte[] newContent) throws IOException {

        DocumentReadMemoryGuard guard = new DocumentReadMemoryGuard();
        // The budget is twice the source size plus three times the new content; for 1000 source
        // bytes and 200 new bytes that is 2600. Both terms are computed as long, so large inputs
        // do not overflow int.
        long sourceBudget = (long)src.length << 1;
        guard.checkAllocation(sourceBudget + (long)newContent.length * 3L);
        CompoundFileSanitizer.validate(src);
        // Maps each directory entry name to its offset in src; the loop below uses these offsets
        // to compare and patch the rebuilt bytes.
        LinkedHashMap<String, Integer> src_entries = CompoundFileSanitizer.readDirectoryEntries(src, CompoundFileSanitizer.parseHeader(src));

        byte[] rebuilt;

        try (POIFSFileSystem dst = new POIFSFileSystem()) {
            int[] entryCounter = new int[]{0};
            // Replacement is enabled only at the root, because copyEntries passes false for
            // subdirectories, so a same-named stream deeper in the tree is copied unchanged. The
            // one-element array lets all recursive calls share one entry count.
            copyEntries(fileSystem.getRoot(), dst.getRoot(), targetEntryName, newContent, true, 0, entryCounter);

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            dst.writeFilesystem(bos);
            rebuilt = bos.toByteArray();
            CompoundFileSanitizer.validate(rebuilt);

            LinkedHashMap<String, Integer> rebuilt_entries = CompoundFileSanitizer.readDirectoryEntries(rebuilt, CompoundFileSanitizer.parseHeader(rebuilt));

            // Entries dropped by copyEntries's depth or count limits change the name set and make
            // this check throw.
            if (!src_entries.keySet().equals(rebuilt_entries.keySet())) {
                throw new IOException("Legacy spreadsheet is not safely editable");
            }

            // For each name, a differing byte at offset 66 within its directory entry aborts the
            // rebuild with IOException.
            for(String entryName : src_entries.keySet()) {
                int srcOffset = src_entries.get(entryName);
                int rebuiltOffset = rebuilt_entries.get(entryName);
                if (src[srcOffset + 66] != rebuilt[rebuiltOffset + 66]) {
                    throw new IOException("Legacy spreadsheet is not safely editable");
                }

                // carry the 36 bytes at offset 80 of each directory entry over from the source
                System.arraycopy(src, srcOffset + 80, rebuilt, rebuiltOffset + 80, 36);
            }

            // Validated again because the loop above changed bytes inside the directory after the
            // first validation.
            CompoundFileSanitizer.validate(rebuilt);
        }

        return rebuilt;
    }

    /**
     * Recursively copies a directory's storage class id and children into destination. Beyond
     * depth 128 it logs and copies nothing from that directory. Once the shared counter passes
     * 100000 it logs and stops the current loop; since the counter only grows, each enclosing loop
     * also stops on its next entry. Neither limit throws.
     */
    public static void copyEntries(DirectoryEntry source, DirectoryEntry destination, String targetName, byte[] replacement, boolean replaceTarget, int depth, int[] counter) throws IOException {
        if (depth > 128) {
            Logger2.warn("Legacy spreadsheet is not safely editable");
        } else {
            destination.setStorageClsid(source.getStorageClsid());

            for(Entry entry : source) {
                ++counter[0];
                if (counter[0] > 100000) {
                    Logger2.warn("Legacy spreadsheet is not safely editable");
                    break;
                }

                if (entry.isDirectoryEntry()) {
                    copyEntries((DirectoryEntry)entry, destination.createDirectory(entry.getName()), targetName, replacement, false, depth + 1, counter);
                } else if (replaceTarget && entry.getName().equals(targetName)) {
                    destination.createDocument(targetName, new ByteArrayInputStream(replacement));
                } else {
                    // The stream is closed in finally, so it is released even when createDocument
                    // fails.
                    DocumentInputStream stream = new DocumentInputStream((DocumentEntry)entry);
                    try {
                        destination.createDocument(entry.getName(), stream);
                    } finally {
                        stream.close();
                    }
                }
            }
        }
    }

    /**
     * Synchronized so that concurrent first calls create only one holder. The holder keeps the
     * application context and is registered as a listener on its own connection. Later calls
     * return it whatever context and intent they pass.
     */
    public static synchronized SessionHandle getInstance(Context context, Intent intent) {
        SharedSessionHolder holder = instance;
        if (holder == null) {
            holder = new SharedSessionHolder(context.getApplicationContext(), intent);
            holder.connection.listeners.add(holder);
            instance = holder;
        }
        return holder;
    }
}
