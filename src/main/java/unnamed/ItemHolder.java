// The config a BaseResponse carries; named only as a type.
package unnamed;

public class ItemHolder {
}
