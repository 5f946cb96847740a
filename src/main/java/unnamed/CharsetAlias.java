/* A charset label as documents write it, and the canonical Java charset name it stands for. */
package unnamed;

public final class CharsetAlias {
    public final String label;
    public final String canonicalName;

    public CharsetAlias(String label, String canonicalName) {
        this.label = label;
        this.canonicalName = canonicalName;
    }
}
