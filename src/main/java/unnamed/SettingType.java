// The kind of a Setting; the first commit names none of its members.
package unnamed;

public final class SettingType {
}
