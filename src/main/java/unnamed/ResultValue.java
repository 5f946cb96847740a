// A result handed to a ResultListener.
package unnamed;

public class ResultValue {
}
