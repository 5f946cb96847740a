package unnamed;

/** A record of an Outlook message (an attachment or the summary) filled from its typed properties. */
public interface AttachmentEntry {
    void applyProperty(TypedEntry entry);
}
