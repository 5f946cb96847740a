package unnamed;

import com.google.gson.reflect.TypeToken;

class ObjectCarrier extends TypeToken<Object> {
	}
