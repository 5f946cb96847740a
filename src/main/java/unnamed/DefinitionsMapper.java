/*
 * Wraps a WSDL definitions element so that an Integer index can be passed to one of its array
 * accessors as a Function. The byte mode is fixed at construction and picks the call. Modes 0, 1,
 * 3, 5, 7 and 10 read an existing message, types, port type, service, binding or import. Modes 2,
 * 4, 6, 8 and 9 insert a new types, port type, service, binding or message, and any other mode
 * inserts an import.
 */
package unnamed;

import java.util.function.Function;

import org.apache.xmlbeans.impl.xb.substwsdl.impl.DefinitionsDocumentImpl;

public final class DefinitionsMapper implements Function {
    public final byte mode;
    public final DefinitionsDocumentImpl.DefinitionsImpl target;

    public DefinitionsMapper(DefinitionsDocumentImpl.DefinitionsImpl target, byte mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final Object apply(Object index) {
        DefinitionsDocumentImpl.DefinitionsImpl target = this.target;
        // The argument must be a non-null Integer; anything else fails at the cast or at unboxing
        // before any accessor runs.
        int i = (Integer) index;
        switch (mode) {
            case 0:
                return target.getMessageArray(i);
            case 1:
                return target.getTypesArray(i);
            case 2:
                return target.insertNewTypes(i);
            case 3:
                return target.getPortTypeArray(i);
            case 4:
                return target.insertNewPortType(i);
            case 5:
                return target.getServiceArray(i);
            case 6:
                return target.insertNewService(i);
            case 7:
                return target.getBindingArray(i);
            case 8:
                return target.insertNewBinding(i);
            case 9:
                return target.insertNewMessage(i);
            case 10:
                return target.getImportArray(i);
            default:
                return target.insertNewImport(i);
        }
    }
}
