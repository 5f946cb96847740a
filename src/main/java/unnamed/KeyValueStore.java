/*
 * Declares delete, read and write operations, each addressed by two string arguments.
 */
package unnamed;

public interface KeyValueStore {
    void delete(String str, String str2);

    Object read(String str, String str2, Object obj);

    void write(String str, String str2, Object obj);
}
