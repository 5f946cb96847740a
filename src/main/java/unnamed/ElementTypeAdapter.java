package unnamed;

/**
 * Declares an sx6 subclass for ElementNode that adds no members.
 */
class ElementTypeAdapter extends com.google.gson.reflect.TypeToken<ElementNode> {
}
