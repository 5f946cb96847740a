/*
 * BiConsumer that applies one of two XmlComplexContentImpl operations, picked by a kind byte, to
 * an XML object at an integer index, passing the stored SimpleValue array.
 */
package unnamed;

import java.util.function.BiConsumer;

import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;
import org.apache.xmlbeans.impl.values.XmlObjectBase;

public final class XmlValueSetter implements BiConsumer {
   public final byte kind;
   public final SimpleValue[] object_params;

   public XmlValueSetter(final SimpleValue[] values, final byte kind) {
      this.kind = kind;
      this.object_params = values;
   }

   @Override
   public final void accept(final Object target, final Object index) {
      // Kind 0 uses the first operation and any other byte the second. The target must be an
      // XmlObjectBase and the index an Integer, or the casts throw.
      switch (this.kind) {
         case 0:
            XmlComplexContentImpl.U9(this.object_params, (XmlObjectBase)target, (Integer)index);
            break;
         default:
            XmlComplexContentImpl.Aa(this.object_params, (XmlObjectBase)target, (Integer)index);
      }

   }
}
