/*
 * Adapts two DomImpl operations to java.util.function.Function, applying one to the held node and
 * the input.
 */
package unnamed;

import java.util.function.Function;

import org.apache.xmlbeans.impl.soap.Node;
import org.apache.xmlbeans.impl.store.DomImpl;

public final class DomNodeFunction implements Function {
	public final byte mode;
	public final Node node;

	public DomNodeFunction(Node node, byte mode) {
		this.mode = mode;
		this.node = node;
	}

	@Override
	public final Object apply(Object input) {
		// Mode 0 selects DomImpl.U and every other mode selects DomImpl.e; input must be a
		// DomImpl.Dom or the cast throws.
		switch(mode) {
			case 0:
				return DomImpl.U(node, (DomImpl.Dom)input);
			default:
				return DomImpl.e(node, (DomImpl.Dom)input);
		}
	}
}
