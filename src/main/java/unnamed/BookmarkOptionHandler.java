package unnamed;

/** Receives the id of the option picked in a bookmark's options dialog (rename or delete). */
public interface BookmarkOptionHandler {
    void accept(int optionId);
}
