/* The progress dialog of an XDW print or conversion job, closed when the job ends. */
package unnamed;

public interface PrintHandle {
    void dismiss();
}
