/*
 * Accumulates text cheaply: a single piece is kept as a String in pending, and only a second piece
 * moves it into a StringBuilder. At most one of pending and builder is non-null between calls.
 * build turns the content into a String, reset empties it and returns moderate builders to a pool,
 * and toString for kind 1 shows the content without changing state.
 */
package unnamed;

public final class TextAccumulator {
    public final byte kind;
    public String pending;
    public StringBuilder builder;

    public TextAccumulator(byte kind) {
        this.kind = kind;
    }

    public final void appendText(String text) {
        int length = text.length();
        // Empty text is ignored. A pending string is moved into a new builder sized exactly for
        // both parts, not a pooled one.
        if (length > 0) {
            if (this.pending != null) {
                this.builder = new StringBuilder(this.pending.length() + length);
                this.builder.append(this.pending);
                this.pending = null;
            }
            if (this.builder != null) {
                this.builder.append(text);
            } else {
                this.pending = text;
            }
        }
    }

    /**
     * Appending 'a' then 'b' keeps "a" in pending, then moves it into a pooled builder that ends
     * as "ab".
     */
    public final void appendChar(char c) {
        StringBuilder sb = this.builder;
        if (sb != null) {
            sb.append(c);
        } else if (this.pending != null) {
            this.builder = StringBuilderPool.obtain();
            this.builder.append(this.pending);
            this.pending = null;
            this.builder.append(c);
        } else {
            this.pending = String.valueOf(c);
        }
    }

    /**
     * Unlike appendText, this does not skip empty strings, so appending "" to an empty accumulator
     * leaves hasContent true.
     */
    public final void appendString(String text) {
        StringBuilder sb = this.builder;
        if (sb != null) {
            sb.append(text);
        } else if (this.pending != null) {
            this.builder = StringBuilderPool.obtain();
            this.builder.append(this.pending);
            this.pending = null;
            this.builder.append(text);
        } else {
            this.pending = text;
        }
    }

    public final boolean hasContent() {
        return this.builder != null || this.pending != null;
    }

    public final void reset() {
        StringBuilder sb = this.builder;
        if (sb != null) {
            // Only builders of moderate size are cleared and handed back for reuse.
            if (sb.length() <= 8192) {
                sb.delete(0, sb.length());
                StringBuilderPool.releaseBuilder(sb);
            }
            this.builder = null;
        }
        this.pending = null;
    }

    public final String build() {
        if (this.builder != null) {
            // The result is kept in pending, so repeated builds return the same String and later
            // appends continue from it.
            this.pending = StringBuilderPool.toText(this.builder);
            this.builder = null;
            return this.pending;
        }
        if (this.pending != null) {
            return this.pending;
        }
        return "";
    }

    @Override
    public final String toString() {
        switch (this.kind) {
            case 1:
                return this.builder != null ? this.builder.toString() : this.pending != null ? this.pending : "";
            default:
                return super.toString();
        }
    }
}
