package unnamed;

import com.google.gson.reflect.TypeToken;

// type token classes

class ObjectTypeToken3 extends TypeToken<Object> {}
