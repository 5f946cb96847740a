package unnamed;

import com.google.gson.reflect.TypeToken;

/**
 * Empty subclass that fixes the TypeToken type argument to Object.
 */
class ObjectAdapter3 extends TypeToken<Object>
{
}
