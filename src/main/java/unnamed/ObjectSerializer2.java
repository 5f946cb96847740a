package unnamed;

class ObjectSerializer2 extends TypeHolder<Object> {

}
