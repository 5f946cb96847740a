package net.telrario.officereader.ui.fragments.home;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import unnamed.FileExtensions2;

/**
 * Scope of the home "All Documents" tab: a fixed allow-list of document extensions.
 * Hidden names and names without an extension are rejected.
 */
public final class AllDocsFileFilter {

    /** The extension allow-list, lowercase. */
    public static final Set DOC_EXTENSIONS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList("doc",
            "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "epub", "hwp", "xdw", "xbd", "odt", "ods", "odp",
            "udf", "jtd", "jtt", "jttc")));

    /** Name-only predicate: has an extension in {@link #DOC_EXTENSIONS}. */
    public static boolean accepts(String name) {
        // All three checks must pass. A null name is rejected before any helper runs, and an
        // extension index below 1 is rejected whatever the extension is.
        return name != null && !FileExtensions2.isHiddenName(name)
                && FileExtensions2.findExtensionIndex(name) >= 1
                && DOC_EXTENSIONS.contains(FileExtensions2.getExtension(name, false));
    }
}
