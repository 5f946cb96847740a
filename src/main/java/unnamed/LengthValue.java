package unnamed;

import org.jsoup.nodes.Range;

// Where an element's start tag (width) or end tag (height) stands in the source, when the parse
// tracked positions; value == defaultValue means the tag was implied, not written.
public final class LengthValue {
    public final int value;
    public final int defaultValue;
    private final boolean specified;

    private LengthValue(Range range) {
        this.specified = range.isTracked();
        this.value = range.startPos();
        this.defaultValue = range.endPos();
    }

    public boolean isSpecified() {
        return specified;
    }

    public static LengthValue width(HtmlElement element) {
        return new LengthValue(element.element.sourceRange());
    }

    public static LengthValue height(HtmlElement element) {
        return new LengthValue(element.element.endSourceRange());
    }
}
