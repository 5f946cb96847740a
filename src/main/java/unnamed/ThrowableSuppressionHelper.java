/*
 * Finds the public Throwable.addSuppressed(Throwable) method by reflection once, at class load. It
 * is kept in addSuppressedMethod, which stays null if the runtime has no such method.
 */
package unnamed;

import java.lang.reflect.Method;

public abstract class ThrowableSuppressionHelper {
	public static final Method addSuppressedMethod;

	static {
		Method[] methods = Throwable.class.getMethods();
		Method addSuppressed = null;
	
		for (Method method : methods) {
			if (Equality.areEqual(method.getName(), "addSuppressed")) {
	         Class[] args = method.getParameterTypes();
	            
				// Requiring exactly one Throwable parameter keeps any other overload from being
				// picked.
				if (args.length == 1 && Equality.areEqual(args[0], Throwable.class)) {
					addSuppressed = method;
					break;
				}
			}
		}
	
		addSuppressedMethod = addSuppressed;
	
		for (Method method : methods) {
			if (Equality.areEqual(method.getName(), "getSuppressed")) {
				break;
			}
		}
	}
}
