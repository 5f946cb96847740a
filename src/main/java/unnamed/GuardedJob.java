/* A job that holds a resource while it runs and must release it afterwards, whatever happens. */
package unnamed;

public interface GuardedJob {
    void execute();

    void release();
}
