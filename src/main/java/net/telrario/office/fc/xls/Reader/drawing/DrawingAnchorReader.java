/*
 * Streams an XML part through a dom4j SAXReader and passes each oneCellAnchor or twoCellAnchor
 * element directly under the root to a caller's consumer once that element's whole subtree has
 * been built. After each direct child of the root ends, it is detached and the whitespace text it
 * leaves in the root is trimmed, so the in-memory tree stays small no matter how many anchors the
 * stream holds. The three read overloads all lead to the one taking a SAXReader. Consumer failures
 * go through ExcelReadRecovery.rethrowIfCritical, and the first one kept is rethrown only after
 * the reader has been closed.
 */
package net.telrario.office.fc.xls.Reader.drawing;

import java.io.InputStream;

import net.telrario.office.fc.dom4j.Element;
import net.telrario.office.fc.dom4j.ElementHandler;
import net.telrario.office.fc.dom4j.ElementPath;
import net.telrario.office.fc.dom4j.Node;
import net.telrario.office.fc.dom4j.io.SAXReader;
import net.telrario.office.fc.xls.Reader.ExcelReadRecovery;

final class DrawingAnchorReader {

    /**
     * Never instantiated; every member is static.
     */
    private DrawingAnchorReader() {
    }

    // Removes the trailing whitespace-only text nodes of an element, such as
    // the formatting left behind after a child was detached.
    public static void trimElementWhitespace(Element e) {
        trimFormattingWhitespace(e);
    }

    /**
     * Stream {@code stylesStream}, invoking {@code consumer} once per
     * {@code oneCellAnchor} / {@code twoCellAnchor} child of the root
     * element and detaching every child of the root once it has ended.
     * Uses the caller-provided {@link SAXReader}.
     *
     * <p>The first exception thrown by the consumer stops further consumer
     * calls; parsing still runs to the end and the exception is rethrown
     * after {@link SAXReader#close()}.
     */
    public static void read(InputStream stylesStream,
                    AnchorConsumer consumer,
                    SAXReader reader) throws Exception {
        // Holds the first consumer failure so it can be rethrown with its
        // original type once the reader has been closed.
        Exception[] firstFailure = new Exception[1];
        try {
            reader.setDefaultHandler(new ElementHandler() {
                @Override
                public void onStart(ElementPath elementPath) {
                    // No-op: we trigger off onEnd, where the completed
                    // anchor subtree is fully materialized for the consumer.
                }

                @Override
                public void onEnd(ElementPath elementPath) {
                    // The path holds the root at size 1 and its children at size 2, so inner
                    // elements of an anchor (size 3 or more) return here and stay attached until
                    // their anchor is handled.
                    if (elementPath.size() != 2) {
                        // Only direct children of the root element are
                        // handled here.
                        return;
                    }
                    Element anchor = elementPath.getCurrent();
                    // Read before the detach below so the trim still knows which element lost a
                    // child.
                    Element parent = anchor.getParent();
                    try {
                        String localName = anchor.getName();
                        // After a failure is stored, later anchors skip the consumer but are still
                        // detached in the finally block; children with other names are detached
                        // without ever being seen.
                        if (firstFailure[0] == null && ("oneCellAnchor".equals(localName) || "twoCellAnchor".equals(localName))) {
                            try {
                                consumer.accept(anchor);
                            } catch (Exception e) {
                                // Anything this call throws leaves onEnd at once, but the finally
                                // block still detaches the anchor.
                                ExcelReadRecovery.rethrowIfCritical(e);
                                // Keep the first failure; it is rethrown
                                // after the stream has been read and closed.
                                firstFailure[0] = e;
                            }
                        }
                    } finally {
                        // Detach the finished child so the tree does not grow,
                        // then drop the whitespace left in the parent.
                        anchor.detach();
                        trimFormattingWhitespace(parent);
                    }
                }
            });
            reader.read(stylesStream);
        } catch (Throwable e) {
            try {
                reader.close();
            } catch (Throwable closeFailure) {
                e.addSuppressed(closeFailure);
            }
            throw e;
        }
        reader.close();
        // A consumer failure surfaces only on this normal path, after close, keeping its original
        // exception type.
        if (firstFailure[0] != null) {
            throw firstFailure[0];
        }
    }

    /**
     * Remove trailing whitespace-only text nodes from {@code parent}, stopping
     * at the first node that is not such a text node.
     */
    private static void trimFormattingWhitespace(Element parent) {
        // Works back from the last child, for example [anchorA, "\n  "] becomes [anchorA] and
        // stops there; a null parent or one with no children does nothing.
        while (parent != null && parent.nodeCount() > 0) {
            Node lastNode = parent.node(parent.nodeCount() - 1);
            if (lastNode.getNodeType() != Node.TEXT_NODE || !isWhitespace(lastNode.getText())) return;
            parent.remove(lastNode);
        }
    }

    /**
     * Returns true for an empty string, because the loop never runs, so empty text nodes are
     * trimmed too.
     */
    private static boolean isWhitespace(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isWhitespace(s.charAt(i))) return false;
        }
        return true;
    }

    /**
     * Convenience overload &mdash; picks {@link
     * SAXReader#forXlsxWorksheetDrawing()} or {@code new SAXReader()} based
     * on {@code streamingFastPath}.
     */
    public static void read(InputStream stylesStream,
                    AnchorConsumer consumer,
                    boolean streamingFastPath) throws Exception {
        // The flag only picks which reader is built; both go through the same read logic.
        SAXReader reader = streamingFastPath
                ? SAXReader.forXlsxWorksheetDrawing()
                : new SAXReader();
        read(stylesStream, consumer, reader);
    }

    /** Convenience overload using a plain {@code new SAXReader()}. */
    public static void read(InputStream stylesStream, AnchorConsumer consumer) throws Exception {
        // Always uses the plain reader.
        read(stylesStream, consumer, false);
    }

    /**
     * Caller-supplied consumer invoked per anchor. Like
     * {@code Consumer<Element>}, but allowed to throw checked exceptions.
     */
    @FunctionalInterface
    interface AnchorConsumer {
        /**
         * Receives the anchor while it is still attached to the root; it is detached as soon as
         * this returns or throws.
         */
        void accept(Element anchor) throws Exception;
    }
}
