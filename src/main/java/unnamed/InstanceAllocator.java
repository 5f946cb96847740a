/* Makes an instance of a class without running its constructors. */
package unnamed;

public abstract class InstanceAllocator {
    public abstract Object allocate(Class c) throws Exception;
}
