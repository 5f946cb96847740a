/* The remote call that an ExecuteParams runs. */
package unnamed;

public interface ExecuteParameter {
}
