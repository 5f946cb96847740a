package unnamed;

/**
 * This exception is thrown when parse errors are encountered.
 */
public final class ParseException extends Exception {

  public ParseException() {
    super();
  }

  /** Constructor with message. */
  public ParseException(String message) {
    super(message);
  }

  /**
   * Whether "currentToken", "expectedTokenSequences" and "tokenImage"
   * are set and used to build the message.
   */
  public boolean specialConstructor;

   /*
    * This is the last token that has been consumed successfully.  If
    * this object has been created due to a parse error, the token
    * following this token will (therefore) be the first error token.
    */
   public Token currentToken;

  /**
   * The token sequences that were expected.
   */
  public int[][] expectedTokenSequences;

/**
   * The images of the tokens.
   */
  public String[] tokenImage;

/**
   * The end of line string.
   */
  public String eol;

/**
   * Returns the standard message unless "specialConstructor" is set.
   * Otherwise, it uses "currentToken" and "expectedTokenSequences" to
   * generate a parse error message and returns it.
   */
  @Override
  public final String getMessage() {
    if (!specialConstructor) {
      return super.getMessage();
    }
    StringBuilder expected = new StringBuilder();
    int maxSize = 0;
    for (int i = 0; i < expectedTokenSequences.length; i++) {
      if (maxSize < expectedTokenSequences[i].length) {
        maxSize = expectedTokenSequences[i].length;
      }
      for (int j = 0; j < expectedTokenSequences[i].length; j++) {
        expected.append(tokenImage[expectedTokenSequences[i][j]]).append(" ");
      }
      if (expectedTokenSequences[i][expectedTokenSequences[i].length - 1]!=0) {
        expected.append("...");
      }
      expected.append(eol).append("    ");
    }
    StringBuilder retval = new StringBuilder("Encountered \"");
    Token tok = currentToken.next;
    for (int i = 0; i < maxSize; i++) {
      if (i != 0) {
        retval.append(" ");
      }
      if (tok.kind == 0) {
        retval.append(tokenImage[0]);
        break;
      }
      retval.append(add_escapes(tok.image));
      tok = tok.next;
    }
    retval.append("\" at line ").append(currentToken.next.beginLine).append(", column ").append(currentToken.next.beginColumn);
    retval.append(".").append(eol);
    if (expectedTokenSequences.length == 1) {
      retval.append("Was expecting:").append(eol).append("    ");
    } else {
      retval.append("Was expecting one of:").append(eol).append("    ");
    }
    retval.append(expected);
    return retval.toString();
  }

  /**
   * Drops NUL and the control characters backspace, tab, newline, form feed
   * and carriage return, escapes quotes and backslashes, and writes other
   * characters outside the printable ASCII range as four hex digits.
   */
   static String add_escapes(String str) {
    StringBuilder retval = new StringBuilder();
    char ch;
    for (int i = 0; i < str.length(); i++) {
      switch (str.charAt(i))
      {
        case 0:
          continue;
        case '\b':
          retval.append("");
          continue;
        case '\t':
          retval.append("");
          continue;
        case '\n':
          retval.append("");
          continue;
        case '\f':
          retval.append("");
          continue;
        case '\r':
          retval.append("");
          continue;
        case '\"':
          retval.append("\\\"");
          continue;
        case '\'':
          retval.append("\\\'");
          continue;
        case '\\':
          retval.append("\\\\");
          continue;
        default:
          if ((ch = str.charAt(i)) < 0x20 || ch > 0x7e) {
            String s = "0000" + Integer.toString(ch, 16);
            retval.append("").append(s.substring(s.length() - 4));
          } else {
            retval.append(ch);
          }
          continue;
      }
    }
    return retval.toString();
  }
}
