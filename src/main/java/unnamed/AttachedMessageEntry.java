package unnamed;

/** An Outlook message attached to another one: its parsed message. */
public final class AttachedMessageEntry implements AttachmentEntry {
    public final MessageContainer message;

    public AttachedMessageEntry(MessageContainer message) {
        this.message = message;
    }

    @Override
    public void applyProperty(TypedEntry entry) {
    }
}
