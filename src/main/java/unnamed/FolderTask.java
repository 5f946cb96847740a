/* A folder operation (such as a rename) with the callback told when it is done. */
package unnamed;

public class FolderTask {
    public final Object callback;

    public FolderTask(Object callback) {
        this.callback = callback;
    }
}
