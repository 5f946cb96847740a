/*
 * Shared default object of several helpers; for the image loader (kind 11) it is the request
 * manager tree node of the application-wide manager, which has no descendants.
 */
package unnamed;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import java.util.Collections;
import java.util.Set;

public final class ExecutorFactory implements RequestManagerTreeNode {
    public static final ExecutorFactory DEFAULT = new ExecutorFactory((byte) 0);
    public final byte kind;

    public ExecutorFactory(byte kind) {
        this.kind = kind;
    }

    @Override
    public Set<RequestManager> getDescendants() {
        return Collections.emptySet();
    }
}
