/*
 * Exposes a wrapped MessageInstance as a cloneable message; clone delegates to copy instead of
 * returning this wrapper.
 */
package unnamed;

public final class CloneableWrapper extends WrapperMessage implements CloneableMessage {

   @Override
   public final MessageInstance getInner() {
      return this.message;
   }

   @Override
   public final Object clone() {
      return this.copy();
   }

   public CloneableWrapper(MessageInstance message) {
      super(message);
   }
}
