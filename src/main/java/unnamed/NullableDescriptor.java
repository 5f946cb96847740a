/*
 * Wraps a TypeDescriptor as its nullable form. The serial name gains a trailing question mark,
 * isNullable is always true, and every other query forwards to the wrapped descriptor. Element
 * names are gathered once, at construction. Equality depends only on the wrapped descriptor.
 */
package unnamed;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class NullableDescriptor implements TypeDescriptor, NamedElements {
  public final TypeDescriptor delegate;
  public final String displayName;
  public final Set elements;

  public NullableDescriptor(TypeDescriptor descriptor) {
    // Throws NullPointerException on a null descriptor before anything is stored.
    descriptor.getClass();
    this.delegate = descriptor;
    this.displayName = descriptor.getSerialName() + "?";
    Set names;
    if (descriptor instanceof NamedElements) {
      names = ((NamedElements) descriptor).serialNames();
    } else {
      // Used when the delegate cannot list its own names: collects them by index, so duplicate
      // names collapse into one entry.
      HashSet collected = new HashSet<>(descriptor.getElementsCount());
      int count = descriptor.getElementsCount();
      for (int i = 0; i < count; i++) {
        collected.add(descriptor.getElementName(i));
      }
      names = collected;
    }
    this.elements = names;
  }

  @Override
  public final Set serialNames() {
    return this.elements;
  }

  @Override
  public final boolean isNullable() {
    return true;
  }

  @Override
  public final int getElementIndex(String name) {
    // Throws on a null name before the delegate is asked.
    name.getClass();
    return this.delegate.getElementIndex(name);
  }

  @Override
  public final int getElementsCount() {
    return this.delegate.getElementsCount();
  }

  @Override
  public final String getElementName(int i) {
    return this.delegate.getElementName(i);
  }

  @Override
  public final boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof NullableDescriptor)) {
      return false;
    }
    // Two wrappers are equal when their delegates are. hashCode multiplies the delegate's hash by
    // 31, so equal wrappers keep equal hashes.
    return Equality.areEqual(this.delegate, ((NullableDescriptor) obj).delegate);
  }

  @Override
  public final List getElementAnnotations(int i) {
    return this.delegate.getElementAnnotations(i);
  }

  @Override
  public final TypeDescriptor getElementDescriptor(int i) {
    return this.delegate.getElementDescriptor(i);
  }

  @Override
  public final List getAnnotations() {
    return this.delegate.getAnnotations();
  }

  @Override
  public final TypedObject getKind() {
    return this.delegate.getKind();
  }

  @Override
  public final String getSerialName() {
    return this.displayName;
  }

  @Override
  public final int hashCode() {
    return this.delegate.hashCode() * 31;
  }

  @Override
  public final boolean isInline() {
    return this.delegate.isInline();
  }

  /**
   * Built from the delegate's toString, which can differ from displayName, the delegate's serial
   * name plus the question mark.
   */
  public final String toString() {
    return this.delegate + "?";
  }
}
