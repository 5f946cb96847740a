/*
 * Holds the slide size in points and the slides in order; PGFind and Presentation read slides by
 * zero-based index.
 */
package net.telrario.office.pg.model;

import java.util.ArrayList;
import java.util.List;

/** A presentation: slide size in points and the slides. */
public class PGModel {
    private final int width, height;
    private final List<PGSlide> slides = new ArrayList<>();

    public PGModel(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getPageWidth() { return width; }

    public int getPageHeight() { return height; }

    public void addSlide(PGSlide slide) { slides.add(slide); }

    /**
     * Any index out of range gives null instead of throwing; drawPage and paragraphAt check for
     * it.
     */
    public PGSlide getSlide(int index) { return index < 0 || index >= slides.size() ? null : slides.get(index); }

    public int getSlideCount() { return slides.size(); }

    public void dispose() { slides.clear(); }
}
