package unnamed;

import com.google.gson.reflect.TypeToken;

class ObjectTypeTokenB2 extends TypeToken<Object> {
}
