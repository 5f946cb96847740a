/*
 * Returns a file's identity key from its basic attributes without following symbolic links, so a
 * link yields its own key rather than its target's; the key is null where the file system offers
 * none.
 */
package net.telrario.officereader.ui.tablet;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;

public abstract class FileKeyHelper {

    public static Object getFileKey(File file) throws IOException {
        Path path = file.toPath();
        LinkOption[] linkOptions = new LinkOption[] { LinkOption.NOFOLLOW_LINKS };
        return Files.readAttributes(path, BasicFileAttributes.class, linkOptions).fileKey();
    }
}
