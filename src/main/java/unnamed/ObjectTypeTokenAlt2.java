package unnamed;

class ObjectTypeTokenAlt2 extends ReflectedType<Object> {
	
}
