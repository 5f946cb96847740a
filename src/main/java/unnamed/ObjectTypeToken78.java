/*
 * Its package-private constructor builds a Gson TypeToken capturing Object.
 */
package unnamed;

class ObjectTypeToken78 extends com.google.gson.reflect.TypeToken<Object> {
    ObjectTypeToken78() {
    }
}
