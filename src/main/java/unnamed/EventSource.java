// A source of timed events, made by its owner.
package unnamed;

public class EventSource {
    public final Object owner;

    public EventSource(Object owner) {
        this.owner = owner;
    }
}
