// WebSettingsCompat under the name the FB2 viewer and the office editor use.
package unnamed;

public final class WebSettingsHelper extends WebSettingsCompat {
    private WebSettingsHelper() {
    }
}
