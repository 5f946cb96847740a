/*
 * Value object pairing an Android Context with an overrides object that may be null, with
 * equality, hashing and text form based on both fields.
 */
package unnamed;

import android.content.Context;

public final class FlagsContext {
    public final Context context;
    public final ObjectProvider overrides;

    public FlagsContext(Context context, ObjectProvider properties) {
        this.context = context;
        this.overrides = properties;
    }

    @Override
    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (object instanceof FlagsContext) {
            FlagsContext flagsContext = (FlagsContext) object;
            // context must be non-null because its equals is called directly; overrides may be
            // null, and two nulls count as equal.
            if (this.context.equals(flagsContext.context) && (this.overrides == null ? flagsContext.overrides == null : this.overrides.equals(flagsContext.overrides))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int hashCode = this.context.hashCode();
        // The context hash is XORed with 1000003 and multiplied by 1000003, then XORed with the
        // overrides hash, where null overrides contribute 0. Objects that are equal under equals
        // therefore hash alike.
        return (this.overrides == null ? 0 : this.overrides.hashCode()) ^ ((hashCode ^ 1000003) * 1000003);
    }

    @Override
    public final String toString() {
        String contextText = this.context.toString();
        String overridesText = String.valueOf(this.overrides);
        // The capacity adds 45 for the two labels ('FlagsContext{context=' is 21 characters and ',
        // hermeticFileOverrides=' is 24) plus 1 for the closing brace, so the builder never needs
        // to grow.
        StringBuilder builder = new StringBuilder(contextText.length() + 45 + overridesText.length() + 1);
        TextAppender.appendAll(builder, "FlagsContext{context=", contextText, ", hermeticFileOverrides=", overridesText);
        return builder.append('}').toString();
    }
}
