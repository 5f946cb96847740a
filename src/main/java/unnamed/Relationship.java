// One package relationship as SafeRelationshipsHandler reads it: its type, target and target mode.
package unnamed;

public final class Relationship {
    public final String type;
    public final String target;
    public final String targetMode;

    public Relationship(String type, String target, String targetMode) {
        this.type = type;
        this.target = target;
        this.targetMode = targetMode;
    }
}
