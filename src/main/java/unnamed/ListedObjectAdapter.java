package unnamed;

class ListedObjectAdapter
        extends com.google.gson.reflect.TypeToken<Object> {
}
