// A two-choice setting shown as a row of on/off buttons in an action sheet: its title and the two button labels.
package unnamed;

public final class ButtonOption {
    public final String title;
    public final String onLabel;
    public final String offLabel;

    public ButtonOption(String title, String onLabel, String offLabel) {
        this.title = title;
        this.onLabel = onLabel;
        this.offLabel = offLabel;
    }
}
