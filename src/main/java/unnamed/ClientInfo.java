// The client details sent with a log request; AndroidClientInfo is the Android form.
package unnamed;

public abstract class ClientInfo {
}
