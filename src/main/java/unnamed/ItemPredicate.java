package unnamed;

import java.io.File;
import java.util.function.Predicate;

import net.telrario.officereader.model.DocItem;
import net.telrario.officereader.ui.fragments.home.AllDocsFragment;

// Matches home list entries whose file is gone, such as the old path of a renamed document.
public final class ItemPredicate implements Predicate<DocItem> {
    public final byte kind;
    public final AllDocsFragment fragment;

    public ItemPredicate(byte kind, AllDocsFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public boolean test(DocItem item) {
        return item == null || item.data == null || !new File(item.data).exists();
    }
}
