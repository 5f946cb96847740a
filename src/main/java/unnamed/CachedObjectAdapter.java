package unnamed;

class CachedObjectAdapter
        extends sx6<Object> {
}
