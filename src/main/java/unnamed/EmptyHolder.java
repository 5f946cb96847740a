package unnamed;

class EmptyHolder extends com.google.gson.reflect.TypeToken<Object> {
}
