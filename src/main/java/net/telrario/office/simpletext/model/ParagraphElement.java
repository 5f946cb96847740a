package net.telrario.office.simpletext.model;

import java.util.ArrayList;
import java.util.List;

/** A paragraph: its runs in order, and paragraph attributes. */
public class ParagraphElement extends AbstractElement {
    private final List<LeafElement> leaves = new ArrayList<>();

    /** Appends a run and places it at the paragraph's end offset. */
    public void appendLeaf(LeafElement leaf) {
        leaf.setStartOffset(end);
        end += leaf.getText().length();
        leaf.setEndOffset(end);
        leaves.add(leaf);
    }

    public List<LeafElement> getLeaves() {
        return leaves;
    }

    public String getText() {
        StringBuilder sb = new StringBuilder();
        for (LeafElement leaf : leaves) sb.append(leaf.getText());
        return sb.toString();
    }
}
