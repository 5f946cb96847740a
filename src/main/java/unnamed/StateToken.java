/* A state marked by an int value. */
package unnamed;

public final class StateToken {
    public final int value;

    public StateToken(int value) {
        this.value = value;
    }
}
