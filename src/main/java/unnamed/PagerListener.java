// Follows a tab strip: selectPage when a tab is selected, onReset when the tabs are cleared.
package unnamed;

public interface PagerListener {
    void onReset();

    void selectPage(TabHolder tab);
}
