/*
 * Provides one shared Defaults instance over DefaultsBase, created at class load.
 */
package unnamed;

public final class Defaults extends DefaultsBase {
    public static final Defaults INSTANCE = new Defaults();
}
