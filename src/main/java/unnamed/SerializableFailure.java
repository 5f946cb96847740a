/*
 * A BaseFailure that carries a description, with a fixed serialVersionUID for Java serialization.
 */
package unnamed;

public final class SerializableFailure extends BaseFailure {
   private static final long serialVersionUID = -189676278478L;
   public SerializableFailure(String description) {
      super(description);
   }
}
