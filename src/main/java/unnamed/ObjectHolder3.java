package unnamed;

class ObjectHolder3 extends TypeCapture<Object> {}
