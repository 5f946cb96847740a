/*
 * A Supplier that stores a target, a string and a Serializable and runs one of four operations
 * when get is called, chosen by kind: two Cursor operations, a lookup in a SheetBundle's entries,
 * or reading preview file info. Nothing runs until get, and each call repeats the work.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.function.Supplier;

import net.telrario.officereader.ui.selection.SelectedFile;
import net.telrario.officereader.ui.tablet.TabletPreviewFileInfo;
import net.telrario.officereader.ui.tablet.TabletPreviewLoader;

import javax.xml.namespace.QName;
import org.apache.xmlbeans.XmlOptions;
import org.apache.xmlbeans.impl.store.Cursor;

public final class DeferredCall implements Supplier {

    public final byte kind;
    public final Object target;
    public final String argument;
    public final Serializable extra;
    public Context context;
    public SelectedFile file;

    /**
     * Fixes kind 0 and stores the QName in extra and the string in argument, the order case 0
     * casts them back in.
     */
    public DeferredCall(Cursor target, QName argument, String extra) {
        this.kind = 0;
        this.target = target;
        this.extra = argument;
        this.argument = extra;
    }

    /**
     * get casts target and extra by kind, so the caller must pass the types that kind's branch
     * expects, or get throws ClassCastException.
     */
    public DeferredCall(Object owner, String methodName, Serializable argument, byte kind) {
        this.kind = kind;
        this.target = owner;
        this.argument = methodName;
        this.extra = argument;
    }

    /** Kind 5: opens a selected file (its path first, else its URI) for the share ZIP. */
    public DeferredCall(Object owner, Context context, SelectedFile file, byte kind) {
        this(owner, (String) null, (Serializable) null, kind);
        this.context = context;
        this.file = file;
    }

    @Override
    public final Object get() {
        switch (kind) {
            case 0:
                return ((Cursor) target)._setAttributeText((QName) extra, argument);
            case 1:
                return ((Cursor) target)._execQuery(argument, (XmlOptions) extra);
            case 5: {
                String id = file.getPath() != null ? file.getPath() : file.getSourceUri();
                Uri uri = Uri.parse(id);
                try {
                    if (uri.getScheme() == null) return new FileInputStream(id);
                    if ("file".equals(uri.getScheme())) return new FileInputStream(uri.getPath());
                    return context.getContentResolver().openInputStream(uri);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
            // Every other kind lands here (kind 2's sheet bundle lookup among them), treating
            // argument as the file and extra as the password.
            default:
                TabletPreviewLoader previewLoader = (TabletPreviewLoader) target;
                String password = (String) extra;
                return TabletPreviewFileInfo.read(previewLoader.context, argument, password);
        }
    }
}
