package unnamed;

/** The StyleState that ViewThemeHelper.transform hands out: it carries the helper's value. */
public class ThemeStyle implements StyleState {
    public int value;
}
