/*
 * Function whose result depends on kind: 0 builds a BitField with param as its mask, 1 pairs the
 * input string with param in a CPUTF8, 2 fetches the param-th attribute of a DOM node, and any
 * other kind fetches the param-th child node.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import org.apache.commons.compress.harmony.unpack200.bytecode.CPUTF8;
import org.apache.poi.util.BitField;
import org.apache.poi.util.BitFieldFactory;
import org.apache.xmlbeans.impl.store.DomImpl;

public final class ValueFactory implements Function {
    public final int param;
    public final byte kind;

    public ValueFactory(int param, byte kind) {
        this.kind = kind;
        this.param = param;
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.kind) {
            case 0:
                Integer num = (Integer) obj;
                return new BitField(this.param);
            case 1:
                String str = (String) obj;
                return new CPUTF8(str, this.param);
            case 2:
                DomImpl.Dom dom = (DomImpl.Dom) obj;
                return DomImpl.attributes_item(dom, this.param);
            // Every kind other than 0, 1 and 2, including negative kinds, reaches this branch.
            default:
                DomImpl.Dom dom2 = (DomImpl.Dom) obj;
                return DomImpl.childNodes_item(dom2, this.param);
        }
    }
}
