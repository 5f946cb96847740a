package unnamed;

import com.google.gson.reflect.TypeToken;

class ObjectWrapper2 extends TypeToken<Object> {}
