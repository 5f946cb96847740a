/*
 * A node whose value is promoted lazily through three forms. It starts as a plain String. getSpans
 * turns it into a NamedParameter that pairs the text with a new SpanList. ensureSpanned turns it
 * into an AttributeSet keyed by the node's name, carrying spans across under "/jsoup.spans". Reads
 * work on whichever form is present, while attribute queries, and writes to keys other than the
 * name, force the AttributeSet form first.
 */
package unnamed;

public abstract class LazyTextNode extends HtmlNode {
    // Holds a plain String, a NamedParameter carrying spans, or a full AttributeSet.
    public Object value;

    public LazyTextNode(String attr_name) {
        Checks.requireValue(attr_name);
        // The given string becomes the initial value, the lightest of the three forms.
        this.value = attr_name;
    }

    @Override
    public final SpanList getSpans() {
        if(this.value instanceof NamedParameter) {
            return ((NamedParameter)this.value).value;
        }

        if(this.value instanceof AttributeSet) {
            return ((AttributeSet)this.value).spans();
        }

        // The span list is created only on first request, so nodes that never need spans stay
        // plain strings. From then on, value is no longer a String.
        this.value = new NamedParameter(((String)this.value), new SpanList());
        return ((NamedParameter)this.value).value;
    }

    @Override
    public final boolean isSpanned() {
        // Only the AttributeSet form counts as spanned; a NamedParameter with spans does not.
        return this.value instanceof AttributeSet ? true : false;
    }

    @Override
    public String getText() {
        return this.getStringValue();
    }

    @Override
    public final ElementBase getChildren() {
        return emptyChildren;
    }

    @Override
    public final SpanList findSpans() {
        // Only the NamedParameter form answers locally; the String and AttributeSet forms defer to
        // the superclass.
        return this.value instanceof NamedParameter ? ((NamedParameter)this.value).value : super.findSpans();
    }

    @Override
    public final String resolveValue(String key) {
        this.ensureSpanned();
        return super.resolveValue(key);
    }

    @Override
    public final boolean hasKey(String key) {
        this.ensureSpanned();
        return super.hasKey(key);
    }

    public final String getStringValue() {
        if(this.value instanceof AttributeSet) {
            // In AttributeSet form, the text is stored under the node's own name.
            return ((AttributeSet)this.value).get(this.getName());
        }

        if(this.value instanceof NamedParameter) {
            return ((NamedParameter)this.value).name;
        }

        return (String)this.value;
    }

    public final void ensureSpanned() {
        if(!(this.value instanceof AttributeSet)) {
            // Text and spans are read before value is replaced, because both readers inspect the
            // current form.
            String stringValue = this.getStringValue();
            SpanList spans = this.findSpans();
            AttributeSet attributes = this.createSpannedValue(stringValue);
            this.value = attributes;
            // With no spans to carry over, the new set holds only the name-to-text entry.
            if(spans == null) {
                return;
            }

            // createSpannedValue is overridable, so the new set may already hold spans. In that
            // case ours replaces them, first taking their size and a copy of their offsets if
            // there are any. Otherwise ours is added under the key.
            int index = attributes.indexOfKey("/jsoup.spans");
            if(index == -1) {
                attributes.putInternal(spans, "/jsoup.spans");
            }
            else {
                SpanList existing = (SpanList)attributes.values[index];
                if(existing.offsets.length != 0) {
                    spans.resize(existing.size);
                    spans.offsets = existing.offsets.clone();
                }

                attributes.values[index] = spans;
            }
        }
    }

    @Override
    public final HtmlNode copyInto(HtmlNode parent) {
        // The copy gets its own AttributeSet clone, or a new NamedParameter with copied spans, so
        // edits to one node's spans do not reach the other.
        LazyTextNode copy = (LazyTextNode)super.copyInto(parent);
        if(this.value instanceof AttributeSet) {
            copy.value = ((AttributeSet)this.value).clone();
        }
        else if(this.value instanceof NamedParameter) {
            copy.value = new NamedParameter(((NamedParameter)this.value).name, ((NamedParameter)this.value).value.copy());
        }

        return copy;
    }

    @Override
    public final AttributeSet getAttributes() {
        this.ensureSpanned();
        return (AttributeSet)this.value;
    }

    @Override
    public String getValue(String key) {
        if(this.value instanceof AttributeSet) {
            return super.getValue(key);
        }

        // Before promotion the node holds a single value, so only its own name resolves; any other
        // key gives "".
        return this.getName().equals(key) ? this.getStringValue() : "";
    }

    @Override
    public final void setValue(String key, String newValue) {
        // Writing to a key other than the node's name needs the full set, so the node is promoted
        // first.
        if((this.value instanceof AttributeSet) || !key.equals(this.getName())) {
            this.ensureSpanned();
            super.setValue(key, newValue);
        }
        else if(this.value instanceof AttributeSet) {
            ((AttributeSet)this.value).put(this.getName(), newValue);
        }
        else if(this.value instanceof NamedParameter) {
            ((NamedParameter)this.value).name = newValue;
        }
        else {
            this.value = newValue;
        }
    }

    /**
     * This is an overridable hook that builds the promoted form. By default it holds one entry
     * mapping the node's name to the text.
     */
    public AttributeSet createSpannedValue(String text) {
        AttributeSet attributes = new AttributeSet();
        attributes.put(this.getName(), text);
        return attributes;
    }
}
