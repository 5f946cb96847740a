/*
 * Single-method contract that turns a ResultSource into an arbitrary result object.
 */
package unnamed;

public interface ResultMapper {
    Object map(ResultSource source);
}
