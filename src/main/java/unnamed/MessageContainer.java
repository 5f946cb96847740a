/*
 * Builds a plain value object from a parsed MAPIMessage. read opens the file and hands it to of,
 * which copies each header and body into a field and turns a missing chunk or runtime failure into
 * null. It then walks the attachments: embedded messages are read recursively into
 * AttachedMessageEntry items, and file attachments become SummaryInfo items built from typed
 * property entries. Both kinds go into one list, in attachment order.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.poi.hsmf.MAPIMessage;
import org.apache.poi.hsmf.datatypes.AttachmentChunks;
import org.apache.poi.hsmf.datatypes.ByteChunk;
import org.apache.poi.hsmf.datatypes.StringChunk;
import org.apache.poi.hsmf.exceptions.ChunkNotFoundException;

// An Outlook .msg message read with Apache POI's hsmf: headers, bodies, attachments and attached messages.
public final class MessageContainer {
    public final ArrayList<AttachmentEntry> entries = new ArrayList<>();
    /**
     * children and attachments are the same list object as entries, so an item added through any
     * of them shows in all three.
     */
    public final List<AttachmentEntry> children = entries;
    public final List<AttachmentEntry> attachments = entries;
    public String fileName;
    public String subject;
    public String subjectFallback;
    public String fromName;
    public String fromAddress;
    public String to;
    public String cc;
    public String bcc;
    public String textBody;
    public String htmlBody;
    public String alternateHtmlBody;
    public Date date;

    public static MessageContainer read(File file) throws IOException {
        // The message is closed as soon as of returns, so of must take out everything it needs
        // before then.
        try (MAPIMessage message = new MAPIMessage(file)) {
            return of(message, file.getName(), 0);
        }
    }

    private interface Getter {
        String get() throws ChunkNotFoundException;
    }

    /**
     * One unreadable header yields null for that field alone instead of aborting the whole read.
     */
    private static String text(Getter getter) {
        try {
            return getter.get();
        } catch (ChunkNotFoundException | RuntimeException missing) {
            return null;
        }
    }

    private static String text(StringChunk chunk) {
        return chunk == null ? null : chunk.getValue();
    }

    public static MessageContainer of(MAPIMessage message, String fileName, int depth) throws IOException {
        // With this set, absent chunks come back as null instead of throwing; the catches still
        // cover the getters that throw.
        message.setReturnNullOnMissingChunk(true);
        MessageContainer result = new MessageContainer();
        result.fileName = fileName;
        result.subject = text(message::getSubject);
        result.subjectFallback = text(message::getConversationTopic);
        result.fromName = text(message::getDisplayFrom);
        result.fromAddress = text(message.getMainChunks().getEmailFromChunk());
        result.to = text(message::getDisplayTo);
        result.cc = text(message::getDisplayCC);
        result.bcc = text(message::getDisplayBCC);
        result.textBody = text(message::getTextBody);
        result.htmlBody = text(message.getMainChunks().getHtmlBodyChunkString());
        // This is kept beside the HTML taken from the raw chunk rather than merged with it.
        result.alternateHtmlBody = text(message::getHtmlBody);
        try {
            Calendar sent = message.getMessageDate();
            result.date = sent == null ? null : sent.getTime();
        } catch (ChunkNotFoundException | RuntimeException missing) {
            result.date = null;
        }
        for (AttachmentChunks attachment : message.getAttachmentFiles()) {
            String name = text(attachment.getAttachLongFileName());
            // The long file name wins; the short one is used only when the long one is absent, and
            // name can still end up null.
            if (name == null) name = text(attachment.getAttachFileName());
            // An attachment with a directory is never treated as a file, even when no embedded
            // message can be taken from it.
            if (attachment.getAttachmentDirectory() != null) {
                // Past 32 levels of nesting, embedded messages are dropped, which bounds the
                // recursion through of.
                MAPIMessage inner = depth < 32 ? attachment.getEmbeddedMessage() : null;
                if (inner != null) result.entries.add(new AttachedMessageEntry(of(inner, name, depth + 1)));
                continue;
            }
            SummaryInfo file = new SummaryInfo();
            ByteChunk data = attachment.getAttachData();
            byte[] bytes = data == null ? null : data.getValue();
            // Each property goes in as a TypedEntry keyed by the hex string beside it. Only the
            // data entry carries a size: the byte count, or 0 when there is no data.
            file.applyProperty(new TypedEntry(bytes == null ? 0 : bytes.length, bytes, "3701"));
            file.applyProperty(new TypedEntry(0, text(attachment.getAttachFileName()), "3704"));
            file.applyProperty(new TypedEntry(0, text(attachment.getAttachLongFileName()), "3707"));
            file.applyProperty(new TypedEntry(0, text(attachment.getAttachMimeTag()), "370e"));
            file.applyProperty(new TypedEntry(0, text(attachment.getAttachContentId()), "3712"));
            result.entries.add(file);
        }
        return result;
    }
}
