/*
 * Bound property reference whose invoke returns the simple class name of its receiver, such as
 * "String" for a String receiver; reflect returns the reference itself.
 */
package unnamed;

public final class ReceiverSimpleNameFunction extends BoundPropertyReference implements Task
{
    @Override
    public final ReflectedCallable reflect() {
        ClassReferences.provider.getClass();
        return this;
    }
    
    @Override
    public final Object invoke() {
        return this.receiver.getClass().getSimpleName();
    }
    
    public ReceiverSimpleNameFunction(final Object receiver, final Class owner, final String name, final String signature, final int flags) {
        super(receiver, owner, name, signature, flags);
    }
}
