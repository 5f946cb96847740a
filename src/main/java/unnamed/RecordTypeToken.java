/*
 * Captures the generic type TextConversionResult for Gson through an empty TypeToken subclass.
 */
package unnamed;

class RecordTypeToken extends com.google.gson.reflect.TypeToken<com.cloudmersive.client.model.TextConversionResult> {
}
