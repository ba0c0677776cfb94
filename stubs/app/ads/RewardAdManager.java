/*
 * Stand-in for the reward video ad; ads are not rebuilt here. A plain load reports the video
 * loaded, a load within the cool-down reports it failed, and showing it stands for a watched video
 * that earns the reward. One flag remembers a reward until the next screen reads it.
 */
package app.ads;

import android.app.Activity;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

public class RewardAdManager {
    private static final RewardAdManager instance = new RewardAdManager();
    private boolean rewarded = false;

    public static abstract class RewardAdCallback {
        public void onAdLoaded() {}
        public void onAdFailedToLoad() {}
        public void onAdClosed() {}
    }

    public static RewardAdManager getInstance() {
        return instance;
    }

    public void loadRewardAd(Activity activity, RewardAdCallback callback) {
        callback.onAdLoaded();
    }

    public void loadRewardAdWithCooldown(Activity activity, RewardAdCallback callback) {
        callback.onAdFailedToLoad();
    }

    public void showRewardAd(Activity activity, OnUserEarnedRewardListener listener) {
        listener.onUserEarnedReward(new RewardItem() {});
    }

    public void markRewarded() {
        rewarded = true;
    }

    public boolean isRewarded() {
        return rewarded;
    }

    public void clearRewarded() {
        rewarded = false;
    }
}
