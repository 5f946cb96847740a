/*
 * Sorts a mixed list with DocNameComparator and checks the resulting order of titles.
 */
package net.telrario.officereader.model.comparators;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.telrario.officereader.model.DocItem;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class DocNameComparatorTest {
    static DocItem item(String title) {
        DocItem item = new DocItem();
        item.title = title;
        return item;
    }

    @Test
    public void ordersTitlesWhateverTheirCaseWithMissingOnesFirst() {
        List<DocItem> items = Arrays.asList(item("beta"), item("ALPHA2"), null, item("Alpha"), item(null), item("alpha1"));
        items.sort(new DocNameComparator());
        List<String> titles = new ArrayList<>();
        for (DocItem item : items) titles.add(item == null ? "(no item)" : String.valueOf(item.title));
        // Null items come first, then items whose title is null, then titles compared without
        // regard to case: alpha, alpha1, alpha2 and then beta.
        assertEquals(List.of("(no item)", "null", "Alpha", "alpha1", "ALPHA2", "beta"), titles);
    }
}
