/*
 * Keeps text-model elements in insertion order and looks them up by zero-based index.
 */
package net.telrario.office.simpletext.model;

import java.util.ArrayList;

/** An ordered collection of elements of the text model. */
public class ElementCollectionImpl {
    private final ArrayList<AbstractElement> elements;

    public ElementCollectionImpl(int capacity) {
        elements = new ArrayList<>(capacity);
    }

    public void addElement(AbstractElement element) {
        elements.add(element);
    }

    public AbstractElement getElementForIndex(int index) {
        // An index out of range gives null instead of throwing.
        return index < 0 || index >= elements.size() ? null : elements.get(index);
    }

    public void removeElementForIndex(int index) {
        // Later elements shift down by one. Unlike getElementForIndex, an out-of-range index
        // throws an IndexOutOfBoundsException.
        elements.remove(index);
    }

    public int size() {
        return elements.size();
    }

    public void dispose() {
        elements.clear();
    }
}
