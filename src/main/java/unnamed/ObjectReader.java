/*
 * Combines SerialValue and ValueSource and adds readObject, which returns a SerialValue.
 */
package unnamed;

public interface ObjectReader extends SerialValue, ValueSource {
    SerialValue readObject();
}
