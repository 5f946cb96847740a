package unnamed;

class ObjectHolderAlt extends com.google.gson.reflect.TypeToken<Object> {}
