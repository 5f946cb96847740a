// The e-book page's HTML pass before WebFragment shows it: the page's viewport follows the device width, and MOBI markup
// gets its legacy tags tidied (a <br></br> pair is one break, empty spans go, <font size> becomes a sized span).
package unnamed;

import java.util.regex.Matcher;

import net.telrario.officereader.ui.activities.epub.EpubContentViewModel;
import net.telrario.officereader.ui.activities.epub.WebFragment;

public final class PageRenderOptions implements EpubContentViewModel.PageContentTransformer {
    /**
     * Indexed by the font size attribute minus one, so size 1 maps to x-small and size 7 to
     * xxx-large.
     */
    private static final String[] FONT_SIZES = {"x-small", "small", "medium", "large", "x-large", "xx-large", "xxx-large"};
    public final String bookTitle;
    public final boolean mobi;
    public final boolean ebookHost;
    public final boolean legacyPaginated;

    public PageRenderOptions(String bookTitle, boolean mobi, boolean ebookHost, boolean legacyPaginated) {
        this.bookTitle = bookTitle;
        this.mobi = mobi;
        this.ebookHost = ebookHost;
        this.legacyPaginated = legacyPaginated;
    }

    @Override
    public String transform(String html) {
        // Only the first viewport meta tag is rewritten: its width value becomes device-width and
        // the captured prefix in group 1 is kept.
        Matcher meta = WebFragment.VIEWPORT_META_PATTERN.matcher(html);
        if (meta.find()) {
            String fitted = WebFragment.WIDTH_ATTR_PATTERN.matcher(meta.group()).replaceAll("$1device-width");
            html = html.substring(0, meta.start()) + fitted + html.substring(meta.end());
        } else if (ebookHost) {
            String viewport = "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"/>";
            Matcher head = java.util.regex.Pattern.compile("(?i)<head\\b[^>]*>").matcher(html);
            html = head.find() ? html.substring(0, head.end()) + viewport + html.substring(head.end()) : viewport + html;
        }
        // Non-MOBI pages stop after the viewport step.
        if (!mobi) {
            return html;
        }
        html = WebFragment.BR_WITH_CLOSING_TAG_PATTERN.matcher(html).replaceAll("<br$1>");
        html = WebFragment.EMPTY_SPAN_PATTERN.matcher(html).replaceAll("");
        Matcher font = WebFragment.FONT_TAG_PATTERN.matcher(html);
        StringBuffer out = new StringBuffer();
        while (font.find()) {
            String tag = font.group();
            String span = "<span>";
            // A closing font tag becomes a closing span, and an opening tag with no size attribute
            // becomes a plain span, so the opening and closing tags stay paired.
            if (tag.startsWith("</")) {
                span = "</span>";
            } else {
                Matcher size = WebFragment.FONT_SIZE_ATTR_PATTERN.matcher(tag);
                if (size.find()) {
                    // For example, a size of 3 selects FONT_SIZES[2], which is medium.
                    span = "<span style=\"font-size:" + FONT_SIZES[Integer.parseInt(size.group(1)) - 1] + "\">";
                }
            }
            // None of the span strings contains a dollar sign or backslash, so appendReplacement
            // inserts them literally.
            font.appendReplacement(out, span);
        }
        // Copies the text after the last font tag, or the whole page when there is none.
        font.appendTail(out);
        return out.toString();
    }
}
