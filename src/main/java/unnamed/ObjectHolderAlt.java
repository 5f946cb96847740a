package unnamed;

class ObjectHolderAlt extends CapturedType<Object> {}
