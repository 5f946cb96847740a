package unnamed;

class ObjectSerializer extends TypeHolder<Object> {

}
