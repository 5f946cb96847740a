package com.github.barteksc.pdfviewer.model;

import com.shockwave.pdfium.PdfDocument;

/** A tap on a form field: the page, its drawn size and the point on it. */
public final class FormFieldTapEvent {
    public final PdfDocument.FormField formField;
    public final int page;
    public final int pageWidth;
    public final int pageHeight;
    public final float pageX;
    public final float pageY;

    public FormFieldTapEvent(PdfDocument.FormField formField, int page, int pageWidth, int pageHeight, float pageX, float pageY) {
        this.formField = formField;
        this.page = page;
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
        this.pageX = pageX;
        this.pageY = pageY;
    }
}
