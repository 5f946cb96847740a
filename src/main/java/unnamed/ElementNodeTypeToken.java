package unnamed;

/**
 * Declares a TypeToken subclass for ElementNode that adds no members.
 */
class ElementNodeTypeToken extends com.google.gson.reflect.TypeToken<ElementNode> {
}
