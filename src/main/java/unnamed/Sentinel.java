// A marker object compared by identity (Constants.EMPTY stands for "no value").
package unnamed;

public final class Sentinel {
}
