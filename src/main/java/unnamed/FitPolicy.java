package unnamed;

/** How pages are scaled to the view: to its width, its height, or to fit both. */
public enum FitPolicy {
    WIDTH, HEIGHT, BOTH
}
