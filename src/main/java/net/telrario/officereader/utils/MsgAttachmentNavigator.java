/*
 * Maps a message's attachments to integer paths of child indexes and back. childPath appends the
 * index of one attached message to its parent's path, and resolve walks such a path from the root,
 * failing with a log warning and null when any step no longer points at an attached message.
 */
package net.telrario.officereader.utils;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import unnamed.AttachedMessageEntry;
import unnamed.AttachmentEntry;
import unnamed.Logger2;
import unnamed.MessageContainer;

/**
 * Navigation helpers for attached messages nested inside an opened message.
 */
public final class MsgAttachmentNavigator {

    public static AttachmentEntry attachmentForMenuId(List<AttachmentEntry> attachments, int menuId) {
        // Menu ids are one-based, so id 1 selects the first attachment; 0, negative or too large
        // ids give null.
        int index = menuId - 1;
        if (index >= 0 && index < attachments.size()) {
            return attachments.get(index);
        }
        return null;
    }

    /** Returns the child path for an exact attachment entry owned by the parent message. */
    public static int[] childPath(int[] parentPath, MessageContainer parent,
            AttachmentEntry selected) throws IOException {
        // Parents at depth 32 or deeper are refused, so a returned path never exceeds the 32
        // elements resolve accepts.
        if (parentPath == null || parentPath.length >= 32
                || parent == null || !(selected instanceof AttachedMessageEntry)) {
            Logger2.warn("Invalid attached message path");
            return null;
        }
        for (int i = 0; i < parent.children.size(); i++) {
            // The match is by reference, so an equal but different entry object is not found.
            if (parent.children.get(i) == selected) {
                int[] path = Arrays.copyOf(parentPath, parentPath.length + 1);
                path[parentPath.length] = i;
                return path;
            }
        }
        Logger2.warn("Attached message is no longer available");
        return null;
    }

    /**
     * Follows a path of child indexes from the root message.
     * Every path element must be an attached-message child.
     */
    public static MessageContainer resolve(MessageContainer root, int[] path) throws IOException {
        // An empty path resolves to the root itself.
        if (root == null || path == null || path.length > 32) {
            Logger2.warn("Invalid attached message path");
            return null;
        }
        MessageContainer current = root;
        for (int index : path) {
            if (index < 0 || index >= current.children.size()
                    || !(current.children.get(index) instanceof AttachedMessageEntry)) {
                Logger2.warn("Attached message is no longer available");
                return null;
            }
            current = ((AttachedMessageEntry) current.children.get(index)).message;
        }
        return current;
    }
}
