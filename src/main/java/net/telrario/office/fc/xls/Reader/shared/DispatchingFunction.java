/*
 * Casts each argument to a String and hands it to one of two factories, chosen by the kind byte
 * fixed at construction.
 */
package net.telrario.office.fc.xls.Reader.shared;

import java.util.function.Function;

public final class DispatchingFunction implements Function {
   // Selects which deque factory handles the key.
   public final byte kind;

   public DispatchingFunction(byte kind) {
      this.kind = kind;
   }

   @Override
   public final Object apply(Object object) {
      String it = (String)object;
      switch(this.kind) {
      case 0:
         return StyleXmlHandler.createDeque(it);
      // Every kind other than 0 lands here.
      default:
         return XlsxStyleNamespaceRetry.newBindingStack(it);
      }
   }
}
