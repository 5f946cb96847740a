/* A held resource that is released with close. */
package unnamed;

public interface ResourceHandle {
    void close();
}
