// Stand-in for the ads SDK's reward listener: told when the user has earned the reward of a rewarded ad.
package unnamed;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
