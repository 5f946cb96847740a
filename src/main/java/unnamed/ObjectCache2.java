package unnamed;

class ObjectCache2 extends hw6<Object> {

}
