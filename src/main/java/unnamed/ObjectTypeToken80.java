package unnamed;

import com.google.gson.reflect.TypeToken;

/**
 * Empty TypeToken subclass that records Object as its superclass type argument.
 */
class ObjectTypeToken80 extends TypeToken<Object> {

    ObjectTypeToken80() {
        super();
    }
}
