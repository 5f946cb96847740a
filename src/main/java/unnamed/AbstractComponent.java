/*
 * Abstract subclass of BaseObject that declares no members of its own.
 */
package unnamed;

public abstract class AbstractComponent extends BaseObject {}
