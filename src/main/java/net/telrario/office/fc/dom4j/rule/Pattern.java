/*
 * Node filter that also reports a priority, the node type and name it matches, and the
 * sub-patterns of a union; DEFAULT_PRIORITY sets the default priority at 0.5.
 */
package net.telrario.office.fc.dom4j.rule;

import net.telrario.office.fc.dom4j.Node;
import net.telrario.office.fc.dom4j.NodeFilter;

public abstract interface Pattern extends NodeFilter {
	public static final short ANY_NODE = 0;
	public static final short NONE = 9999;
	public static final short NUMBER_OF_TYPES = 14;
	public static final double DEFAULT_PRIORITY = 0.5D;

	public abstract double getPriority();

	public abstract short getMatchType();

	public abstract String getMatchesNodeName();

	public abstract boolean matches(Node paramNode);

	public abstract Pattern[] getUnionPatterns();
}
