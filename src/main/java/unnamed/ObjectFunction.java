// A one-argument function object (a completion handler, a formatter, a mapper).
package unnamed;

public interface ObjectFunction {
    Object invoke(Object obj);
}
