/*
 * Adapts one of three DomImpl static operations to a Function. apply casts its argument to
 * DomImpl.Dom and passes it, with the stored SOAPElement and Name, to the operation chosen by the
 * operation byte.
 */
package unnamed;

import java.util.function.Function;

import org.apache.xmlbeans.impl.soap.Name;
import org.apache.xmlbeans.impl.soap.SOAPElement;
import org.apache.xmlbeans.impl.store.DomImpl;

public final class DomOperationFunction implements Function {
	public final byte operation;
	public final SOAPElement element;
	public final Name name;

	public DomOperationFunction(SOAPElement element, Name name, byte operation) {
		this.operation = operation;
		this.element = element;
		this.name = name;
	}

	@Override
	public final Object apply(Object input) {
		// An input that is not a DomImpl.Dom throws ClassCastException here, before any operation
		// runs.
		DomImpl.Dom dom = (DomImpl.Dom)input;
		SOAPElement element = this.element;
		Name name = this.name;
		Object result;
		switch(this.operation) {
		  case 0:
			result = DomImpl.O(element, name, dom);
			break;
		  case 1:
			result = DomImpl.i(element, name, dom);
			break;
		  // Every byte other than 0 and 1 selects DomImpl.c.
		  default:
			result = DomImpl.c(element, name, dom);
			break;
		}

		return result;
	}
}
