// Holds one session; keys compare holders by identity.
package unnamed;

public class SessionHolder {
}
