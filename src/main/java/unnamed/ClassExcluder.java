/*
 * Type adapter factory that decides, per class, whether values are excluded from serialization,
 * deserialization or both. create asks excludeClass once for each direction and wraps a type
 * excluded in either direction in an ExcludingAdapter, returning null otherwise.
 */
package unnamed;

import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class ClassExcluder implements AdapterFactory, Cloneable {
	public static final ClassExcluder DEFAULT = new ClassExcluder();
	public final List serializationStrategies = Collections.EMPTY_LIST;
	public final List deserializationStrategies;

	public ClassExcluder() {
		// Both directions share the one empty list, so neither direction adds any strategy-based
		// exclusion.
		this.deserializationStrategies = this.serializationStrategies;
	}

	@Override
	public final JsonTypeAdapter create(JsonMapper mapper, ReflectedType type) {
		Class rawType = type.rawType;
		boolean excludedForSerialization = this.excludeClass(rawType, true);
		boolean excludedForDeserialization = this.excludeClass(rawType, false);
		// In the ExcludingAdapter arguments, the deserialization flag comes before the
		// serialization flag.
		return excludedForSerialization||excludedForDeserialization? new ExcludingAdapter(this, excludedForDeserialization, excludedForSerialization, mapper, type):null;
	}

	public final boolean excludeClass(Class type, boolean serialize) {
		// The class-shape check applies only when deserializing, and enum types are exempt from
		// it.
		if(!serialize && !Enum.class.isAssignableFrom(type)) {
			ReflectionAccessor accessor = ReflectionSupport.ACCESSOR;
			// Only a non-static class that is anonymous or local reaches the else branch and is
			// excluded; static nested classes and ordinary member or top-level classes are kept.
			if(Modifier.isStatic(type.getModifiers()) || !type.isAnonymousClass() && !type.isLocalClass()) {
				;
			} else {
				return true;
			}
		}

		Iterator strategies = (serialize?this.serializationStrategies:this.deserializationStrategies).iterator();
		if(strategies.hasNext()) {
			throw CodeUtils.classCastFor(strategies);
		} else {
			// With no strategies present, a class that passed the check above is not excluded.
			return false;
		}
	}

	@Override
	public final Object clone() {
		try {
			return (ClassExcluder)super.clone();
		} catch (CloneNotSupportedException e) {
			ErrorReporter2.report(e);
			return null;
		}
	}
}
