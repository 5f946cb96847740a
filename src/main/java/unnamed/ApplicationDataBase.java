// Base of the app-description value object (ApplicationData).
package unnamed;

public abstract class ApplicationDataBase {
}
