// Key creator that KeyCreatorRegistry keeps for a parameters class; it declares no members.
package unnamed;

public class KeyCreator {
}
