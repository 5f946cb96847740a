/* A detected text encoding and the length of the byte order mark that precedes the text. */
package unnamed;

import java.nio.charset.Charset;

public final class EncodingResult {
    public final Charset charset;
    public final int bomLength;

    public EncodingResult(Charset charset, int bomLength) {
        this.charset = charset;
        this.bomLength = bomLength;
    }
}
