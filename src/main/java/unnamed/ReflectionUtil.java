/*
 * Builds the field descriptions that the encoders' handlers register when their class loads: a step
 * pairs an annotation type, or a position, with what it holds, and a finished description is kept
 * in REGISTERED. The files name each step in several forms; the forms of one step do the same.
 * join concatenates two strings (IpynbEditorRunnable).
 */
package unnamed;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Each step form returns an immutable entry, so setValue on one throws
 * UnsupportedOperationException; every step alias forwards to wrap or withIndex, and every
 * finishing alias forwards to register.
 */
public final class ReflectionUtil {
    /**
     * A plain ArrayList shared by every class that registers: register adds under its lock, and a
     * reader needs the same lock. Duplicates are kept, so registering one description twice lists
     * it twice.
     */
    public static final List REGISTERED = new ArrayList();

    /**
     * The class is the key and the payload the value; SimpleImmutableEntry accepts null for
     * either.
     */
    public static Map.Entry wrap(Class type, Object value) {
        return new AbstractMap.SimpleImmutableEntry(type, value);
    }

    public static Map.Entry attach(Class type, Object value) {
        return wrap(type, value);
    }

    public static Map.Entry bind(Class type, Object value) {
        return wrap(type, value);
    }

    public static Map.Entry annotate(Class type, Object value) {
        return wrap(type, value);
    }

    public static Map.Entry configure(Class type, Object value) {
        return wrap(type, value);
    }

    public static Map.Entry forClass(Class type, Object value) {
        return wrap(type, value);
    }

    public static Map.Entry link(Class type, Object value) {
        return wrap(type, value);
    }

    public static Map.Entry chain(Class type, Object value) {
        return wrap(type, value);
    }

    public static Map.Entry build(Class type, Object value) {
        return wrap(type, value);
    }

    public static Map.Entry describe(Class type, Object value) {
        return wrap(type, value);
    }

    public static Map.Entry append(Class type, Object value) {
        return wrap(type, value);
    }

    /**
     * The key is the index boxed as an Integer and the value comes second, the reverse of the
     * order wrap(Class, Object) uses.
     */
    public static Map.Entry withIndex(Object value, int index) {
        return new AbstractMap.SimpleImmutableEntry(index, value);
    }

    /**
     * Overload choice matters here: wrap(Foo.class, 3) matches this form without boxing, so Java
     * picks it over wrap(Class, Object) and yields the entry (3, Foo.class), not (Foo.class, 3).
     */
    public static Map.Entry wrap(Object value, int index) {
        return withIndex(value, index);
    }

    public static Map.Entry index(Object value, int index) {
        return withIndex(value, index);
    }

    public static Map.Entry nest(Object value, int index) {
        return withIndex(value, index);
    }

    public static Map.Entry withId(Object value, int index) {
        return withIndex(value, index);
    }

    public static Map.Entry withTag(Object value, int index) {
        return withIndex(value, index);
    }

    public static Map.Entry withLevel(Object value, int index) {
        return withIndex(value, index);
    }

    public static Map.Entry withFlags(Object value, int index) {
        return withIndex(value, index);
    }

    public static Map.Entry tag(Object value, int index) {
        return withIndex(value, index);
    }

    public static Map.Entry intern(Object value, int index) {
        return withIndex(value, index);
    }

    public static Map.Entry add(Object value, int index) {
        return withIndex(value, index);
    }

    public static Map.Entry atLevel(Object value, int index) {
        return withIndex(value, index);
    }

    /**
     * Returns its argument, so a finished description can be registered and used in one
     * expression.
     */
    public static Object register(Object description) {
        synchronized (REGISTERED) {
            REGISTERED.add(description);
        }
        return description;
    }

    public static Object build(Object description) {
        return register(description);
    }

    public static Object finish(Object description) {
        return register(description);
    }

    public static Object install(Object description) {
        return register(description);
    }

    public static Object complete(Object description) {
        return register(description);
    }

    public static Object apply(Object description) {
        return register(description);
    }

    /**
     * String concatenation turns null into the text "null", so join(null, "x") gives "nullx"
     * rather than failing.
     */
    public static String join(String first, String second) {
        return first + second;
    }
}
