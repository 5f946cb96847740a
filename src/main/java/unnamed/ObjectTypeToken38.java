/*
 * Gson takes this token's type, Object, from its generic superclass.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

class ObjectTypeToken38 extends TypeToken<Object>
{
}
