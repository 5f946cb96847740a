/*
 * Holds a zero constant; loading the class also builds one StateToken with value 0.
 */
package unnamed;

public abstract class DefaultState2 {

    public static final int defaultValue;

    static {
        defaultValue = 0;
        new StateToken(0);
    }
}
