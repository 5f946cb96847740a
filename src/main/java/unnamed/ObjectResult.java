package unnamed;

/**
 * Object-typed subclass of TypeToken with a package-private no-arg constructor.
 */
class ObjectResult extends com.google.gson.reflect.TypeToken<Object> {
   ObjectResult() {
   }
}
