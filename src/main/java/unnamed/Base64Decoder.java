/*
 * A padded encoding built from a named alphabet string.
 */
package unnamed;

/**
 * Base 64 encoding padded with {@code '='}; the alphabet must have 64 characters.
 */
public final class Base64Decoder extends PaddedEncoding {

  public Base64Decoder(String name, String chars)  {
    this(new EncodingAlphabet(name, chars.toCharArray()));
  }

  private Base64Decoder(EncodingAlphabet alphabet) {
    super(alphabet, '=');
    // Runs after super, so an alphabet of any other length is rejected through
    // PreviewOptions.failArgument.
    if (alphabet.chars.length != 64) {
      PreviewOptions.failArgument();
      throw null;
    }
  }
}
