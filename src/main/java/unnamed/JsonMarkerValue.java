// Base of the marker values, which decide their own equality; in a JSON tree they stand for null.
package unnamed;

public abstract class JsonMarkerValue extends JsonValue {
    // A marker is a shared constant, so its copy is itself.
    @Override
    public JsonValue deepCopy() {
        return this;
    }
}
