/*
 * Lets code that holds any Context find the enclosing preview host by unwrapping ContextWrapper
 * layers until it reaches a context that implements this interface, or a plain context.
 */
package net.telrario.officereader.ui.tablet;

import android.content.Context;
import android.content.ContextWrapper;

import java.util.Set;

import unnamed.MiscUtils;

/** Host that can show a document preview. */
public interface DocumentPreviewHost {
    boolean showDocumentPreview(String path, String fileName);

    /** Path of the document currently shown in the preview. */
    String getDocumentPreviewPath();

    /** Walks the context wrapper chain to find a host. */
    static DocumentPreviewHost find(Context context) {
        // An identity set ends the walk with null if the wrapper chain loops back on itself.
        final Set<Context> visited = MiscUtils.newIdentitySet();
        while (context != null && visited.add(context)) {
            if (context instanceof DocumentPreviewHost) return (DocumentPreviewHost) context;
            if (!(context instanceof ContextWrapper)) return null;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
