package unnamed;

import net.telrario.officereader.utils.MsgInlineImageResolver;

/** A message read off the main thread: the message itself and its prepared body. */
public final class MessageLoadResult {
    public final MessageContainer message;
    public final MsgInlineImageResolver.PreparedBody content;

    public MessageLoadResult(MessageContainer message, MsgInlineImageResolver.PreparedBody content) {
        this.message = message;
        this.content = content;
    }
}
