package unnamed;

/**
 * Object-typed subclass of hw6 with a package-private no-arg constructor.
 */
class ObjectResult extends hw6<Object> {
   ObjectResult() {
   }
}
