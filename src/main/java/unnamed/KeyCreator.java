// Key creator that KeyCreatorRegistry keeps for a parameters class; the first commit calls none of its members.
package unnamed;

public class KeyCreator {
}
