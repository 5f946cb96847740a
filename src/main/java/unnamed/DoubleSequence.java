/*
 * Abstract source of double values by index, with a completion check.
 */
package unnamed;

public abstract class DoubleSequence {

  public DoubleSequence() {
  }

  public abstract double valueAt(int i);

  public abstract boolean isDone();

  public DoubleSequence(int i) {
  }

}
