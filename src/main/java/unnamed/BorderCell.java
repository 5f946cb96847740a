/* A cell border as read from a document: line style code, width code and colour. */
package unnamed;

public final class BorderCell {
    public int style;
    public short widthCode;
    public String color;
}
