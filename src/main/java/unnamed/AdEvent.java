/* An ad lifecycle event passed to an ad event handler. */
package unnamed;

public class AdEvent {
    public final String type;

    public AdEvent(String type) {
        this.type = type;
    }
}
