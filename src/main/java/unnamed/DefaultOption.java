/*
 * Final option type that passes key, value and visibility straight to OptionBase.
 */
package unnamed;

public final class DefaultOption extends OptionBase {

	public DefaultOption (String key, Object value, boolean visibility) {
		super(key, value, visibility);
	}
}
