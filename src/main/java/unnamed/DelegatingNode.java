/*
 * A BaseNode that stores another BaseNode and returns it from getDelegate; the object and int go
 * to BaseNode's constructor.
 */
package unnamed;

public final class DelegatingNode extends BaseNode {
    public final BaseNode delegate;

    public DelegatingNode(Object obj, int i, BaseNode baseNode) {
        super(i, obj);
        this.delegate = baseNode;
    }

    @Override // unnamed.BaseNode
    public final Node2 getDelegate() {
        return this.delegate;
    }
}
