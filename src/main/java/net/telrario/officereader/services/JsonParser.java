/*
 * Validates JSON text by recursive descent without building a tree. parseValue walks one value
 * from the shared position cursor and returns a JsonSpan holding a type character and the value's
 * start and end offsets, while each helper advances that same cursor. Malformed input, nesting
 * deeper than 128 and duplicate object keys go to HmacKeyCodec.throwUnsupportedDocument.
 * parseValue stops at the end of one value and leaves position there.
 */
package net.telrario.officereader.services;

import java.util.HashSet;
import java.util.Set;

import unnamed.HmacKeyCodec;
import unnamed.JsonSpan;

public final class JsonParser {

  public final String text;
  /**
   * Offset of the next unread character; every helper reads and advances it, so calls must run in
   * order on one instance.
   */
  public int position;

  public JsonParser(final String text) {
    this.text = text;
  }

  /**
   * Each nested object member or array element adds one to depth, so input nested past 128 levels
   * is refused before recursion can exhaust the stack.
   */
  public JsonSpan parseValue(final int depth) {
    if (depth > 128) {
      HmacKeyCodec.throwUnsupportedDocument();
      return null;
    }
    skipWhitespace();
    if (this.position >= this.text.length()) {
      HmacKeyCodec.throwUnsupportedDocument();
      return null;
    }
    final int start = this.position;
    final char type;
    final char start2 = this.text.charAt(this.position);
    if (start2 == '{') {
      this.position++;
      skipWhitespace();
      final Set<String> keys = new HashSet<String>();
      if (!consumeChar('}')) {
        while (true) {
          skipWhitespace();
          if (!keys.add(parseString(true))) {
            HmacKeyCodec.throwUnsupportedDocument();
            return null;
          }
          skipWhitespace();
          expectChar(':');
          // Member values are parsed only to validate them, and their spans are discarded.
          parseValue(depth + 1);
          skipWhitespace();
          if (consumeChar('}')) {
            break;
          }
          expectChar(',');
        }
      }
      type = '{';
    } else if (start2 == '[') {
      this.position++;
      skipWhitespace();
      if (!consumeChar(']')) {
        while (true) {
          parseValue(depth + 1);
          skipWhitespace();
          if (consumeChar(']')) {
            break;
          }
          expectChar(',');
        }
      }
      type = '[';
    } else if (start2 == '"') {
      parseString(false);
      type = '"';
    } else if (start2 == 't') {
      expectLiteral("true");
      type = 't';
    } else if (start2 == 'f') {
      expectLiteral("false");
      type = 'f';
    } else if (start2 == 'n') {
      expectLiteral("null");
      type = 'n';
    } else {
      // A number is an optional minus, then either a lone 0 or a digit 1-9 followed by more
      // digits. For "01" only the 0 is consumed and position stops at the 1. For "-12.5e+3" the
      // sign, 12, .5 and e+3 are all consumed, and the span covers all eight characters.
      consumeChar('-');
      if (!consumeChar('0')) {
        if (this.position >= this.text.length()
            || this.text.charAt(this.position) < '1'
            || this.text.charAt(this.position) > '9') {
          HmacKeyCodec.throwUnsupportedDocument();
          return null;
        }
        skipDigits();
      }
      if (consumeChar('.')) {
        final int fractionStart = this.position;
        skipDigits();
        if (fractionStart == this.position) {
          HmacKeyCodec.throwUnsupportedDocument();
          return null;
        }
      }
      // An exponent takes one optional sign, with + tried first, and at least one digit.
      if (consumeChar('e') || consumeChar('E')) {
        if (!consumeChar('+')) {
          consumeChar('-');
        }
        final int exponentStart = this.position;
        skipDigits();
        if (exponentStart == this.position) {
          HmacKeyCodec.throwUnsupportedDocument();
          return null;
        }
      }
      type = '0';
    }
    // The end offset is exclusive, just after the value's last character.
    return new JsonSpan(type, start, this.position);
  }

  /**
   * With keep set, the decoded text is built, as object keys need. String values pass false and
   * only advance position, and the method returns null for them.
   */
  public String parseString(final boolean keep) {
    expectChar('"');
    final StringBuilder value = keep ? new StringBuilder() : null;
    while (this.position < this.text.length()) {
      final char c = this.text.charAt(this.position++);
      if (c == '"') {
        return keep ? value.toString() : null;
      }
      // Raw control characters below U+0020 must be escaped in JSON, so they are refused.
      if (c < 0x20) {
        HmacKeyCodec.throwUnsupportedDocument();
        return null;
      }
      char decoded = c;
      if (c == '\\') {
        if (this.position >= this.text.length()) {
          HmacKeyCodec.throwUnsupportedDocument();
          return null;
        }
        final char escaped = this.text.charAt(this.position++);
        switch (escaped) {
          case 'b' -> decoded = '\b';
          case 'f' -> decoded = '\f';
          case 'n' -> decoded = '\n';
          case 'r' -> decoded = '\r';
          case 't' -> decoded = '\t';
          case 'u' -> {
            int code = 0;
            for (int index = 0; index < 4; index++) {
              if (this.position >= this.text.length()) {
                HmacKeyCodec.throwUnsupportedDocument();
                return null;
              }
              final char hex = this.text.charAt(this.position++);
              final int digit;
              if (hex >= '0' && hex <= '9') {
                digit = hex - '0';
              } else if (hex >= 'a' && hex <= 'f') {
                digit = hex - 'a' + 10;
              } else if (hex >= 'A' && hex <= 'F') {
                digit = hex - 'A' + 10;
              } else {
                digit = -1;
              }
              if (digit < 0) {
                HmacKeyCodec.throwUnsupportedDocument();
                return null;
              }
              code = code << 4 | digit;
            }
            decoded = (char) code;
          }
          case '"', '/', '\\' -> decoded = escaped;
          default -> {
            HmacKeyCodec.throwUnsupportedDocument();
            return null;
          }
        }
      }
      if (keep) {
        value.append(decoded);
      }
    }
    // Reaching the end of the text without a closing quote means the string is unterminated.
    HmacKeyCodec.throwUnsupportedDocument();
    return null;
  }

  public void expectLiteral(final String literal) {
    // regionMatches returns false when fewer characters remain than the literal's length, so a
    // truncated "tru" is refused.
    if (!this.text.regionMatches(
        this.position, literal, 0, literal.length())) {
      HmacKeyCodec.throwUnsupportedDocument();
      return;
    }
    this.position += literal.length();
  }

  public void expectChar(final char expected) {
    if (!consumeChar(expected)) {
      HmacKeyCodec.throwUnsupportedDocument();
    }
  }

  public boolean consumeChar(final char expected) {
    if (this.position >= this.text.length()
        || this.text.charAt(this.position) != expected) {
      return false;
    }
    this.position++;
    return true;
  }

  public void skipWhitespace() {
    while (this.position < this.text.length()) {
      final char value = this.text.charAt(this.position);
      // Only the four JSON whitespace characters are skipped; any other Unicode space stops the
      // scan.
      if (value != ' ' && value != '\t' && value != '\r' && value != '\n') {
        return;
      }
      this.position++;
    }
  }

  public void skipDigits() {
    while (this.position < this.text.length()
        && this.text.charAt(this.position) >= '0'
        && this.text.charAt(this.position) <= '9') {
      this.position++;
    }
  }


}
