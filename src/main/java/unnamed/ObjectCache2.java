package unnamed;

class ObjectCache2 extends com.google.gson.reflect.TypeToken<Object> {

}
