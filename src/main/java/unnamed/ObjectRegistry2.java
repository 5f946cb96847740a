package unnamed;

class ObjectRegistry2 extends hw6<Object> {

}
