package unnamed;

class ObjectRegistry2 extends com.google.gson.reflect.TypeToken<Object> {

}
