package unnamed;

import com.google.gson.reflect.TypeToken;

/**
 * Empty TypeToken subclass that records Object as its superclass type argument.
 */
class ObjectTypeAdapter2 extends TypeToken<Object> {

    ObjectTypeAdapter2() {
        super();
    }
}
