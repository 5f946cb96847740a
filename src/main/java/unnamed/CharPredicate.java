/* Tests one character, e.g. whether it separates parts of a text. */
package unnamed;

public interface CharPredicate {
    boolean matches(char c);
}
