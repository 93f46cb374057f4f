/* Stand-in for the AdColony SDK's reward: not the real SDK. */
package com.adcolony.sdk;

public class AdColonyReward {

    private final String name;

    private final int amount;

    private final boolean success;

    AdColonyReward(String name, int amount, boolean success) {
        this.name = name;
        this.amount = amount;
        this.success = success;
    }

    public boolean success() {
        return success;
    }

    public String getRewardName() {
        return name;
    }

    public int getRewardAmount() {
        return amount;
    }
}
