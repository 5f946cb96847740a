package unnamed;

class ObjectHolder3 extends com.google.gson.reflect.TypeToken<Object> {}
