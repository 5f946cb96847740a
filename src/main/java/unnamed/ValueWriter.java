// Writes a matched value into the text of a file-type description.
package unnamed;

public interface ValueWriter {
    void write(StringBuilder sb, Object value);
}
