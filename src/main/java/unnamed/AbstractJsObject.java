/*
 * Base for script-visible objects that keep their properties in a string-keyed map. Reads of
 * missing keys yield UNDEFINED, setting null deletes a key, and the object converts to true as a
 * boolean and NaN as a number. Calls by method name answer "toString" with the class name and send
 * every other name through JsCallable.callMember. Equality and hashing depend only on the class
 * name, so two objects of the same non-null class name compare equal whatever their properties.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractJsObject implements JsValue, JsCallable {
    /**
     * Keys are String and values JsValue; entries written through set are never null.
     */
    public final HashMap properties = new HashMap();
    public final String className;

    public AbstractJsObject(String className) {
        this.className = className;
    }

    @Override
    public final JsValue get(String key) {
        JsValue value;
        if (this.properties.containsKey(key)) {
            value = (JsValue)this.properties.get(key);
        } else {
            value = JsValue.UNDEFINED;
        }

        return value;
    }

    @Override
    public final Iterator getKeys() {
        // Wraps the key-set iterator, so iteration order follows the HashMap and is not insertion
        // order.
        return new JsKeyIterator(this.properties.keySet().iterator());
    }

    @Override
    public final String getClassName() {
        return this.className;
    }

    @Override
    public final Boolean toBoolean() {
        return Boolean.TRUE;
    }

    @Override
    public final Double toNumber() {
        return Double.NaN;
    }

    @Override
    public final boolean has(String key) {
        return this.properties.containsKey(key);
    }

    @Override
    public final void set(String key, JsValue value) {
        // Null acts as deletion: afterwards has returns false and get returns UNDEFINED.
        if (value == null) {
            this.properties.remove(key);
        } else {
            this.properties.put(key, value);
        }

    }

    @Override
    public final JsValue invoke(String methodName, ViewModelProviderHelper helper, ArrayList args) {
        JsValue result;
        // This check runs before any member lookup, so a "toString" property cannot change what
        // invoke returns for that name.
        if ("toString".equals(methodName)) {
            result = new JsString(this.className);
        } else {
            result = JsCallable.callMember(this, new JsString(methodName), helper, args);
        }

        return result;
    }

    @Override
    public JsValue toPrimitive() {
        // Objects are their own primitive value; this method is not final, so subclasses may
        // override it.
        return this;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof AbstractJsObject)) {
            return false;
        } else {
            AbstractJsObject that = (AbstractJsObject)other;
            String name = this.className;
            // With a null class name, distinct instances are never equal, and hashCode then gives
            // 0.
            if (name != null) {
                return name.equals(that.className);
            } else {
                return false;
            }
        }
    }

    @Override
    public final int hashCode() {
        String name = this.className;
        int hash;
        if (name != null) {
            hash = name.hashCode();
        } else {
            hash = 0;
        }

        return hash;
    }

    public abstract JsValue invokeImpl(ViewModelProviderHelper helper, List args);
}
