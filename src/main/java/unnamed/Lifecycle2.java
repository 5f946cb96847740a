/*
 * Contract for a component that is started and later stopped.
 */
package unnamed;

public interface Lifecycle2 {

  void start2();

  void stop();
}
