package io.dcloud.api.custom.type.reward;

import android.app.Activity;

import io.dcloud.api.custom.type.UniAdCustomBaseLoader;

/**
 * Stand-in for the DCloud uni-ad runtime's rewarded-video loader base (no registry serves the
 * runtime): besides the base callbacks, the loader reports the end of play and the reward.
 */
public abstract class UniAdCustomRewardLoader extends UniAdCustomBaseLoader {
    public abstract void show(Activity activity);

    public abstract boolean isReady();

    public abstract void destroy();

    public void onAdPlayEnd() {
        report("playEnd");
    }

    public void onReward() {
        report("reward");
    }
}
