/*
 * Context element with a pair of hooks: update returns a state object for a scope, and restore
 * takes such an object back.
 */
package unnamed;

public interface ThreadContextHandler extends ContextElement {
	
	void restoreThreadContext(ResourceScope context, Object oldState);
	
	Object updateThreadContext(ResourceScope context);
}
