/*
 * Pairs an int view type for the sign-in screen with a rewards flag, both fixed at construction.
 */
package com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels;

public class SignInShowFanCashIsRewardsDisplayModel {

    private int signInViewType;
    /**
     * A boxed Boolean, so it may be null. Unboxing a null result of isRewards into a boolean
     * throws NullPointerException.
     */
    private Boolean isRewards;

    public SignInShowFanCashIsRewardsDisplayModel(int signInViewType, Boolean isRewards) {
        this.signInViewType = signInViewType;
        this.isRewards = isRewards;
    }

    public int getSignInViewType() {
        return signInViewType;
    }

    public Boolean isRewards() {
        return isRewards;
    }
}
