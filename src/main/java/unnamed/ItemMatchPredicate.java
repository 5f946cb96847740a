package unnamed;

import java.util.function.Predicate;

import net.telrario.officereader.model.DocItem;

// Matches list items that stand for the same document as the target (same path).
public final class ItemMatchPredicate implements Predicate<DocItem> {
    public final byte kind;
    public final DocItem target;

    public ItemMatchPredicate(byte kind, DocItem target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public boolean test(DocItem item) {
        return item == target || (item != null && item.data != null && item.data.equals(target.data));
    }
}
