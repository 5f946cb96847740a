package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

/** A {@link JsonValue} implementation for JSON arrays. */
public final class JsonArray extends JsonValue implements Iterable<JsonValue> {

  public final ArrayList<JsonValue> elements;

  /** Creates an empty JsonArray. */
  public JsonArray() {
    elements = new ArrayList<>();
  }

  /**
   * Creates an empty JsonArray with the desired initial capacity.
   *
   * @param initialCapacity initial capacity of the backing {@link ArrayList}.
   */
  public JsonArray(int initialCapacity) {
    elements = new ArrayList<>(initialCapacity);
  }

  /**
   * The scalar accessors all go through here, so they only succeed on an array of exactly one
   * element.
   */
  public JsonValue asSingle() {
    int size = elements.size();
    if (size == 1) {
      return elements.get(0);
    }
    // For three elements the message is "Array must have size 1, but has size 3"; if reporting
    // returns, null comes back.
    ErrorReporter2.reportError(
        CodeUtils.concatIntString(size, "Array must have size 1, but has size "));
    return null;
  }

  @Override
  public JsonValue deepCopy() {
    ArrayList<JsonValue> elements = this.elements;
    // An empty array gets a fresh instance, so the copy never shares its list with the original.
    if (!elements.isEmpty()) {

      // Sized up front, and each element is copied recursively, so later changes to the copy do
      // not reach the original.
      JsonArray result = new JsonArray(elements.size());
      for (JsonValue element : elements) {
        result.add(element.deepCopy());
      }
      return result;
    }
    return new JsonArray();
  }

  @Override
  public boolean asBoolean() {
    return asSingle().asBoolean();
  }

  @Override
  public double asDouble() {
    return asSingle().asDouble();
  }

  @Override
  public float asFloat() {
    return asSingle().asFloat();
  }

  /**
   * Returns an iterator to navigate the elements of the JSON array.
   *
   * @return a valid {@link Iterator}.
   */
  @Override
  public Iterator<JsonValue> iterator() {
    return elements.iterator();
  }

  @Override
  public int asInt() {
    return asSingle().asInt();
  }

  @Override
  public long asLong() {
    return asSingle().asLong();
  }

  @Override
  public Number asNumber() {
    return asSingle().asNumber();
  }

  @Override
  public String asString() {
    return asSingle().asString();
  }

  /**
   * Returns the number of elements in the array.
   *
   * @return the number of elements in the array.
   */
  public int size() {
    return elements.size();
  }

  /**
   * Adds the provided element to the array. If the passed element is null, it will be replaced with
   * {@link SingletonMarker}.
   *
   * @param element the element to add to the array.
   */
  public void add(JsonValue element) {
    elements.add(element == null ? SingletonMarker.INSTANCE : element);
  }

  /**
   * Adds the provided {@link String} to the array. If the passed element is null, it will be
   * replaced with {@link SingletonMarker}.
   *
   * @param element the {@link String} to add to the array.
   */
  public void addPrimitive(String element) {
    // A non-null string is wrapped, so the list holds only JsonValue instances.
    elements.add(element == null ? SingletonMarker.INSTANCE : new JsonPrimitive(element));
  }

  /**
   * Returns the i-th element of the array.
   *
   * @param i index of the element that has to be returned
   * @return the element
   * @throws IndexOutOfBoundsException if {@code i} is negative or greater than or equal to the size
   * of this array
   */
  public JsonValue getElement(int i) {
    return elements.get(i);
  }

  @Override
  public boolean equals(Object obj) {
    // Only the element lists are compared, in order; hashCode below follows the same rule so equal
    // arrays hash alike.
    return obj == this || obj instanceof JsonArray && ((JsonArray) obj).elements.equals(elements);
  }

  @Override
  public int hashCode() {
    return elements.hashCode();
  }
}
