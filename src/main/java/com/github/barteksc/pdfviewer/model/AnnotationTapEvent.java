package com.github.barteksc.pdfviewer.model;

import com.shockwave.pdfium.PdfDocument;

/** A tap on an annotation with contents, at a point of the view. */
public final class AnnotationTapEvent {
    public final PdfDocument.Annotation annotation;
    public final float x;
    public final float y;

    public AnnotationTapEvent(PdfDocument.Annotation annotation, float x, float y) {
        this.annotation = annotation;
        this.x = x;
        this.y = y;
    }
}
