package unnamed;

import com.google.gson.reflect.TypeToken;

/**
 * Empty TypeToken subclass whose superclass signature records Object as the type argument.
 */
class ObjectTypeAdapter extends TypeToken<Object> {

    ObjectTypeAdapter() {
        super();
    }
}
