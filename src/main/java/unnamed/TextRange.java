/*
 * A parser handle that holds a start and an end and defers every read to its Picture source,
 * passing these values along for tagged elements. Both match checks require start to be 0x80.
 * matches also needs end to equal the given tag, and matchesFirst needs end to be 0 and ignores
 * its argument. readElementUnchecked turns an IOException into an ElementParseException carrying
 * the message, so callers need not declare it.
 */
package unnamed;

import java.io.IOException;

public class TextRange implements TaggedObjectParser {
    public final int start;
    public final int end;
    public final Picture source;

    @Override
    public ElementValue getWriter() {
        return this.source.parseDefault();
    }

    @Override
    public final boolean matchesFirst(int tag) {
        return this.start == 0x80 && this.end == 0;
    }

    @Override
    public ParsedElement readElement() throws IOException {
        Picture picture = this.source;
        return picture.parseTagged(this.start, this.end);
    }

    @Override
    public final int getEnd() {
        return this.end;
    }

    @Override
    public final ParsedElement readElementUnchecked() {
        try {
            return this.readElement();
        }
        catch(IOException iOException) {
            throw new ElementParseException(iOException.getMessage(), (byte) 0);
        }
    }

    @Override
    public final int getStart() {
        return this.start;
    }

    public TextRange(int start, int end, Picture source) {
        super();
        this.start = start;
        this.end = end;
        this.source = source;
    }

    @Override
    public ElementValue getReader() throws IOException {
        // The reader is always built with argument 17, whatever start and end hold.
        return this.source.parseObject(17);
    }

    @Override
    public final boolean matches(int tag) {
        return this.start == 0x80 && this.end == tag;
    }
}
