package unnamed;

// Captures Object as the type argument
class ObjectStubTwo extends com.google.gson.reflect.TypeToken<Object> {
}
