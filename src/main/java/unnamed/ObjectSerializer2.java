package unnamed;

class ObjectSerializer2 extends com.google.gson.reflect.TypeToken<Object> {

}
