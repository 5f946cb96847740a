/* Wire enum of a bidding signal's state: unknown (0) or collected (1). */
package dramerex;

public enum BiddingSignalState {
    UNKNOWN(0),
    COLLECTED_BIDDING_SIGNAL(1);

    public final int number;

    BiddingSignalState(int number) {
        this.number = number;
    }
}
