/* One place (a captured stack trace) where the WebView provider started up. */
package unnamed;

public final class StartUpLocation {
    public final Throwable stackInformation;

    public StartUpLocation(Throwable stackInformation) {
        this.stackInformation = stackInformation;
    }
}
