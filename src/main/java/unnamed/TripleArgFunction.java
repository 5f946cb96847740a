/*
 * Kotlin function type whose single invoke takes three Object arguments and returns an Object.
 */
package unnamed;

public interface TripleArgFunction extends kotlin.Function {

    public Object invoke(Object obj, Object obj2, Object obj3);

}
