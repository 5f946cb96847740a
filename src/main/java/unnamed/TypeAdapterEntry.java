/*
 * Groups a base type, a target type and an adapter factory in three final fields.
 */
package unnamed;

public final class TypeAdapterEntry {

  public final Class baseType;

  public final Class targetType;

  public final AdapterFactory factory;

  public TypeAdapterEntry(Class baseType, Class targetType, AdapterFactory factory) {
    this.baseType = baseType;
    this.targetType = targetType;
    this.factory = factory;
  }
}
