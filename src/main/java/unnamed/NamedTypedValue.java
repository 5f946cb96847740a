/*
 * Concrete subclass passing its string and byte unchanged to NamedTypedValue2.
 */
package unnamed;

public final class NamedTypedValue extends NamedTypedValue2 {
  
  public NamedTypedValue(String str, byte i) {
    super(str, i);
  }

}
