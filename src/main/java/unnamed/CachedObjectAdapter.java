package unnamed;

class CachedObjectAdapter
        extends com.google.gson.reflect.TypeToken<Object> {
}
