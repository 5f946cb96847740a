/* Key-value store of per-document reading state, one book per setting (ProgressPageReader). */
package unnamed;

public interface PageReader {
    void delete(String bookName, String key);

    Object read(String bookName, String key, Object defaultValue);

    void write(String bookName, String key, Object value);
}
