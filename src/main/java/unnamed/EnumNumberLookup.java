/* Maps a wire number to its enum constant (protocol buffer enums). */
package unnamed;

public interface EnumNumberLookup {
    Object findValueByNumber(int number);
}
