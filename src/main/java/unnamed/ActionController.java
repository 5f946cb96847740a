/* Something that performs its action when its button is clicked. */
package unnamed;

public interface ActionController {
    void onAction();
}
