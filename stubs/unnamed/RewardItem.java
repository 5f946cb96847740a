// Stand-in for the ads SDK's reward (kind and amount); the app only passes it on.
package unnamed;

public interface RewardItem {
}
