/* Empty abstract base of codecs; declares nothing. */
package unnamed;

public abstract class CodecBase {
}
