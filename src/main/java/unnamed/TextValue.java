/*
 * A text value whose factory passes the string through TextUtil.normalize first.
 */
package unnamed;

public final class TextValue extends TextValueBase {
  public TextValue(String text) {
    super(text);
  }

  public static TextValue of(String value) {
    return new TextValue(TextUtil.normalize(value));
  }
}
