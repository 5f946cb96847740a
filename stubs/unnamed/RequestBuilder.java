// Stand-in for the Play services module-availability request builder (no Play services here).
package unnamed;

public final class RequestBuilder {
}
