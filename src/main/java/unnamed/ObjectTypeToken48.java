/*
 * Records Object as its type argument by subclassing Gson's TypeToken.
 */
package unnamed;

class ObjectTypeToken48 extends com.google.gson.reflect.TypeToken<Object> {

}
