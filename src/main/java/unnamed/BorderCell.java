/* A cell border as read from a document: line style code, width code and colour. */
package unnamed;

public final class BorderCell {
    public int style;
    public short widthCode;
    public String color;

    public BorderCell() {
    }

    public BorderCell(int style, int widthCode, String color) {
        this.style = style;
        this.widthCode = (short) widthCode;
        this.color = color;
    }
}
