// The kinds of constant; EnumConstants loads it with itself.
package unnamed;

public enum ConstantType {
}
