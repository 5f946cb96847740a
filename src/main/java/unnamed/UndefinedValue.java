/*
 * Script value for undefined: false as a boolean, NaN as a number, "undefined" as a string and a
 * null key iterator; any function call fails with IllegalStateException naming the function.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

public final class UndefinedValue implements ScriptValue {
   @Override
   public final ScriptValue call(String name, ViewModelProviderHelper context, ArrayList arguments) {
      throw new IllegalStateException("Undefined has no function ".concat(name));
   }

   @Override
   public final Boolean asBoolean() {
      return Boolean.valueOf(false);
   }

   @Override
   public final Double toNumber() {
      return Double.NaN;
   }

   @Override
   public final Iterator iterator() {
      return null;
   }

   @Override
   public final boolean equals(Object other) {
      boolean equal;
      // Any UndefinedValue instance equals any other.
      if (other == this) {
         equal = true;
      } else if (other instanceof UndefinedValue) {
         equal = true;
      } else {
         equal = false;
      }

      return equal;
   }

   @Override
   public final int hashCode() {
      // All UndefinedValue instances are equal, so they share one hash code.
      return UndefinedValue.class.hashCode();
   }

   @Override
   public final String typeName() {
      return "undefined";
   }

   @Override
   public final ScriptValue toPrimitive() {
      // Copies give back the shared ScriptValue.UNDEFINED rather than this instance.
      return ScriptValue.UNDEFINED;
   }
}
