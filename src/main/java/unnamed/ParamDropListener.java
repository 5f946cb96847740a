/* Told when an analytics event's parameter is dropped. */
package unnamed;

public interface ParamDropListener {
    void onParamDropped(String event, String param);
}
