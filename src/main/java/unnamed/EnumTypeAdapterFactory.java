/*
 * Returns a qc2 for enum types and null otherwise; a constant with its own body is not itself an
 * enum, so its superclass is passed.
 */
package unnamed;

public class EnumTypeAdapterFactory implements yu6 {

	@Override
	public final xu6 a(m33 context, hw6 type) {
		Class rawType = type.a;
		return !Enum.class.isAssignableFrom(rawType) || rawType == Enum.class ? null : new qc2(!rawType.isEnum() ? rawType.getSuperclass() : rawType);
	}
}
