/*
 * A Gson TypeToken subclass whose generic superclass records Object.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

class ObjectTypeToken49 extends TypeToken<Object> {
	}
