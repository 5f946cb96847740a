/*
 * Wraps a SAX parse failure in a DocumentException whose message carries only a stage, a line, a
 * column and a coarse kind, never the parser's own text. The constructor sorts the parser message
 * into a kind by testing fixed short phrases (after an optional "At line N, column M: " prefix)
 * and then longer sentence patterns. Callers re-tag an instance for one document part with the
 * in... methods, which wrap it as the cause, and the isIsolated... predicates check for exactly
 * that shape over a bare parser exception. find and safeForLogging walk cause chains at most 32
 * links deep.
 */
package net.telrario.office.fc.dom4j.io;

import java.util.Arrays;
import java.util.regex.Pattern;

import net.telrario.office.fc.dom4j.DocumentException;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public final class MalformedXmlException extends DocumentException {
    /**
     * Coarse failure categories; each diagnosticValue is the lowercase token printed after "kind="
     * in getMessage.
     */
    public enum Kind {
        TAG_MISMATCH("tag_mismatch"),
        UNEXPECTED_EOF("unexpected_eof"),
        INVALID_CHARACTER("invalid_character"),
        INVALID_ENCODING("invalid_encoding"),
        UNDECLARED_ENTITY("undeclared_entity"),
        UNBOUND_PREFIX("unbound_prefix"),
        DUPLICATE_ATTRIBUTE("duplicate_attribute"),
        SYNTAX("syntax"),
        UNKNOWN("unknown");

        private final String diagnosticValue;

        Kind(String diagnosticValue) {
            this.diagnosticValue = diagnosticValue;
        }

        public String getDiagnosticValue() {
            return diagnosticValue;
        }
    }

    /**
     * UNKNOWN is the stage every instance from the public constructor starts with; only inStage
     * moves an exception to one of the others.
     */
    public enum Stage {
        UNKNOWN("unknown"),
        MAIN_DOCUMENT("main_document"),
        RELATIONSHIPS("relationships"),
        XLSX_STYLES("xlsx_styles");

        private final String diagnosticValue;

        Stage(String diagnosticValue) {
            this.diagnosticValue = diagnosticValue;
        }

        public String getDiagnosticValue() {
            return diagnosticValue;
        }
    }

    /**
     * Message-only exception with no cause, so a logger given the result of safeForLogging prints
     * no nested parser text.
     */
    private static final class SafeXmlLogException extends DocumentException {
        public SafeXmlLogException(String message) {
            super(message);
        }
    }

    /**
     * Longer messages become UNKNOWN before any comparison or regex runs, which bounds the
     * matching work.
     */
    private static final int MAX_CLASSIFIED_MESSAGE = 1024;
    /**
     * A quoted value with no quote or line break inside; the possessive quantifiers stop the
     * matcher from backtracking.
     */
    private static final String QUOTED_VALUE = "\"[^\"\\r\\n]++\"";
    private static final Pattern XERCES_TAG_MISMATCH = Pattern
            .compile("The element type \"[^\"\\r\\n]++\" must be terminated by the matching end-tag"
                    + " \"</[^\"<>\\r\\n]++>\"\\.");
    private static final Pattern XERCES_INVALID_CHARACTER = Pattern
            .compile("An invalid XML character \\(Unicode: 0x[0-9a-fA-F]++\\) was found in"
                    + " (?:the element content of the document|the CDATA section|the comment"
                    + "|the processing instruction|the internal subset of the DTD)\\.");
    private static final Pattern XERCES_INVALID_CHARACTER_REFERENCE = Pattern
            .compile("Character reference \"&#(?:x[0-9a-fA-F]++|[0-9]++);?\" is an invalid XML"
                    + " character\\.");
    private static final Pattern XERCES_INVALID_BYTE = Pattern
            .compile("Invalid byte [1-4] of [1-4]-byte UTF-8 sequence\\.");
    private static final Pattern XERCES_INVALID_ENCODING = Pattern
            .compile("Invalid encoding name " + QUOTED_VALUE + "\\.");
    private static final Pattern XERCES_UNSUPPORTED_ENCODING = Pattern
            .compile("The encoding " + QUOTED_VALUE + " is not supported\\.");

    private static final Pattern XERCES_UNDECLARED_ENTITY = Pattern
            .compile("The entity " + QUOTED_VALUE + " was referenced, but not declared\\.");
    private static final Pattern XERCES_UNBOUND_PREFIX = Pattern
            .compile("The prefix " + QUOTED_VALUE + " for (?:element|attribute) " + QUOTED_VALUE
                    + " (?:associated with an element type " + QUOTED_VALUE
                    + " )?is not bound\\.");
    private static final Pattern XERCES_DUPLICATE_ATTRIBUTE = Pattern
            .compile("Attribute " + QUOTED_VALUE + " was already specified for element "
                    + QUOTED_VALUE + "\\.");

    /**
     * Both positions are 1-based, or -1 when the parser reported zero or a negative value.
     */
    private final int line;
    private final int column;
    private final Stage stage;
    private final Kind kind;

    public MalformedXmlException(SAXParseException cause) {
        this(cause, cause.getLineNumber(), cause.getColumnNumber(), Stage.UNKNOWN,
                classify(cause.getMessage()));
    }

    private MalformedXmlException(Throwable cause, int line, int column, Stage stage, Kind kind) {
        super("Malformed XML", cause);
        // Zero is folded into -1 together with negative values, so callers test a single "no
        // position" value.
        this.line = line > 0 ? line : -1;
        this.column = column > 0 ? column : -1;
        this.stage = stage;
        this.kind = kind;
    }

    private static boolean equalsAt(String message, int from, String text) {
        return message.length() - from == text.length() && startsAt(message, from, text);
    }

    /**
     * Returns the first MalformedXmlException in the chain, or null when the chain ends or 32
     * links pass; the cap keeps a cyclic chain from looping forever.
     */
    public static MalformedXmlException find(Throwable throwable) {
        for (int depth = 0; throwable != null && depth < 32; depth++) {
            if (throwable instanceof MalformedXmlException) {
                return (MalformedXmlException) throwable;
            }
            Throwable next = throwable.getCause();
            // A SAXException may hold a wrapped exception in getException without exposing it as
            // its cause, so that link is followed only when getCause gives nothing.
            if (next == null && throwable instanceof SAXException) {
                next = ((SAXException) throwable).getException();
            }
            throwable = next;
        }
        return null;
    }

    public int getColumnNumber() {
        return column;
    }

    public Kind getKind() {
        return kind;
    }

    public int getLineNumber() {
        return line;
    }

    @Override
    public String getMessage() {
        return "Malformed XML; stage=" + stage.getDiagnosticValue() + "; line=" + line + "; column="
                + column + "; kind=" + kind.getDiagnosticValue();
    }

    public Stage getStage() {
        return stage;
    }

    public MalformedXmlException inMainDocument() {
        return inStage(Stage.MAIN_DOCUMENT);
    }

    /**
     * Returns this when already at the stage; otherwise a new instance with the same position and
     * kind wraps this one, copying its stack trace so the trace still points at the original throw
     * site.
     */
    private MalformedXmlException inStage(Stage stage) {
        if (this.stage == stage) {
            return this;
        }
        MalformedXmlException tagged = new MalformedXmlException(this, line, column, stage, kind);
        tagged.setStackTrace(getStackTrace());
        return tagged;
    }

    public MalformedXmlException inRelationshipsPart() {
        return inStage(Stage.RELATIONSHIPS);
    }

    public MalformedXmlException inXlsxStylesPart() {
        return inStage(Stage.XLSX_STYLES);
    }

    /**
     * True only for an untagged instance of the kind with no suppressed exceptions, whose cause is
     * a SAXParseException with no cause, wrapped exception or suppressed exceptions of its own.
     */
    private boolean isIsolatedParserKind(Kind kind) {
        if (this.stage != Stage.UNKNOWN || this.kind != kind || getSuppressed().length != 0) {
            return false;
        }
        Throwable cause = getCause();
        if (!(cause instanceof SAXParseException)) {
            return false;
        }
        SAXParseException parseException = (SAXParseException) cause;
        return parseException.getCause() == null
                && parseException.getException() == null
                && parseException.getSuppressed().length == 0;
    }

    public boolean isIsolatedMainInvalidCharacter() {
        return isIsolatedTagged(Stage.MAIN_DOCUMENT, Kind.INVALID_CHARACTER);
    }

    /**
     * Requires one re-tag to the given stage directly over an isolated untagged instance; new
     * MalformedXmlException(e).inMainDocument() passes, but calling inXlsxStylesPart on that
     * result fails because its cause is no longer at UNKNOWN.
     */
    private boolean isIsolatedTagged(Stage stage, Kind kind) {
        if (this.stage != stage || this.kind != kind || getSuppressed().length != 0) {
            return false;
        }
        Throwable cause = getCause();
        return cause instanceof MalformedXmlException
                && ((MalformedXmlException) cause).isIsolatedParserKind(kind);
    }

    public boolean isIsolatedUnboundPrefix() {
        return isIsolatedParserKind(Kind.UNBOUND_PREFIX);
    }

    /** An unbound prefix in a Word main part, tagged once over an isolated parser exception. */
    public boolean isRejectedDocxMainPrefix() {
        return isIsolatedTagged(Stage.MAIN_DOCUMENT, Kind.UNBOUND_PREFIX);
    }

    public boolean isIsolatedXlsxStylesUnboundPrefix() {
        return isIsolatedTagged(Stage.XLSX_STYLES, Kind.UNBOUND_PREFIX);
    }

    /**
     * The pattern must cover the whole rest of the message, so trailing text fails the match;
     * unlike equalsAt this comparison is case-sensitive.
     */
    private static boolean matches(Pattern pattern, String message, int from) {
        return pattern.matcher(message).region(from, message.length()).matches();
    }

    /**
     * The input comes back unchanged when its chain, within 32 links, holds no DocumentException
     * of any kind; otherwise a SafeXmlLogException stands in for the whole chain.
     */
    public static Throwable safeForLogging(Throwable throwable) {
        if (throwable instanceof SafeXmlLogException) {
            return throwable;
        }

        MalformedXmlException tag = find(throwable);
        boolean replace = tag != null;
        Throwable current = throwable;
        // find already covers MalformedXmlException, so this walk only looks for any other
        // DocumentException in the chain.
        for (int depth = 0; replace == false && current != null && depth < 32; depth++) {
            if (current instanceof DocumentException) {
                replace = true;
                break;
            }
            Throwable next = current.getCause();
            if (next == null && current instanceof SAXException) {
                next = ((SAXException) current).getException();
            }
            current = next;
        }
        if (!replace) {
            return throwable;
        }

        // Without a tag only this fixed text is kept, so the original exception's own message is
        // dropped.
        String message = tag == null ? "XML read failed; kind=unknown" : tag.getMessage();
        Throwable safe = new SafeXmlLogException(message);
        StackTraceElement[] stack = throwable.getStackTrace();
        // The stack comes from the outermost throwable, cut to at most 24 frames.
        safe.setStackTrace(Arrays.copyOf(stack, Math.min(24, stack.length)));
        return safe;
    }

    private static int skipDigits(String message, int from) {
        int index = from;
        // The limit is an absolute index, so a position run that reaches index 64 fails and the
        // message is classified UNKNOWN.
        int limit = Math.min(message.length(), 64);
        while (index < limit && message.charAt(index) >= '0' && message.charAt(index) <= '9') {
            index++;
        }
        return index > from && index < 64 ? index : -1;
    }

    /**
     * Returns 0 when the message lacks the "At line " prefix, so the whole text is classified; -1
     * when the prefix starts but is malformed; otherwise the index just after ": ".
     */
    private static int skipExpatPosition(String message) {
        if (!startsAt(message, 0, "At line ")) {
            return 0;
        }
        int offset = skipDigits(message, 8);
        if (offset < 0 || !startsAt(message, offset, ", column ")) {
            return -1;
        }
        offset = skipDigits(message, offset + 9);
        if (offset < 0 || !startsAt(message, offset, ": ")) {
            return -1;
        }
        return offset + 2;
    }

    private static boolean startsAt(String message, int from, String text) {
        // regionMatches yields false when the region runs past the end of message, so short
        // messages need no separate length check.
        return message.regionMatches(true, from, text, 0, text.length());
    }

    /**
     * Short phrases are tried before the sentence patterns and the first match wins; anything
     * unmatched, null or too long is UNKNOWN.
     */
    private static Kind classify(String message) {
        if (message == null || message.length() > MAX_CLASSIFIED_MESSAGE) {
            return Kind.UNKNOWN;
        }
        int from = skipExpatPosition(message);
        if (from < 0) {
            return Kind.UNKNOWN;
        }

        if (equalsAt(message, from, "mismatched tag")) {
            return Kind.TAG_MISMATCH;
        }
        if (equalsAt(message, from, "no element found")
                || equalsAt(message, from, "unclosed token")
                || equalsAt(message, from, "unclosed CDATA section")
                || equalsAt(message, from, "partial character")) {
            return Kind.UNEXPECTED_EOF;
        }
        if (equalsAt(message, from, "not well-formed (invalid token)")
                || equalsAt(message, from, "reference to invalid character number")) {
            return Kind.INVALID_CHARACTER;
        }
        if (equalsAt(message, from, "unknown encoding")
                || equalsAt(message, from, "incorrect encoding")
                || equalsAt(message, from, "encoding specified in XML declaration is incorrect")) {
            return Kind.INVALID_ENCODING;
        }
        if (equalsAt(message, from, "undefined entity")) {
            return Kind.UNDECLARED_ENTITY;
        }
        if (equalsAt(message, from, "unbound prefix")) {
            return Kind.UNBOUND_PREFIX;
        }
        if (equalsAt(message, from, "duplicate attribute")) {
            return Kind.DUPLICATE_ATTRIBUTE;
        }
        if (equalsAt(message, from, "syntax error")
                || equalsAt(message, from, "junk after document element")
                || equalsAt(message, from, "not well-formed (invalid token): syntax error")) {
            return Kind.SYNTAX;
        }

        // Sentence patterns also start at from, so a position prefix is skipped for them as well.
        if (matches(XERCES_TAG_MISMATCH, message, from)) {
            return Kind.TAG_MISMATCH;
        }
        if (equalsAt(message, from, "Premature end of file.")
                || equalsAt(message, from,
                        "XML document structures must start and end within the same entity.")) {
            return Kind.UNEXPECTED_EOF;
        }
        if (matches(XERCES_INVALID_CHARACTER, message, from)
                || matches(XERCES_INVALID_CHARACTER_REFERENCE, message, from)) {
            return Kind.INVALID_CHARACTER;
        }
        // A bad UTF-8 byte sequence counts as an encoding failure rather than an invalid
        // character.
        if (matches(XERCES_INVALID_BYTE, message, from)
                || matches(XERCES_INVALID_ENCODING, message, from)
                || matches(XERCES_UNSUPPORTED_ENCODING, message, from)) {
            return Kind.INVALID_ENCODING;
        }
        if (matches(XERCES_UNDECLARED_ENTITY, message, from)) {
            return Kind.UNDECLARED_ENTITY;
        }
        if (matches(XERCES_UNBOUND_PREFIX, message, from)) {
            return Kind.UNBOUND_PREFIX;
        }
        if (matches(XERCES_DUPLICATE_ATTRIBUTE, message, from)) {
            return Kind.DUPLICATE_ATTRIBUTE;
        }
        return Kind.UNKNOWN;
    }
}
