/*
 * Allocates instances by reflectively calling a stored static method with the requested class and
 * Object.class, once a check confirms the class is instantiable.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class StaticMethodAllocator extends InstanceAllocator {
    public final Method method;

    public StaticMethodAllocator(Method method) {
        this.method = method;
    }

    @Override
    public final Object allocate(Class c) throws IllegalAccessException, InvocationTargetException {
        String locator = PageHolder.checkInstantiable(c);
        if (locator == null) {
            Object[] parameters = new Object[2];
            parameters[0] = c;
            parameters[1] = Object.class;
            // A null receiver is what Method.invoke takes for a static method.
            return method.invoke(null, parameters);
        }
        Log2.fail("UnsafeAllocator is used for non-instantiable type: " + locator);
        return null;
    }
}
