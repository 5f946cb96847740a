package unnamed;

class ObjectTypeToken8 extends ReflectedType<Object> {
	
}
