package unnamed;

import com.google.gson.reflect.TypeToken;

/**
 * Empty TypeToken subclass whose superclass signature records Object as the type argument.
 */
class ObjectTypeToken79 extends TypeToken<Object> {

    ObjectTypeToken79() {
        super();
    }
}
