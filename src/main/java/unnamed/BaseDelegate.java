/*
 * Abstract BaseCounter subclass; both constructors pass zero to the superclass.
 */
package unnamed;

public abstract class BaseDelegate extends BaseCounter {
  public BaseDelegate() {
    super(0);
  }

  public BaseDelegate(int i) {
    super(0);
  }
}
