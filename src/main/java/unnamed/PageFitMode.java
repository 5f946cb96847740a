package unnamed;

/** How the PDF viewer fits pages: to the view's width, its height, or both. */
public enum PageFitMode {
    WIDTH, HEIGHT, BOTH
}
