package com.github.barteksc.pdfviewer;

import com.github.barteksc.pdfviewer.model.AnnotationTapEvent;
import com.github.barteksc.pdfviewer.model.FormFieldTapEvent;

import unnamed.LinkHandler;
import unnamed.LinkTapEvent;

/** Hands the taps that the view resolves on to the app: links to the link handler. */
public final class Callbacks {
    public LinkHandler linkHandler;

    public void callLinkHandler(LinkTapEvent event) {
        if (linkHandler != null) linkHandler.handleLinkEvent(event);
    }

    /** The app takes no form-field taps: the tap goes on as a plain tap. */
    public boolean callOnFormFieldTap(FormFieldTapEvent event) {
        return false;
    }

    /** The app takes no annotation taps: the tap goes on as a plain tap. */
    public boolean callOnAnnotationTap(AnnotationTapEvent event) {
        return false;
    }
}
