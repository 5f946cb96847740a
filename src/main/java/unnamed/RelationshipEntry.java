package unnamed;

/** One package relationship as read from a .rels part: its type, resolved target and mode. */
public final class RelationshipEntry {
    public final String type;
    public final String target;
    public final boolean external;

    public RelationshipEntry(String type, String target, boolean external) {
        this.type = type;
        this.target = target;
        this.external = external;
    }
}
