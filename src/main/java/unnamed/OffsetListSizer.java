/*
 * Sizes and writes a length-prefixed list of elements, with two strategies chosen by kind: kind 0
 * resolves each element through resolveElement, and any other kind uses asPlain. The summed
 * content size is kept in cachedSize, where a negative value means it has not been computed yet.
 * computeTotalSize, computeInlineSize and writeTo all read and fill that one field, so whichever
 * runs first fixes the value the others return. writeTo emits the tag if needed, then the varint
 * length, then each element. The builder, cursor and serializer factories pass the kind or the
 * joined element data on to new objects.
 */
package unnamed;

public final class OffsetListSizer extends NodeBase {
    /**
     * Sum of the elements' encoded sizes. A negative value marks it as not computed, and once it
     * is filled nothing in this class resets it.
     */
    public int cachedSize = -1;
    /**
     * A value of 0 selects the resolveElement path, and every other value selects the asPlain
     * path.
     */
    public final byte kind;

    public OffsetListSizer(byte kind) {
        this.kind = kind;
    }

    public OffsetListSizer(Element element1, Element element2, boolean fieldSelector) {
        super(element1, element2);
        this.kind = 0;
    }

    public OffsetListSizer(Element element1, byte kind) {
        super(element1);
        this.kind = kind;
        // Only kind 1 marks the cache unset here. Other kinds keep the initial -1,
        // which the size methods treat as not yet computed.
        if (kind == 1) {
            this.cachedSize = -1;
        }
    }

    public OffsetListSizer(ListWriter listWriter1, byte kind) {
        super(listWriter1);
        this.kind = kind;
    }

    public OffsetListSizer(Element[] elements, byte kind) {
        super(0);
        this.kind = kind;
        this.elements = elements;
    }

    public OffsetListSizer(Element element1, Element element2, byte kind) {
        super(element1, element2);
        this.kind = kind;
        // The test is reversed here: every kind except 1 marks the cache unset, while kind 1 keeps
        // the initial -1.
        if (kind == 1) {
            return;
        }

        this.cachedSize = -1;
    }

    @Override
    public final int computeSize(boolean includeTag) {
        int kind = this.kind;
        if (kind == 0) {
            return ObjectBridge.computeSizeWithLength(this.computeTotalSize(), includeTag);
        }

        return ObjectBridge.computeSizeWithLength(this.computeInlineSize(), includeTag);
    }

    @Override
    public final NodeElement asPlain() {
        byte kind = this.kind;
        return this;
    }

    @Override
    public final NodeBuilder createBuilder() {
        byte kind = this.kind;
        switch (kind) {
            case 0 -> {
                return new SegmentBuilder((byte) 0, SegmentJoiner.join(this.collectSegments()));
            }
        }

        return new SegmentBuilder((byte) 1, SegmentJoiner.join(this.collectSegments()));
    }

    @Override
    public final NodeCursor createCursor() {
        byte kind = this.kind;
        switch (kind) {
            case 0 -> {
                return new NodeCursor(this, (byte) 0);
            }
        }

        return new NodeCursor(this, (byte) 1);
    }

    @Override
    public final BytesValue createSerializer() {
        byte kind = this.kind;
        switch (kind) {
            case 0:
                return new BytesField(ByteChunks.concat(this.collectByteChunks()));
            default:
                return new BytesField(ByteChunks.concat(this.collectByteChunks()));
        }
    }

    @Override
    public final ElementCollection createArrayBuilder() {
        byte kind = this.kind;
        switch (kind) {
            case 0 -> {
                return new ElementArray(this.elements);
            }
        }

        return new ElementArray(this.elements);
    }

    @Override
    public final NodeElement resolveElement() {
        int kind = this.kind;
        // Only kind 0 answers with itself; other kinds defer to NodeBase's resolution.
        if (kind != 0) {
            return super.resolveElement();
        }

        return this;
    }

    /**
     * Sums each resolved element's size including its own tag, so element sizes 3 and 5 give 8.
     * The result is stored so later calls skip the loop, and an empty array yields 0.
     */
    public final int computeTotalSize() {
        if (this.cachedSize < 0) {
            int size = 0;
            Element[] elements1 = this.elements;

            int k;
            for (k = 0; k < elements1.length; ++k) {
                size += elements1[k].toNodeElement()
                        .resolveElement()
                        .computeSize(true);
            }

            this.cachedSize = size;
        }

        return this.cachedSize;
    }

    /**
     * Runs the same loop as computeTotalSize but over asPlain views and fills the same cachedSize
     * field. Calling both on one object therefore returns whichever sum was computed first.
     */
    public final int computeInlineSize() {
        if (this.cachedSize < 0) {
            int size = 0;
            Element[] elements1 = this.elements;

            int k;
            for (k = 0; k < elements1.length; ++k) {
                size += elements1[k].toNodeElement()
                        .asPlain()
                        .computeSize(true);
            }

            this.cachedSize = size;
        }

        return this.cachedSize;
    }

    @Override
    public final void writeTo(ObjectBridge out, boolean isImplicit) {
        byte kind = this.kind;
        int index = 0;
        switch (kind) {
            case 0: {
                out.writeTagIfNeeded(48, isImplicit);
                ValueWriter writer = out.createWriter();
                int count = this.elements.length;
                // For up to 16 elements with no cached size, each element is resolved once and
                // kept. The size pass and the write pass then share the same objects instead of
                // resolving twice, while larger lists skip the temporary array.
                if (this.cachedSize < 0 && count <= 16) {
                    NodeElement[] resolved = new NodeElement[count];
                    int size = 0;

                    for (int k = 0; k < count; ++k) {
                        NodeElement element = this.elements[k].toNodeElement()
                                .resolveElement();
                        resolved[k] = element;
                        size += element.computeSize(true);
                    }

                    this.cachedSize = size;
                    // The length must come before the elements, which is why the whole size is
                    // summed before any element is written.
                    out.writeRawVarint32(size);

                    for (; index < count; ++index) {
                        resolved[index].writeTo(writer, true);
                    }
                } else {
                    // computeTotalSize returns the cached value when one exists, so here elements
                    // are resolved again only for writing.
                    out.writeRawVarint32(this.computeTotalSize());

                    for (; index < count; ++index) {
                        this.elements[index].toNodeElement()
                                .resolveElement()
                                .writeTo(writer, true);
                    }
                }

                return;
            }
            default: {
                out.writeTagIfNeeded(48, isImplicit);
                EncodeContext encodeContext = out.createEncoder();
                int count = this.elements.length;
                // Uses the same small-list shortcut as kind 0, but sizes elements through asPlain
                // and hands them to the encoder context.
                if (this.cachedSize < 0 && count <= 16) {
                    NodeElement[] resolved = new NodeElement[count];
                    int size = 0;

                    for (int k = 0; k < count; ++k) {
                        NodeElement nodeElement2 = this.elements[k].toNodeElement().asPlain();
                        resolved[k] = nodeElement2;
                        size += nodeElement2.computeSize(true);
                    }

                    this.cachedSize = size;
                    out.writeRawVarint32(size);

                    for (; index < count; ++index) {
                        encodeContext.writeElement(resolved[index]);
                    }
                } else {
                    out.writeRawVarint32(this.computeInlineSize());

                    for (; index < count; ++index) {
                        encodeContext.writeElement(this.elements[index].toNodeElement());
                    }
                }

                return;
            }
        }
    }
}
