package unnamed;

// An action menu view's own end padding and the padding last applied with the edit-button gap.
public final class ActionMenuPadding {
    public int base;
    public int applied;
}
