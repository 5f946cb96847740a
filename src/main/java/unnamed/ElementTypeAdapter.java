package unnamed;

/**
 * Declares a TypeToken subclass for ElementNode that adds no members.
 */
class ElementTypeAdapter extends com.google.gson.reflect.TypeToken<ElementNode> {
}
