package unnamed;

class ObjectCarrier extends TypeToken<Object> {
	}
