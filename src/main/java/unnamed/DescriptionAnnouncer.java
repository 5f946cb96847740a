/* Applies an icon's content description again when it has changed, so it is read out. */
package unnamed;

public interface DescriptionAnnouncer {
    void announceDescription();
}
