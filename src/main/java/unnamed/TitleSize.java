package unnamed;

// A toolbar title's own text size and the size last applied to make it fit.
public final class TitleSize {
    public float original;
    public float applied;
}
