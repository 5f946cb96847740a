/*
 * Holds a constant baseline of 0. Class initialization also reads the system clock.
 */
package unnamed;

public abstract  class SystemClockHolder {

    public static final int baseline;

    static {
      baseline = 0;
      System.currentTimeMillis();
    }
}
