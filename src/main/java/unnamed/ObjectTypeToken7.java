package unnamed;

// Type token capturing Object.
class ObjectTypeToken7 extends com.google.gson.reflect.TypeToken<Object> {
    /**
     * Holds no state of its own; all behavior comes from GenericTypeToken.
     */
    ObjectTypeToken7() {
        super();
    }
}
