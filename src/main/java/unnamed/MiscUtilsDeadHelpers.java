package unnamed;

import java.util.HashMap;

// MiscUtils' helpers that register BouncyCastle curve holders (ByteCodec2/WideCodec kinds) under an OID; no file calls them, kept out of the build
final class MiscUtilsDeadHelpers {
    public static void putSmallValue(HashMap map, Key2 key) {
        map.put(key, new ByteCodec2((byte) 8));
    }

    public static void putValue22(HashMap map, Key2 key) {
           map.put(key, new ByteCodec2((byte) 22));
    }

    public static void putWideValue(HashMap map, Key2 key) {
        map.put(key, new WideCodec((byte) 16));
    }

    public static void putValue19(HashMap map, Key2 key) {
        map.put(key, new ByteCodec2((byte) 19));
    }
}
