/*
 * Groups an executor, an enabled flag and a set of registrations in final fields assigned once by
 * the constructor.
 */
package unnamed;

import java.util.HashSet;
import java.util.concurrent.Executor;

public final class ExecutorConfig {
  public final Executor executor;
  public final boolean enabled;
  public final HashSet registrations;

  public ExecutorConfig(
      Executor executor,
      boolean enabled,
      HashSet registrations) {
    this.executor = executor;
    this.enabled = enabled;
    this.registrations = registrations;
  }
}
