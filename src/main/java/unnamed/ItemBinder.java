package unnamed;

import java.io.File;
import java.util.function.BiConsumer;

import net.telrario.officereader.files.FolderAdapter;
import net.telrario.officereader.files.FolderFragment;

// After a row action: puts the renamed file (second) in place of the first, or drops it when second is null.
// Kind 8 acts on a FolderAdapter, 9 on a FolderFragment's current adapter.
public final class ItemBinder implements BiConsumer<File, File> {
    public final byte kind;
    public final Object target;

    public ItemBinder(byte kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void accept(File oldFile, File newFile) {
        FolderAdapter adapter = kind == 8 ? (FolderAdapter) target : ((FolderFragment) target).adapter;
        if (adapter != null) adapter.replaceItem(oldFile, newFile);
    }
}
