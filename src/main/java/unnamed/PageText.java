/* The text of one PDF page as pdfium extracted it. */
package unnamed;

public final class PageText {
    public final String text;

    public PageText(String text) {
        this.text = text;
    }
}
