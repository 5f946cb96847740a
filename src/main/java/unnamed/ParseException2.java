/*
 * Parse error exception with two message modes. When specialConstructor is false, getMessage
 * returns the plain message. When it is true, getMessage builds a report from currentToken,
 * expectedTokenSequences and tokenImage: the offending tokens echoed with escapes, their line and
 * column, then each expected token sequence on its own line. No constructor sets those fields or
 * the flag, so a caller that wants the detailed report assigns them directly before the message is
 * read.
 */
package unnamed;

public final class ParseException2 extends Exception {

    public ParseException2() {
        lineSeparator = System.getProperty("line.separator", "\n");
        specialConstructor = false;
    }

    public ParseException2(String message) {
        super(message);
        lineSeparator = System.getProperty("line.separator", "\n");
        specialConstructor = false;
    }

    /* Call this to get the message. */
    @Override
    public final String getMessage() {
        String[] tokenImage = this.tokenImage;
        int[][] expectedTokenSequences = this.expectedTokenSequences;
        PathNode currentToken = this.currentToken;
        String lineSeparator = this.lineSeparator;
        if (!specialConstructor) {
            return super.getMessage();
        }
        StringBuilder expectedBuilder = new StringBuilder(256);
        // maxSize becomes the length of the longest expected sequence, which caps how many tokens
        // after currentToken are echoed; for example, sequences {4,7} and {0} give maxSize 2.
        int maxSize = 0;
        for (int[] tokenKinds : expectedTokenSequences) {
            if (maxSize < tokenKinds.length) {
                maxSize = tokenKinds.length;
            }
            for (int tokenKind : tokenKinds) {
                expectedBuilder.append(tokenImage[tokenKind]);
                expectedBuilder.append(" ");
            }
            // Kind 0 is treated as a terminator, and the echo below also stops there. A sequence
            // that does not end in it gets "..." to show that more could follow. Each sequence
            // must be non-empty, or this index fails.
            if (tokenKinds[tokenKinds.length - 1] != 0) {
                expectedBuilder.append("...");
            }
            expectedBuilder.append(lineSeparator);
            expectedBuilder.append("    ");
        }
        StringBuilder messageBuilder = new StringBuilder("Encountered \"");
        // The echoed text and the reported line and column start at currentToken.next, not at
        // currentToken itself.
        PathNode token = (PathNode) currentToken.next;
        for (int i = 0; i < maxSize; i++) {
            if (i != 0) {
                messageBuilder.append(" ");
            }
            // Reaching kind 0 prints its image and stops, even when fewer than maxSize tokens have
            // been shown.
            if (token.kind == 0) {
                messageBuilder.append(tokenImage[0]);
                break;
            }
            String image = (String) token.image;
            StringBuilder escapedBuilder = new StringBuilder(128);
            for (int j = 0; j < image.length(); j++) {
                char character = image.charAt(j);
                // Null characters are dropped, and control, quote and backslash characters become
                // their backslash escapes. Anything else falls through to the range check below.
                switch (character) {
                    case '\0':
                        continue;
                    case '\b':
                        escapedBuilder.append("\\b");
                        continue;
                    case '\t':
                        escapedBuilder.append("\\t");
                        continue;
                    case '\n':
                        escapedBuilder.append("\\n");
                        continue;
                    case '\f':
                        escapedBuilder.append("\\f");
                        continue;
                    case '\r':
                        escapedBuilder.append("\\r");
                        continue;
                    case '\"':
                        escapedBuilder.append("\\\"");
                        continue;
                    case '\'':
                        escapedBuilder.append("\\\'");
                        continue;
                    case '\\':
                        escapedBuilder.append("\\\\");
                        continue;
                    default:
                }
                char current = image.charAt(j);
                if (current < ' ' || current > '~') {
                    String hex = "0000" + Integer.toString(current, 16);
                    escapedBuilder.append("\\u");
                    escapedBuilder.append(hex.substring(hex.length() - 4));
                } else {
                    escapedBuilder.append(current);
                }
            }

            messageBuilder.append(escapedBuilder.toString());
            token = (PathNode) token.next;
        }
        messageBuilder.append("\" at line ");
        messageBuilder.append(((PathNode) currentToken.next).beginLine);
        messageBuilder.append(", column ");
        StringIndexHelper.appendPosition(((PathNode) currentToken.next).beginColumn, ".", lineSeparator, messageBuilder);
        // The heading is singular only when exactly one sequence is expected.
        if (expectedTokenSequences.length == 1) {
            ClassBinder.appendExpectations("Was expecting:", lineSeparator, "    ", messageBuilder);
        } else {
            ClassBinder.appendExpectations("Was expecting one of:", lineSeparator, "    ", messageBuilder);
        }
        return messageBuilder.append(expectedBuilder.toString()).toString();
    }

    public PathNode currentToken;

    /** Each entry in this array is an array of a sequence of tokens.
     *   It is a list of all possible sequences of tokens that could have
     *   occurred instead of the error. */
    public int[][] expectedTokenSequences;

    /** Printable images of the token kinds, indexed by kind. */
    public String[] tokenImage;

    /** The end of line string for this machine. */
    public String lineSeparator;

    /** Whether {@link #getMessage()} builds the detailed parse error message. */
    public boolean specialConstructor = false;

    /**
     * This constructor leaves lineSeparator null, so it must be assigned before a detailed message
     * is built.
     */
    public ParseException2(String message, int pad) {
        super(message);
    }
}
