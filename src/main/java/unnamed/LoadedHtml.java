/* An HTML document's text as loaded for the HTML editor. */
package unnamed;

public final class LoadedHtml {
    public final String html;

    public LoadedHtml(String html) {
        this.html = html;
    }
}
