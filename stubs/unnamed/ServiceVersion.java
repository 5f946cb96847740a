// Stand-in for Google Play services' version constant (not served): the lowest services version the app accepts.
package unnamed;

public final class ServiceVersion {
    public static final int minimum = 12451000;
}
