package unnamed;

// Type token capturing the generic type Item.
class TypeUtil extends com.google.gson.reflect.TypeToken<com.cloudmersive.client.model.TextConversionResult> {
}
