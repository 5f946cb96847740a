/*
 * Wraps a GeneratedMessage, exposing the held message and cloning by delegating to cloneBuilder.
 */
package unnamed;

public final class MessageWrapper extends ProtoBuilder2 implements CloneableMessage {
   public MessageWrapper(GeneratedMessage message) {
      super(message);
   }

   @Override
   public GeneratedMessage getMessage() {
      return this.message;
   }

   @Override
   public Object clone() {
      return cloneBuilder();
   }

}
