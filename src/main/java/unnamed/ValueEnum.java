/* An enum constant with a fixed numeric code. */
package unnamed;

public interface ValueEnum {
    int getValue();
}
