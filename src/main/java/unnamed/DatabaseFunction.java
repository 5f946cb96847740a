/* A step run against the database that turns its input into a result. */
package unnamed;

public interface DatabaseFunction {
    Object apply(Object input);
}
