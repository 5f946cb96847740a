/*
 * Abstract Marker implementation that offers only a public no-argument constructor.
 */
package unnamed;

public abstract class BaseCallback implements Marker {

    public BaseCallback() {
    }
}
