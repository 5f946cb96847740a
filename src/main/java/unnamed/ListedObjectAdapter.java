package unnamed;

class ListedObjectAdapter
        extends sx6<Object> {
}
