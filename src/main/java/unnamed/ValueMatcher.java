// A test of a file-type rule's value: parses its spec and value, reads and prints the value it matches.
package unnamed;

public interface ValueMatcher {
    void appendValue(StringBuilder sb, Object key, ValueWriter resolver);

    Object emptyValue(int phase, byte[] b, boolean complete);

    Object readValue(Object text, Long start, boolean initialShaping, Object indexes, ViewThemeHelper matchContext, byte[] lineLevels);

    byte[] prefixBytes(Object value);

    Object parse(String typeSpec, String value);
}
