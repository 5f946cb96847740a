// A body of content with a known length in bytes.
package unnamed;

public abstract class Body {
    public abstract long length();
}
