/*
 * Pairs parsing of text at a position with printing into a StringBuilder.
 */
package unnamed;

public interface TextTranslator
{
    int translate(final ParseContext context, final CharSequence text, final int position);
    boolean appendTo(PrintContext context, final StringBuilder buf);
}
