package net.telrario.office.pg.model;

import java.util.ArrayList;
import java.util.List;

/** One slide: its background, its shapes in drawing order, and its notes. */
public class PGSlide {
    /** A shape: its box in points; a fill and outline colour (0 for none); text or a picture. */
    public static class Shape {
        public float x, y, width, height;
        public int fillColor, lineColor;
        public boolean ellipse;
        public byte[] picture;
        public final List<Paragraph> paragraphs = new ArrayList<>();
    }

    /** A paragraph of a text box: its text, size in points, colour, style and bullet. */
    public static class Paragraph {
        public String text = "";
        public float fontSize = 18;
        public int color = 0xFF000000;
        public boolean bold, italic, underline;
        public int align;
        public String bullet;
        public int indentLevel;
    }

    private final int slideNo;
    private int background = 0xFFFFFFFF;
    private final List<Shape> shapes = new ArrayList<>();
    private String notes;

    public PGSlide(int slideNo) {
        this.slideNo = slideNo;
    }

    public int getSlideNo() { return slideNo; }

    public int getBackground() { return background; }

    public void setBackground(int color) { background = color; }

    public List<Shape> getShapes() { return shapes; }

    public String getNotes() { return notes; }

    public void setNotes(String notes) { this.notes = notes; }

    /** The slide's text, paragraph by paragraph, for search and selection. */
    public String getText() {
        StringBuilder sb = new StringBuilder();
        for (Shape shape : shapes) for (Paragraph p : shape.paragraphs) sb.append(p.text).append('\n');
        return sb.toString();
    }
}
