package com.zenvero.advista.mob.ad.listener;

/**
 * Stand-in for the Advista ad SDK's rewarded-video callbacks (no registry serves the SDK).
 */
public interface RewardAdListener extends AdListener {
    void onVideoPlayEnd();

    void onRewardVerify(RewardInfo rewardInfo);
}
