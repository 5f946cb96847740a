// One rendered region of a page: the page, its page-relative bounds and the zoom it was rendered at.
package com.github.barteksc.pdfviewer.model;

import android.graphics.RectF;

public class PagePart {
    private final int page;
    private final RectF pageRelativeBounds;
    private final float renderZoom;

    public PagePart(int page, RectF pageRelativeBounds, float renderZoom) {
        this.page = page;
        this.pageRelativeBounds = pageRelativeBounds;
        this.renderZoom = renderZoom;
    }

    public int getPage() {
        return page;
    }

    public RectF getPageRelativeBounds() {
        return pageRelativeBounds;
    }

    public float getRenderZoom() {
        return renderZoom;
    }
}
