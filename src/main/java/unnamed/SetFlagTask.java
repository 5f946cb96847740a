/*
 * Sets a caller-supplied AtomicBoolean to true when run. Each type code, 0, 1 or any other, ends
 * in the same set, so the code does not change the result.
 */
package unnamed;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

import net.telrario.officereader.executors.ShowFolderInfoExecutor;

public final class SetFlagTask implements Runnable {

    public final byte type;
    public final AtomicBoolean flag;

    /**
     * The caller keeps its own reference to the flag and can see when the task has run.
     */
    public SetFlagTask(AtomicBoolean flag, byte type) {
        this.type = type;
        this.flag = flag;
    }

    @Override
    public final void run() {
        byte type = this.type;
        AtomicBoolean flag = this.flag;
        boolean value = true;
        switch(type) {
        case 0:
         flag.set(value);
         return;
        case 1:
         ThreadPoolExecutor executor = ShowFolderInfoExecutor.folderSizeExecutor;
         flag.set(value);
         return;
        default:
         flag.set(value);
        }
    }
}
