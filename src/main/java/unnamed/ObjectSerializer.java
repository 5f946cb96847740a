package unnamed;

class ObjectSerializer extends com.google.gson.reflect.TypeToken<Object> {

}
