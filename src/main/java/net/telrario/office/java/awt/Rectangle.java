/*
 * A mutable integer rectangle with a point hit test.
 */
package net.telrario.office.java.awt;

/** An integer rectangle: its top-left corner and size. */
public class Rectangle {
    public int x, y, width, height;

    public Rectangle() {
    }

    public Rectangle(int x, int y, int width, int height) {
        setBounds(x, y, width, height);
    }

    public void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * The right and bottom edges are excluded: with x 0 and width 10, 9 is inside and 10 is not.
     */
    public boolean contains(int px, int py) {
        return px >= x && py >= y && px < x + width && py < y + height;
    }
}
