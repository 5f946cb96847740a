package unnamed;

/**
 * Object-typed subclass of TypeToken with a package-private no-arg constructor.
 */
class ObjectTypeToken70 extends com.google.gson.reflect.TypeToken<Object> {
   ObjectTypeToken70() {
   }
}
