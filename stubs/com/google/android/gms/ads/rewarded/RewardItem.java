/*
 * Stand-in for the ad SDK's reward item; the app reads none of its members.
 */
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
