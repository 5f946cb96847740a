// WebSettingsCompat under the name the e-mail viewer and WebViewHelper use.
package unnamed;

public final class WebSettingsDarkMode extends WebSettingsCompat {
    private WebSettingsDarkMode() {
    }
}
