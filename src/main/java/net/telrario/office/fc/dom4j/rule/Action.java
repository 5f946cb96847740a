/*
 * Callback run on a node, which may throw any exception.
 */
package net.telrario.office.fc.dom4j.rule;

import net.telrario.office.fc.dom4j.Node;

public abstract interface Action {
	public abstract void run(Node paramNode) throws Exception;
}
