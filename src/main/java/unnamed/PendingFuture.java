/*
 * Subclassing lets Gson read the type argument, here Object, at runtime.
 */
package unnamed;

class PendingFuture extends com.google.gson.reflect.TypeToken<Object> {}
