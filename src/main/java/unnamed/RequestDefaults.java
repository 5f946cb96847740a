/*
 * Holds one shared RequestSetting, built with code 13, as its defaults.
 */
package unnamed;

public abstract class RequestDefaults extends RequestBase {
    public static final RequestSetting DEFAULT_SETTINGS = new RequestSetting((byte) 13);
}
