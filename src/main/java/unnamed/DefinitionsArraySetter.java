/*
 * Adapts a WSDL definitions element to a BiConsumer that writes one element into an indexed array
 * slot. The kind value, fixed at construction, picks the array: types, port types, messages,
 * services, bindings or imports.
 */
package unnamed;

import java.util.function.BiConsumer;

import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.impl.xb.substwsdl.TImport;
import org.apache.xmlbeans.impl.xb.substwsdl.impl.DefinitionsDocumentImpl;

public final class DefinitionsArraySetter implements BiConsumer {
   public final DefinitionsDocumentImpl.DefinitionsImpl definitions;
   public final byte kind;

   public DefinitionsArraySetter(DefinitionsDocumentImpl.DefinitionsImpl definitions, byte kind) {
      this.kind = kind;
      this.definitions = definitions;
   }

   @Override
   public final void accept(Object indexValue, Object element) {
      DefinitionsDocumentImpl.DefinitionsImpl definitions = this.definitions;
      // Unboxing a null index throws NullPointerException, and an element of the wrong type fails
      // with ClassCastException.
      int index = (Integer)indexValue;
      switch(kind) {
         case 0:
            definitions.setTypesArray(index, (XmlObject)element);
            return;
         case 1:
            definitions.setPortTypeArray(index, (XmlObject)element);
            return;
         case 2:
            definitions.setMessageArray(index, (XmlObject)element);
            return;
         case 3:
            definitions.setServiceArray(index, (XmlObject)element);
            return;
         case 4:
            definitions.setBindingArray(index, (XmlObject)element);
            return;
         // Any kind outside 0 to 4, including negatives, writes to the imports array.
         default:
            definitions.setImportArray(index, (TImport)element);
      }
   }
}
