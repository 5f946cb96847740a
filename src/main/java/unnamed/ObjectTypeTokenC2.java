package unnamed;

import com.google.gson.reflect.TypeToken;

class ObjectTypeTokenC2 extends TypeToken<Object> {
}
